/*
 * Forwards requests to background HttpTasks through a main-thread Handler. sendRequest packs the
 * request and listener into a MsgPara and posts a message with what 1 and the task id in arg1.
 * handleMessage unpacks the message and executes an HttpTask bound to the application context. The
 * Handler is static and is replaced each time the constructor runs.
 */
package com.calvilor.independent.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvilor.independent.utils.Logger;

public class TransportOperator {
	private static String TAG = "TransportOperator";
	public static boolean b = false;
	private static Handler mTransportHandler = null;
	private Context mCtx;
	private static TransportOperator mInstance = null;

	/**
	 * The lazy creation is not synchronized, so two threads calling at the same time could each
	 * create an instance.
	 */
	public static TransportOperator getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new TransportOperator(ctx);
		}

		return mInstance;
	}

	public TransportOperator(Context ctx) {
		// Keeping the application context avoids holding a reference to an Activity.
		mCtx = ctx.getApplicationContext();
		// The no-argument Handler binds to the Looper of the constructing thread, so the
		// constructor must run on a thread that has one, such as the main thread.
		mTransportHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					int task_id = msg.arg1;
					MsgPara para = (MsgPara) msg.obj;

					Request req = para.request;
					TaskListener listener = para.listener;
					HttpTask task = new HttpTask(mCtx, listener, task_id);
					task.execute(req);
				}
			}
		};
	}

	public synchronized void sendRequest(Context context, Request req,
			String token, TaskListener listener, int task_id) {
		if (isNetworkReady()) {// the network is ready

			Logger.i(TAG, "Request url:" + req.getUrl());

			final Message msg = mTransportHandler.obtainMessage();
			MsgPara para = new MsgPara();

			para.request = req;
			para.listener = listener;

			msg.what = 1;
			msg.obj = para;
			msg.arg1 = task_id;

			msg.sendToTarget();
		} else {
			if (listener != null) {
				listener.taskFailed(
						new HttpTask(context, listener, task_id),
						new Throwable(
								"network error"));
			}
		}
	}

	private boolean isNetworkReady() {
		return true;
	}

	private static class MsgPara {
		Request request;
		TaskListener listener;
	}
}
