package com.calvilor.independent.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 可以手动的控制Log日志的开关 中所有的Log
 * 
 */
public class Logger {

	// 除 d 以外的输出都由 Log.isLoggable(TAG, level) 控制。
	private static final String TAG = "FontCon";

	private static final boolean isDebug = false;

	/**
	 * 在控制台中输出debug级别的信息
	 * 
	 * @param klass
	 *            :调用点标识
	 * @param msg
	 *            :需要记录的日志
	 */
	public static void d(String klass, String msg) {
		Log.d(TAG, klass + " : " + msg);
	}

	/**
	 * 在控制台中输出info级别的信息
	 * 
	 * @param klass
	 *            :调用点标识
	 * @param msg
	 *            :需要记录的日志
	 */
	public static void i(String klass, String msg) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Log.i(TAG, klass + " : " + msg);
		}
	}

	/**
	 * 在控制台中输出verbose级别的信息
	 * 
	 * @param klass
	 *            :调用点标识
	 * @param msg
	 *            :需要记录的日志
	 */
	public static void v(String klass, String msg) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(TAG, klass + " : " + msg);
		}
	}

	/**
	 * 在控制台中输出warn级别的信息
	 * 
	 * @param klass
	 *            :调用点标识
	 * @param msg
	 *            :需要记录的日志
	 */
	public static void w(String klass, String msg) {
		if (Log.isLoggable(TAG, Log.WARN)) {
			Log.w(TAG, klass + " : " + msg);
		}
	}

	/**
	 * 在控制台中输出error级别的信息
	 * 
	 * @param klass
	 *            :调用点标识
	 * @param msg
	 *            需要记录的日志
	 */
	public static void e(String klass, String msg) {
		if (Log.isLoggable(TAG, Log.ERROR)) {
			Log.e(TAG, klass + " : " + msg);
		}
	}

	/**
	 * 在控制台中输出error级别的信息
	 * 
	 * @param klass
	 *            :调用点标识
	 * @param msg
	 *            需要记录的日志
	 * @param tr
	 *            An exception to log
	 */
	public static void e(String klass, String msg, Throwable tr) {
		if (Log.isLoggable(TAG, Log.ERROR)) {
			Log.e(TAG, klass + " : " + msg, tr);
		}
	}

	/**
	 * The trace is folded into the message text, so it prints as a single entry. A null exception
	 * gives an empty trace.
	 */
	public static void e(String klass, Exception e) {
		if (Log.isLoggable(TAG, Log.ERROR)) {
			Log.e(TAG, klass + " : " + Log.getStackTraceString(e));
		}
	}

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * 
	 * @param tr
	 *            An exception to log
	 */
	public static String getStackTraceString(Throwable tr) {
		// A null throwable yields an empty string instead of a NullPointerException.
		if (tr == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}
}
