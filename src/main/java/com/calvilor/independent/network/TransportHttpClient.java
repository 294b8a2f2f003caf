/*
 * Builds one shared Apache HTTP client with fixed protocol, timeout, cookie and retry settings,
 * then sends Request objects through it. sendHttpRequest first stamps the request with device and
 * app fields, builds a GET or a form-encoded POST, copies the request's headers, executes it and
 * returns the whole response body as bytes. The request being sent is kept in mReq so that
 * cancelRequest can abort it. A later send replaces mReq, so cancelling reaches only the most
 * recent request. A proxy set with setProxy stays on the shared client and applies to every later
 * request.
 */
package com.calvilor.independent.network;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calvilor.independent.MainActivity;
import com.calvilor.independent.utils.AppUtils;
import com.calvilor.independent.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 定义服务器连接client
 */
public class TransportHttpClient
{

    private final static String TAG = "TransportHttpClient"; 

    private DefaultHttpClient mHttpclient;
    private HttpHost mProxy;
    private HttpUriRequest mReq = null;
    private Context mContext;
    private TelephonyManager mTm;

    public TransportHttpClient(Context ctx)
    {
        // HTTP PARAM
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // With expect-continue off, a POST body is sent at once rather than after waiting for a
        // 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        /* 设置超时参数 */ 
        HttpConnectionParams.setConnectionTimeout(params, 6000);
        HttpConnectionParams.setSoTimeout(params, 50000);
        
        // HTTP Client
        mHttpclient = new DefaultHttpClient(params);
        HttpClientParams.setCookiePolicy(mHttpclient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        // Retries a failed request up to 3 times on recoverable I/O errors; false means a request
        // whose body was already fully sent is not retried.
        mHttpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false)); 
        mContext = ctx;
        mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void setProxy(String hostName, String port)
    {
        // The port string is parsed to an integer, so a non-numeric port throws
        // NumberFormatException before the proxy is stored or applied.
        mProxy = new HttpHost(hostName, new Integer(port));
        mHttpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
    }

    /**
     * 功能描述：为每个请求增加用户身份标识uid
     * @param request, 请求对象
     */
    private void addDeviceId(Request request) 
    {
    	// Prefers the stored uid and falls back to the telephony device id when it is null, so the
    	// uid and the IMEI field can carry the same value.
    	String tempChunleiUid = AppUtils.getChunleiUid(mContext);
    	if (tempChunleiUid != null) {
    		request.setChunleiUid(tempChunleiUid);
    	} else {
    		tempChunleiUid = mTm.getDeviceId();
    		request.setChunleiUid(tempChunleiUid);
    	}
    }
    
    
    /**
     * 功能描述：为每个请求增加设备的IMEI信息
     * @param request，请求对象
     */
    private void addDeviceImei (Request request)
    {
    	request.setDeviceImei(mTm.getDeviceId());
    }
    
    /**
     * 功能描述：为每个请求增加百度帐号名称字段
     * @param request，请求对象
     */
    private void addBaiduAccountName (Request request)
    {
    	request.setBaiduAccountName("");
    }
    
    /**
     * 功能描述：为每个请求增加app的版本号字段
     * @param request，请求对象
     */
    private void addAppVersionCode (Request request)
    {
		request.setAppVersionCode(AppUtils.getAppVersionCode(mContext));
    }

    /**
     * Writes every per-request field onto the caller's Request object, so a resent request has
     * these fields overwritten with fresh values.
     */
    private void addCommandPara(Request request)
    {
        //add request paramter here.
        addDeviceId(request); 
        addDeviceImei(request);
        addBaiduAccountName(request);
        addAppVersionCode(request);
        request.setDeviceMode(Build.MODEL);
        request.setDeviceVersionInfo(Build.VERSION.RELEASE);
        request.setDeviceDipInfo(MainActivity.DEVICE_DPI_INFO);
        // Build.VERSION.SDK holds the API level as a string, for example "19".
        request.setDeviceApiLevel(Build.VERSION.SDK);
    }

    public byte[] sendHttpRequest(Request request) throws Exception
    {
        addCommandPara(request);

        Logger.d(TAG, "requesturl = " + request.getUrl());

        // Any method value other than GET is sent as POST.
        if (request.getMethod().equals(Request.METHOD_TYPE_GET))
        {
            mReq = new HttpGet(request.getUrl());
        }
        else
        {
            mReq = new HttpPost(request.getUrl());
            // A POST with a null or empty parameter list is sent with no body.
            if (request.getParameter() != null && request.getParameter().size() > 0)
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(request.getParameter(), "utf-8");
                ((HttpPost) mReq).setEntity(entity);
                Logger.i(TAG, "sendPost, para = " + request.getParameter().toString() + "entity:" + entity.toString());
            }
        }

        // Headers are copied after the method object is built; setHeader replaces any header of
        // the same name, so the last value for a name wins.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet())
        {
            mReq.setHeader(header.getKey(), header.getValue());
        }

        HttpEntity respEntity = null;
        try
        {
            Logger.i(TAG, "http reqest[" + mReq.getURI() + "]");

            HttpResponse response = mHttpclient.execute(mReq);
            respEntity = response.getEntity();
            // Any status other than 200, including other 2xx codes, returns null; its body is
            // only consumed below, so callers must handle null.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                return null;
            }
            InputStream instream = respEntity.getContent();
            // Copies the stream in 1024-byte chunks until read returns -1, holding the whole body
            // in memory.
            ByteArrayOutputStream bai = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int ch = -1;
            while ((ch = instream.read(buf)) != -1)
            {
                bai.write(buf, 0, ch);
            }
            return bai.toByteArray();
        }
        finally
        {
            // Runs on a normal return, on the non-200 return and on exceptions, releasing the
            // entity so the client's connection can be reused.
            if (respEntity != null)
            {
                respEntity.consumeContent();
            }
        }
    }

    public void cancelRequest()
    {
        // Does nothing if no request has been built yet; otherwise aborts the most recently built
        // request, even if it has already finished.
        if (mReq != null)
        {
            mReq.abort();
        }
    }
}
