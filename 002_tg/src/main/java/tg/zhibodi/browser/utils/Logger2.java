/*
 * Appends timestamped lines to a log file in the zhibodi folder under the storage path, through a
 * lazily created singleton. getInstance creates the folder and file if needed, then opens a writer
 * with a 1024-char buffer and the date format once. log serializes callers on the class lock, so
 * lines written through it do not interleave.
 */
package tg.zhibodi.browser.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {
	private static Logger2 instance;

	public static Logger2 getInstance() {
		if (instance == null) {
			synchronized (Logger2.class) {
				if (instance == null) {
					instance = new Logger2();
					try {
						File file = new File(logPath);
						File file2 = new File(BrowserUtils.getStoragePath() + "/zhibodi");
						// the log directory has to exist before the writer opens the file
						if (!file2.exists()) {
							file2.mkdirs();
						}
						if (!file.exists())
							file.createNewFile();
						writer = new BufferedWriter(new FileWriter(logPath), 1024);
						if (dateFormat == null)
							dateFormat = new SimpleDateFormat("[yy-MM-dd HH:mm:ss]: ");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	static public String logPath = BrowserUtils.getStoragePath() + "/zhibodi/Log.txt";
	private static Writer writer;
	private static SimpleDateFormat dateFormat;

	public void write(String string) throws IOException {
		writer.write(dateFormat.format(new Date()));
		writer.write(string);
		writer.write("\n");
		// Flushing after every line pushes each entry to the file at once instead of waiting for
		// the buffer to fill.
		writer.flush();
	}

	public static void log(String string) {
		synchronized (Logger2.class) {
			try {
				getInstance().write(string);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
