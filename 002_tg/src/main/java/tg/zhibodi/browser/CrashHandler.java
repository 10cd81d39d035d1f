/*
 * Keeps the last 200 log lines in a static buffer shared by all threads. Once install has run, it
 * turns each uncaught exception into a report file and then passes the exception on to the handler
 * that was in place before. The report is buildFullReport (app version, device, system, then the
 * log lines), followed by the time, the thread name and the stack trace.
 */
package tg.zhibodi.browser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.open.tv_widget.crypto.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Keeps a short in-memory log of what the app did (addLog, addClickLog) and, once installed,
 * writes every uncaught exception with that log to FileUtils2.getDataDir() + "crash/ExceptionInfo.log",
 * which the feedback screen sends to the server.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final int MAX_LOG_LINES = 200;
	private static final LinkedList<String> logLines = new LinkedList<String>();
	private static final CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void install(Context context) {
		// The application context outlives every activity, so the handler can keep it for as long
		// as the process runs.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second install: taking itself as defaultHandler would make
		// uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stack = new StringWriter();
		PrintWriter writer = new PrintWriter(stack);
		ex.printStackTrace(writer);
		writer.close();
		String report = buildFullReport(context) + "\n" + now() + " " + thread.getName() + "\n" + stack;
		try {
			File dir = new File(getCrashDir());
			dir.mkdirs();
			// A stream opened without append overwrites the file, so it holds only the latest
			// crash.
			FileOutputStream out = new FileOutputStream(new File(dir, "ExceptionInfo.log"));
			try {
				out.write(report.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed write is only printed; the crash still reaches the earlier handler, which keeps
		// the platform's usual crash handling.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public static void addLog(String msg) {
		append(now() + " " + msg);
	}

	public static void addClickLog(String msg) {
		append(now() + " [click] " + msg);
	}

	private static void append(String line) {
		// Locked because entries come from any thread. Past 200 entries the oldest is dropped, so
		// the buffer never holds more than 200 lines.
		synchronized (logLines) {
			logLines.add(line);
			if (logLines.size() > MAX_LOG_LINES) {
				logLines.removeFirst();
			}
		}
	}

	/** The in-memory log, one entry a line, oldest first. */
	public static String getLogReport() {
		StringBuilder sb = new StringBuilder();
		synchronized (logLines) {
			for (String line : logLines) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	/** The app, device and system, followed by the in-memory log. */
	public static String buildFullReport(Context context) {
		StringBuilder sb = new StringBuilder();
		// With no context, as before install has run, the version lines are left out; a failed
		// lookup is printed and left out too.
		if (context != null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				sb.append("versionName=").append(info.versionName).append('\n');
				sb.append("versionCode=").append(info.versionCode).append('\n');
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append(getLogReport());
		return sb.toString();
	}

	private static String now() {
		// SimpleDateFormat keeps mutable state, so a new one on each call lets any thread log at
		// the same time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private String getCrashDir() {
		return FileUtils2.getDataDir() + "crash/";
	}
}
