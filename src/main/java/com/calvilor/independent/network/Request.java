/*
 * Describes one API call: its path, HTTP method and headers, plus separate lists of query
 * parameters, bare-name query parameters and POST body parameters. Each instance starts with four
 * default query parameters, and most setters simply append one more named query parameter. getUrl
 * joins the server base, the path and the encoded query lists into the final URL. The POST list
 * and the headers are exposed for whatever sends the request. A cache flag and a request type
 * travel with it, and the request type is read by getServer.
 */
package com.calvilor.independent.network;

import com.calvilor.independent.utils.AppUtils;
import com.calvilor.independent.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Request {
    private static final String TAG = "Request";
    
    private boolean mNeedCache = true;
    
    private String mPath;
    
    private String mMethod = METHOD_TYPE_GET;
    
    private Map<String, String> mHeaders = new HashMap<String, String>();
    
    /**
     * These lists are public, so callers can also change them directly instead of using the add
     * methods.
     */
    public List<NameValuePair> mPostParam = new ArrayList<NameValuePair>();
    
    public List<NameValuePair> mGetParam = new ArrayList<NameValuePair>();
    
    /**
     * Holds names without values, added by the one-argument addGetParameter and rendered by getUrl
     * without '='.
     */
    public List<NameValuePair> mGetNameParam = new ArrayList<NameValuePair>();
    	
    
    private List<String> mDelList = null;
    
    public static final String DEFAULT_HOST_NAME = "http://api.example/gamecenter/api/";

    private static final String Server = "http://api.example/yi_source_api/font/";
    public static final String TEST_SERVER = "http://api.example/yi_source_api/font/";

    public static final String HELP_URL = "http://api.example/yi_source_api/font/usage";
    
    public static final String METHOD_TYPE_GET = "GET";
    
    public static final String METHOD_TYPE_POST = "POST";

    protected int mRequestType;
    
    public Request() {
        
        // These four come first in every query string, because each later parameter is appended
        // after them.
        addGetParameter("from", "baidu");
        addGetParameter("token", "baidugamecenter");
        addGetParameter("channel", AppUtils.getChannelID());
        addGetParameter("pkg","indefont");
    }
    
    /**
     * Every request type resolves to Server, or to the system property font.api.server when set.
     */
    private Object getServer() {
        switch (mRequestType) {

            default:
                return System.getProperty("font.api.server", Server);
        }

    }
    
    public List<String> getmDelList() {
        return mDelList;
    }

    public void setmDelList(List<String> mDelList) {
        this.mDelList = mDelList;
    }
    
    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }
    
    public int getReqType() {
        return mRequestType;
    }

    public boolean isNeedCache() {
        return mNeedCache;
    }
    
    public void setNeedCache(boolean isneed) {
        mNeedCache = isneed;
    }

    public void setPath(String path) {
        mPath = path;
    }
    
    public String getPath() {
        return mPath;
    }
    
    public void setAccountUserName(String username) {
        addGetParameter("bd_username", username);
    }

    public void setAccountUid(String uid) {
        addGetParameter("bd_account", uid);
    }

    /**
     * Uses the same name, action, as setAction; calling both sends two action entries, and
     * getGetParameter returns the first.
     */
    public void setAccountAction(String action) {
        addGetParameter("action", action);
    }

    public void setChunleiUid(String uid) {
        addGetParameter("chunleiuid", uid);
    }

    public void setAppChannel(String appchannel) {
        addGetParameter("appchannel", appchannel);
    }

    public void setDeviceImei(String imei) {
        addGetParameter("imei", imei);
    }

    public void setBaiduAccountName(String account) {
        addGetParameter("bdaccount", account);
    }

    public void setAppVersionCode(String version) {
        addGetParameter("versioncode", version);
    }

    public void setDeviceMode(String model) {
        addGetParameter("model", model);
    }

    public void setDeviceDipInfo(String dip) {
        addGetParameter("dpi", dip);
    }

    public void setDeviceApiLevel(String apilevel) {
        addGetParameter("apilevel", apilevel);
    }

    public void setDeviceVersionInfo(String info) {
        addGetParameter("swv", info);
    }
    
    public void setMethod(String method) {
        mMethod = method;
    }
    
    public String getMethod() {
        return mMethod;
    }

    /**
     * Returns the live map, so a caller's changes affect this request's headers.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
    
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getServer());
        sb.append(mPath);

        if (mGetParam.size() > 0) {
            String param = URLEncodedUtils.format(mGetParam, "UTF-8");
            sb.append("?");
            sb.append(param);
        }
        
        // Name-only parameters are appended without '='
        if (mGetNameParam.size() > 0) {
            String param = URLEncodedUtils.format(mGetNameParam, "UTF-8");
            // Removes every '=' from the formatted text so each name appears bare; names a and b
            // give a&b.
            param = param.replace("=", "");
            // Opens the query with '?' only when no named-value parameter has already done so;
            // otherwise joins with '&'.
            if (mGetParam.size() == 0) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(param);
        }

        Logger.i(TAG, "get url = " + sb.toString());
        return sb.toString();
    }
    
    
    public void addPostParameter (String name, String value) {
        
        mPostParam.add(new BasicNameValuePair(name, value));
    }
    
    
    /**
     * Returns the value of the first POST parameter with this name, or null when none matches.
     */
    public String getPostParameter(String name) {
        String value = null;
        for (NameValuePair nameValuePair : mPostParam) {
            if (nameValuePair.getName().equals(name)) {
                value = nameValuePair.getValue();
                break;
            }
        }
        
        return value;
    }
    
    public List<NameValuePair> getParameter(){
        return mPostParam;
    }
    
    public void setPage(int pageNumber)
    {
        // Repeated calls add further pn entries instead of replacing the first; the same holds for
        // every setter built on addGetParameter.
        addGetParameter("pn", String.valueOf(pageNumber));
    }
    
    public void setPageNum(int num){
        addGetParameter("rn", String.valueOf(num));
    }
    
    public void setTemplateId(int id) {
       
    }
    
    public void setCategoryType(String str){
        addGetParameter("type", str);
    }
    
    /**
     * Uses the same name, id, as setStratetyId, so calling both puts two id entries into the
     * query.
     */
    public void setCategoryId(int id){
        addGetParameter("id", String.valueOf(id));
    }
    
    public void setSearchword(String word) {
        // A null word adds nothing; otherwise only space characters are removed, so a b is sent as
        // ab.
        if (null != word) {
            addGetParameter("keyword", word.replace(" ", ""));
        }
    }

    public void setTipsword(String word) {
        if (null != word) {
            addGetParameter("word", word.replace(" ", ""));
        }
    }
    
    public void setStratetyId(int id){        
        addGetParameter("id", String.valueOf(id));
    }
    
    public void setScreenDensity(float densty) {
        // String.valueOf on a float always includes a fraction, so a density of 2 is sent as 2.0.
        addGetParameter("density", String.valueOf(densty));
    }
    
    public void setAction(int action){
        addGetParameter("action", String.valueOf(action));
    }
    
    public void SetDelCollectionId(int collectionid){
        addGetParameter("c_ids", String.valueOf(collectionid));
    }
    
    
    public void addGetParameter (String name) {
        
        // The null value marks the pair as name-only, and getUrl strips the '=' for this list.
        mGetNameParam.add(new BasicNameValuePair(name, null));
    }
    
    public void addGetParameter (String name, String value) {
        
        mGetParam.add(new BasicNameValuePair(name, value));
    }

    /**
     * Searches only the named-value list and returns the first match or null; bare names added
     * without a value are never found here.
     */
    public String getGetParameter(String name) {
        String value = null;
        for (Iterator<NameValuePair> iter = mGetParam.iterator(); iter.hasNext();) {
            NameValuePair nameValue = iter.next();
            if (nameValue.getName().equals(name)) {
                value = nameValue.getValue();
                break;
            }
        }
        return value;
    }

}
