/*
 * Formats each log line as "[subTag] msg" and hands it to LOG.logI, whichever level method is
 * called. The overloads that take a Throwable append " Exception: " followed by its full stack
 * trace.
 */
package com.letv.lepaysdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LibLogger {
	
	public static final String TAG = "CommonTools";
	
	public static void v(String subTag, String msg) {//verbose日志
		LOG.logI(getLogMsg(subTag, msg));
	}
	
	public static void d(String subTag, String msg) {//debug日志
		LOG.logI(getLogMsg(subTag, msg));
	}
	
	public static void i(String subTag, String msg) {//info日志
		LOG.logI(getLogMsg(subTag, msg));
	}
	
	public static void w(String subTag, String msg) {//wraning日志
		LOG.logI(getLogMsg(subTag, msg));
	}

	public static void w(String subTag, String msg, Throwable e) {
		LOG.logI(getLogMsg(subTag, msg + " Exception: " + getExceptionMsg(e)));
	}

	public static void e(String subTag, String msg) {//error日志
		LOG.logI(getLogMsg(subTag, msg));
	}
	
	public static void e(String subTag, String msg, Throwable e) {
		LOG.logI(getLogMsg(subTag, msg + " Exception: " + getExceptionMsg(e)));
	}
	
	private static String getLogMsg(String subTag, String msg) {
		return new StringBuilder().append("[").append(subTag).append("] ").append(msg).toString();
	}

	/**
	 * Prints the stack trace into an in-memory writer, so the trace becomes part of the single log
	 * string instead of going to standard error.
	 */
	private static String getExceptionMsg(Throwable t) {
		StringWriter sw = new StringWriter(1024);
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

}
