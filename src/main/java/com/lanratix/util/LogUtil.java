/*
 * Sends tagged messages to logcat under one fixed tag, prefixing each caller's tag with the
 * current thread name. Every level method follows the same path: when LOG_ENABLED is set, log to
 * logcat, then call write if LOG_LEVEL has that level's bit. With LOG_LEVEL at 0 no bit matches,
 * so write is never reached. init opens an append-mode PrintStream on coupleim.log in
 * FileUtil.getFileDir(), once per successful call.
 */
package com.lanratix.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogUtil {

	/**
	 * A compile-time switch; when false, every level method returns before logging anything.
	 */
	public static final boolean LOG_ENABLED = true;

	private static final boolean WRITE_LOCAL_FILE = false;

	private static final String LOG_TAG_STRING = "coupleIM";

	/**
	 * Level bits are tested against LOG_LEVEL with &; for example, a LOG_LEVEL of 0x0C would
	 * enable file writes for info and warn only.
	 */
	static final int LOG_LEVEL_DEBUG = 0x02;

	static final int LOG_LEVEL_INFO = 0x04;

	static final int LOG_LEVEL_WARN = 0x08;

	static final int LOG_LEVEL_ERROR = 0x10;

	static final int LOG_LEVEL = 0x00;

	static final String LOG_FILE_NAME = "coupleim.log";

	/**
	 * The placeholders take the date (%tF), time (%tT), level, tag and message, in that order.
	 */
	static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";

	static final String TAG = LogUtil.class.getName();

	static PrintStream logStream;

	/**
	 * Set only after the stream opens, so a failed init can be retried by calling it again.
	 */
	static boolean initialized = false;

	public static void d(String tag, String msg) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				// For example, tag "Chat" on the main thread is logged as "main:Chat : msg" under
				// the coupleIM tag.
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.d(LOG_TAG_STRING, tag + " : " + msg);
		} else {
			return;
		}

		// The file copy, if enabled, always follows the logcat write.
		if ((LOG_LEVEL & LOG_LEVEL_DEBUG) != 0) {
			write("D", tag, msg, null);
		}
	}

	public static void d(String tag, String msg, Throwable error) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.d(LOG_TAG_STRING, tag + " : " + msg, error);
		} else {
			return;
		}
		if ((LOG_LEVEL & LOG_LEVEL_DEBUG) != 0) {
			write("D", tag, msg, error);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.i(LOG_TAG_STRING, tag + " : " + msg);
		} else {
			return;
		}
		if ((LOG_LEVEL & LOG_LEVEL_INFO) != 0) {
			write("I", tag, msg, null);
		}
	}

	public static void i(String tag, String msg, Throwable error) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.i(LOG_TAG_STRING, tag + " : " + msg, error);
		} else {
			return;
		}
		if ((LOG_LEVEL & LOG_LEVEL_INFO) != 0) {
			write("I", tag, msg, error);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.w(LOG_TAG_STRING, tag + " : " + msg);
		} else {
			return;
		}
		if ((LOG_LEVEL & LOG_LEVEL_WARN) != 0) {
			write("W", tag, msg, null);
		}
	}

	public static void w(String tag, String msg, Throwable error) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.w(LOG_TAG_STRING, tag + " : " + msg, error);
		} else {
			return;
		}
		if ((LOG_LEVEL & LOG_LEVEL_WARN) != 0) {
			write("W", tag, msg, error);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.e(LOG_TAG_STRING, tag + " : " + msg);
		} else {
			return;
		}
		if ((LOG_LEVEL & LOG_LEVEL_ERROR) != 0) {
			write("E", tag, msg, null);
		}
	}

	public static void e(String tag, String msg, Throwable error) {
		if (LOG_ENABLED) {
			if (Thread.currentThread() != null) {
				tag = Thread.currentThread().getName() + ":" + tag;
			}
			Log.e(LOG_TAG_STRING, tag + " : " + msg, error);
		} else {
			return;
		}
		if ((LOG_LEVEL & LOG_LEVEL_ERROR) != 0) {
			write("E", tag, msg, error);
		}
	}

	private static void write(String level, String tag, String msg, Throwable error) {
	}

	/**
	 * synchronized, so concurrent callers cannot open two streams. createNewFile leaves an
	 * existing file alone, the append flag keeps earlier content, and the autoflush flag pushes
	 * each println to disk.
	 */
	public static synchronized void init() {
		if (!initialized) {
			try {
				File sdRoot = FileUtil.getFileDir();
				if (sdRoot != null) {
					File logFile = new File(sdRoot, LOG_FILE_NAME);
					logFile.createNewFile();
					Log.d(LOG_TAG_STRING, TAG + " : Log to file : " + logFile);
					if (logStream != null) {
						logStream.close();
					}
					logStream = new PrintStream(new FileOutputStream(logFile, true), true);
					initialized = true;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG_STRING, "init log stream failed", e);
			}
		}
	}

	/**
	 * The stream is static, so this runs only if some LogUtil instance gets collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(logStream != null) {
			logStream.close();
		}
	}
}
