/*
 * Runs one Request on a background thread and hands the Response to a TaskListener held weakly, so
 * callbacks are skipped once it is gone. Non-POST requests that allow caching are answered from
 * JsonCache when an entry exists. Other replies come from TransportHttpClient and, when they parse
 * to at least one item, are cached by URL. doInBackground never returns null: errors and empty
 * replies become a failed Response carrying the task id and the exception message.
 */
package com.calvilor.independent.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.calvilor.independent.utils.Logger;

import java.lang.ref.WeakReference;

public class HttpTask extends AsyncTask<Request, Progress, Response> implements
		Comparable<HttpTask> {

	private static final String TAG = "HttpTask";
	private Context mCtx;
	private int mTaskId;

	protected WeakReference<TaskListener> mListener;
	protected long mTimeStamp;
	protected boolean mIsCanceled;
	protected boolean mIsRunning;
	public Request mRequest;
	public String mToken = "";

	public HttpTask(Context ctx, TaskListener listener, int tid) {
		mListener = new WeakReference<TaskListener>(listener);
		mTimeStamp = System.currentTimeMillis();
		mIsRunning = false;
		mIsCanceled = false;
		mTaskId = tid;
		mCtx = ctx;
	}

	@Override
	protected Response doInBackground(Request... params) {
		// Only the first Request is read, so execute must be passed at least one.
		mRequest = params[0];
		Response res = null;
		TransportHttpClient httpclient = new TransportHttpClient(mCtx);
		Logger.d(TAG, "do in back");
		byte[] data;
		String reason = "";
		if (mRequest != null) {
			try {
				String cachedJson;
				String partUrl;
				JsonCache cache = JsonCache.getInstance(mCtx);
				partUrl = mRequest.getUrl();
				cachedJson = cache.get(partUrl);
				if (cachedJson == null
						|| mRequest.getMethod().equals(Request.METHOD_TYPE_POST)
						|| !mRequest.isNeedCache()) {
					Log.d(TAG,
							"cache missed, send request, type = "
									+ mRequest.getReqType() + ", url = "
									+ mRequest.getUrl());
					data = httpclient.sendHttpRequest(mRequest);
				} else {
					Log.d(TAG,
							"get json from cache, cachedJson = " + cachedJson
									+ "type = " + mRequest.getReqType());
					data = cachedJson.getBytes();
				}

				if (data != null) {
					res = Response.parse(data, mRequest);
					// cachedJson is null only when nothing was cached, so data read from the cache
					// is never written back and an already cached URL is not overwritten.
					if (null == cachedJson && res.get_data().size() > 0) {
						cache.put(partUrl, new String(data, "UTF-8"));
					}
					Logger.i(TAG, "receive data size: " + data.length);
				} else {
					Logger.w(TAG,
							"data is null, type = " + mRequest.getReqType());
				}
			} catch (Exception e) {
				// Kept for the failed Response built below.
				reason = e.getMessage();
				e.printStackTrace();
				Logger.e(TAG,
						"doInBackground, parse http responce error:"
								+ e.getMessage());
			} finally {
				if (res != null) {
					res.setTaskId(mTaskId);

				}
			}
		}
		// Reached for a null request, a null reply or an exception; the exception message fills
		// the raw content only when build_failed left it empty.
		if (res == null) {
			res = Response.build_failed(mRequest);
			res.setTaskId(mTaskId);
			if (TextUtils.isEmpty(res.getRawContent())) {
				res.setRawContent(reason);
			}
		}
		return res;
	}

	protected void onExecute(Response result) {
		if (mListener.get() != null) {
			Logger.d(TAG, "onExecute, taskCompleted, listener:"
					+ mListener.get().getListenName());
			mListener.get().taskCompleted(this, result);
		}
	}

	@Override
	protected void onPreExecute() {
		if (mListener.get() != null) {
			mListener.get().taskStarted(this);
		}
	}

	@Override
	protected void onPostExecute(Response result) {
		// Read once so the listener cannot be cleared between the null check and the call.
		final TaskListener listener = mListener.get();
		if (listener != null) {
			Logger.d(TAG, "onPostExecute, taskCompleted, listener:"
					+ mListener.get().getListenName());
			listener.taskCompleted(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		final TaskListener listener = mListener.get();
		if (listener != null) {
			// Only the first Progress value is passed on.
			listener.taskProgress(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
	}

	// Newer tasks (larger timestamp) sort first
	@Override
	public int compareTo(HttpTask obj) {
		// Example: with stamps 1000 and 2000 the older task returns 1 against the newer one; a
		// null argument returns -1, ordering this task first.
		int ret = -1;
		if (obj != null) {
			long oTimeStamp = obj.getTimeStamp();
			if (mTimeStamp < oTimeStamp) {
				ret = 1;
			} else if (mTimeStamp == oTimeStamp) {
				ret = 0;
			} else {
				ret = -1;
			}
		}
		return ret;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public int getReqType() {
		// Returns 0 until doInBackground has stored the request.
		return mRequest == null ? 0 : mRequest.getReqType();
	}

	public void setTask_id(int task_id) {
		this.mTaskId = task_id;
	}

	public int getTask_id() {
		return mTaskId;
	}

}
