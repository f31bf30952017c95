/*
 * Records exceptions as text blocks appended to files on external storage, both for uncaught
 * crashes and for exceptions that callers pass in. getInstance keeps one shared instance, and init
 * installs it as the default uncaught-exception handler while keeping the earlier handler, which
 * still runs after recording. LEVEL is fixed when the class loads and decides which kinds get
 * recorded. When no storage path is available, crash reports go out through an ACTION_SEND chooser
 * instead, using the singleton's context.
 */
package com.um.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.CountDownLatch;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	/** CrashHandler实例 */
	private static CrashHandler mInstance;
	/** 程序的Context对象 */
	private final Context mContext;

	/**
	 * These are bit flags combined into LEVEL: 4 enables recording through recordNorMalException,
	 * and 2 enables recording uncaught crashes.
	 */
	private static final int NOLMAL_EXCEPTION = 4; // 运行中非非正常异常
	private static final int TRASH_EXCEPTION = 2; // 运行中非常异常
	
	private static String normalExFile = AppInfoConstant_ub.NORMAL_EX;
	private static String crashExFile = AppInfoConstant_ub.CRASH_EX;
	
	
	/**
	 * The flags are copied once, at class load. With RECORD_TRASH_EX true and RECORD_NORMAL_EX
	 * false, LEVEL is 2 | 0 = 2, so crashes are recorded, while 2 & 4 = 0 skips caught exceptions.
	 * With both false, as set now, LEVEL is 0 and nothing is recorded.
	 */
	private static boolean recordNormalExFlag = AppInfoConstant_ub.RECORD_NORMAL_EX;
	private static boolean recordCrashExFlag = AppInfoConstant_ub.RECORD_TRASH_EX;
	

	/**
	 * bit map 
	 *	crash exception                2
	 *	nornal exception	        4
	 *	
	 */
	private static int LEVEL = (recordCrashExFlag ? TRASH_EXCEPTION : 0) | (recordNormalExFlag ? NOLMAL_EXCEPTION : 0);

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler(Context context) {
		mContext = context;
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance(Context context) {
		// Only the first context passed in is kept; later calls ignore their argument.
		if (mInstance == null) {
			mInstance = new CrashHandler(context);
		}
		return mInstance;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// The default handler is read again only if none was captured when the instance was built;
		// then this instance replaces it.
		if (null == mDefaultHandler) {
			//获取默认的  UncaughtException 处理器，一般可能是系统的错误处理器
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		//在此实例化自己的 UncaughtException 处理器对象
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 覆写这个函数，将异常信息保存到文件
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		// Crashes are recorded only when LEVEL has bit 2 set. The earlier handler, if there is
		// one, runs afterwards in either case.
		if(null != ex && (LEVEL & TRASH_EXCEPTION) > 0) {
			handlerException(thread, ex);
		}
		
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并记录
	 * @param ex
	 */
	private void handlerException(Thread thread, Throwable ex) {
		if (ex == null) {
			Log.w(TAG, " throwable is null");
		} else {
			final StackTraceElement[] stack = ex.getStackTrace();
			final String message = ex.getMessage();
			final String className = ex.getClass().getName();
			final CountDownLatch recorded = new CountDownLatch(1);

			// Recording runs on a new thread that prepares a Looper first; after recording,
			// Looper.loop keeps that thread running.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						recordException(crashExFile, message, className, stack, Boolean.TRUE);
					} finally {
						// Counting down in finally releases the waiting crash thread even when
						// recording throws.
						recorded.countDown();
					}
					Looper.loop();
				};
			}.start();

			// Wait until recording is done before the earlier handler ends the process.
			try {
				recorded.await();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and restores the interrupt flag.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void recordNorMalException(Exception e) {
		recordNorMalException(e, null);
	}

	public static void recordNorMalException(Exception e, String mess) {
		// Nothing happens unless LEVEL has bit 4 set. A non-null mess replaces the exception's own
		// message in the record.
		if ((LEVEL & NOLMAL_EXCEPTION) > 0) {
			e.printStackTrace();
			try {
				recordException(normalExFile, mess == null ? e.getMessage() : mess, e.getClass().getName(), e.getStackTrace(), Boolean.FALSE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param exceptionFile
	 * @param message
	 * @param exClassName
	 * @param stackTrace
	 * @param isCrash
	 */
	private static void recordException(String exceptionFile, String message, String exClassName, StackTraceElement[] stackTrace, boolean isCrash) {
		// SDCardUtil gives an empty path when storage is not mounted. In that case crashes go to
		// sendException and caught exceptions are dropped.
		String externalStoragePath = SDCardUtil.getSDCardPath();
		if(!TextUtils.isEmpty(externalStoragePath)) {
			try {
				// The file opens in append mode, so each record goes after the earlier ones in the
				// same file.
				OutputStream outputStream = new FileOutputStream(externalStoragePath + File.separator + exceptionFile, true);
				Writer mWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

				// The header and every stack-frame line carry this same timestamp.
				String currentTime = TimeFormatUtil.transformTimeWithSpecifiedFormat(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
				mWriter.write("++++++++++++++++  exception " + currentTime + "  ++++++++++++++++ \r\n");

				mWriter.write("exception          " + exClassName);
				mWriter.write("\r\n");
				mWriter.write("description           " + message);
				mWriter.write("\r\n");

				if (stackTrace != null && stackTrace.length > 0) {
					for (int i = 0; i < stackTrace.length; i++) {
						mWriter.write(currentTime);
						mWriter.write("    ");
						mWriter.write(stackTrace[i].toString());
						mWriter.write("\r\n");
					}
				}
				mWriter.write("----------------  exception end  ----------------");
				mWriter.write("\r\n \r\n");

				// Flushing and then syncing the descriptor puts the record on disk before close,
				// while the process may be about to end.
				mWriter.flush();
				((FileOutputStream) outputStream).getFD().sync();
				mWriter.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(isCrash) sendException(message, exClassName, stackTrace);
		}
	}
	
	/**
	 * 
	 * @param message
	 * @param exClassName
	 * @param stackTrace
	 */
	private static void sendException(String message, String exClassName, StackTraceElement[] stackTrace) {
		try {
			// Builds the same text block as recordException and passes it to a share chooser as
			// the body of a message with a fixed subject and recipients.
			StringBuilder mWriter = new StringBuilder();
			String currentTime = TimeFormatUtil.getCurTimeBySpecifiedFormat("yyyy/MM/dd HH:mm:ss");
			mWriter.append("++++++++++++++++  exception " + currentTime + "  ++++++++++++++++ \r\n");
	
			mWriter.append("exception          " + exClassName);
			mWriter.append("\r\n");
			mWriter.append("description           " + message);
			mWriter.append("\r\n");
	
			if (stackTrace != null && stackTrace.length > 0) {
				for (int i = 0; i < stackTrace.length; i++) {
					mWriter.append(currentTime);
					mWriter.append("    ");
					mWriter.append(stackTrace[i].toString());
					mWriter.append("\r\n");
				}
			}
			mWriter.append("----------------  exception end  ----------------");
			mWriter.append("\r\n \r\n");
			
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("plain/text");
			mail.putExtra(Intent.EXTRA_SUBJECT, "Exception");
			mail.putExtra(Intent.EXTRA_TEXT, mWriter.toString());
			
			String mEmailReciverTo[] = new String[1];
			String mEmailReciverCc[] = new String[1];
			mEmailReciverTo[0] = "crash-to@vendor.example";
			mEmailReciverCc[0] = "crash-cc@vendor.example";
			mail.putExtra(Intent.EXTRA_EMAIL, mEmailReciverTo);
			mail.putExtra(Intent.EXTRA_CC, mEmailReciverCc);
			mail = Intent.createChooser(mail, "Choose Email Client");
			
			// Without an instance from getInstance there is no context, so nothing is sent.
			if(null != mInstance) {
				mInstance.mContext.startActivity(mail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
