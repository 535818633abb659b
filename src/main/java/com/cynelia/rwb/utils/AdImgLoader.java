/*
 * Downloads a URL into the ad image directory and caches it under the MD5 of the URL. getFilePath
 * answers from that cache, or on a miss returns null and starts a FileLoaderThread. The thread
 * runs httpDownload and posts the listener and the path to the handler, which calls the listener
 * on the thread that built the loader. That thread must have a Looper. A failed download reaches
 * the listener as null, and a cache hit never calls it.
 */
package com.cynelia.rwb.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.cynelia.rwb.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 加载网络文件
 * 
 */
public class AdImgLoader {

	private Handler handler = null;
	/**
	 * Listener from the latest getFilePath call; each FileLoaderThread copies it when it is
	 * constructed.
	 */
	private FileLoaderListenr listener;
	/**
	 * Both finished files and temp files live here, so the rename in httpDownload stays inside one
	 * directory.
	 */
	private String dir = Constants.AD_IMG_PATH;

	/**
	 * 回调接口
	 * 
	 */
	public interface FileLoaderListenr {

		public void getResult(String filePath);
	}

	@SuppressLint("HandlerLeak")
	public AdImgLoader() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The array is built in FileLoaderThread.run: index 0 is the listener and index 1
				// is the path, which is null on failure.
				Object[] result = (Object[]) msg.obj;
				String filePath = (String) result[1];
				((FileLoaderListenr) result[0]).getResult(filePath);
			}
		};
	}

	/**
	 * 
	 * @param urlPath
	 *            文件地址
	 * @param listener
	 *            下载完成后的回调
	 * @return 本地文件存储路径，文件不存在时返回 null 并开始下载
	 */
	
	public String getFilePath(String urlPath, FileLoaderListenr listener) {
		this.listener = listener;
		File filedir = new File(dir);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		// The same URL always maps to the same file name, so its existence is the cache check.
		File file = new File(dir, Utils.MD5(urlPath));
		if (!file.exists()) {
			// Each miss starts its own thread, so two calls for one URL before the first finishes
			// download it twice.
			new FileLoaderThread(urlPath).start();
			return null;
		}
		return file.getAbsolutePath();
	}

	private class FileLoaderThread extends Thread {

		public String urlPath = null;
		// 发起这次下载时给的回调：下一次 getFilePath 换掉 loader 的 listener 后，这次的结果仍交给它
		private FileLoaderListenr listener = AdImgLoader.this.listener;

		public FileLoaderThread(String urlPath) {
			this.urlPath = urlPath;
		}

		@Override
		public void run() {
			super.run();
			String filePath = httpDownload(urlPath);
			Message msg = handler.obtainMessage();
			msg.obj = new Object[] { listener, filePath };
			msg.sendToTarget();
		}
	}

	/**
	 * 下载
	 * 
	 * @param urlPath
	 *            下载路径
	 * @return 下载后的文件路径
	 */
	private String httpDownload(String urlPath) {
		String result = null;
		InputStream is = null;
		FileOutputStream outStream = null;
		File tmp = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(10000); // 设置超时的时间 10s

			// Any status other than 200 skips the body and leaves result null.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 判断请求状态是否为网络状态200
				// 获取网络输入流
				is = connection.getInputStream();
				File file = new File(dir, Utils.MD5(urlPath));
				// 先写进临时文件，下载完整后才改名为 file：半截的文件不会被当成已下载的
				tmp = File.createTempFile(Utils.MD5(urlPath), null, new File(dir));
				outStream = new FileOutputStream(tmp);
				// Only size bytes are written because the last read may fill part of the buffer; a
				// 2500-byte body is written as 1024, 1024 and 452.
				byte[] bt = new byte[1024];
				int size = 0;
				while ((size = is.read(bt)) != -1) {
					outStream.write(bt, 0, size);
				}
				is.close();
				outStream.close();
				// If the rename fails, result stays null and the finally block deletes the temp
				// file.
				if (tmp.renameTo(file)) {
					result = file.getAbsolutePath();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 下载失败时关掉流，删掉没下完的临时文件（下完的已改名，删不到它）
			try {
				if (is != null) {
					is.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (tmp != null) {
				// After a successful rename tmp no longer exists, so this delete only removes
				// partial data.
				tmp.delete();
			}
		}
		return result;
	}
}
