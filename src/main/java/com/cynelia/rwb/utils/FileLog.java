/*
 * When Config.isDebug is true, appends timestamped lines to one log file per day under
 * Constants.LOG_PATH. Before every write it deletes files in that folder older than
 * Constants.LOG_EXPIRED_TIME days.
 */
package com.cynelia.rwb.utils;

import com.cynelia.rwb.constants.Config;
import com.cynelia.rwb.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入文件（Constants.LOG_PATH），只在调试模式下写入；过期的日志文件删除
 */
public class FileLog {

	/**
	 * Synchronized on the class so lines from different threads do not interleave. Each call opens
	 * the day's file in append mode, writes one line and closes it.
	 */
	public static synchronized void log(String tag, String text) {
		if (!Config.isDebug) {
			return;
		}
		File dir = new File(Constants.LOG_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		deleteExpired(dir);
		Date now = new Date();
		// The yyyy-MM-dd pattern names the file, so all lines from one calendar day share a file.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir,
					day + ".log"), true), "UTF-8");
			writer.write(time + " " + tag + ": " + text + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void deleteExpired(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Converts days to milliseconds. Multiplying by 24L first makes the arithmetic long, so a
		// value of 30 gives 2,592,000,000 ms without overflowing int.
		long expired = System.currentTimeMillis() - Constants.LOG_EXPIRED_TIME
				* 24L * 60 * 60 * 1000;
		for (File file : files) {
			// Uses each file's last-modified time, so any file in the folder, not only .log files,
			// is removed once old enough.
			if (file.lastModified() < expired) {
				file.delete();
			}
		}
	}
}
