/*
 * Helps pick and crop an avatar image. selectPicture opens a picker whose request code tells the
 * caller which platform branch ran. getPath turns the returned Uri into a file path, falling back
 * to copying the content into a temporary file. cropPicture starts a square crop that writes to a
 * Uri the caller supplies. The class holds no state and is shared as a lazily created singleton.
 */
package com.cynelia.rwb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.cynelia.rwb.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图和裁剪头像
 */
public class ImageCropUtils {

	private static ImageCropUtils instance = null;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ImageCropUtils getInstance() {
		if (instance == null) {
			instance = new ImageCropUtils();
		}
		return instance;
	}

	/**
	 * 打开相册选图：4.4以下返回 KITKAT_LESS，4.4及以上返回 KITKAT_ABOVE
	 */
	public void selectPicture(Activity activity) {
		Intent intent;
		int requestCode;
		// Below Android 4.4 this uses GET_CONTENT with KITKAT_LESS; from 4.4 on it uses
		// OPEN_DOCUMENT with the OPENABLE category and KITKAT_ABOVE. onActivityResult can then
		// tell which kind of Uri it receives.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			requestCode = Constants.KITKAT_LESS;
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			requestCode = Constants.KITKAT_ABOVE;
		}
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * uri 对应的本地文件路径
	 */
	public String getPath(Context context, Uri uri) {
		// A null scheme fails this test instead of throwing.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			// The document id is split at ":". For example, "primary:DCIM/a.jpg" from external
			// storage gives the external storage directory plus /DCIM/a.jpg, and "image:42" from
			// the media provider queries the images table for _ID 42.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())
					&& "primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				path = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())
					&& split.length > 1) {
				path = getDataColumn(context,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] });
			}
		} else {
			// Non-document Uris are resolved by reading their DATA column directly.
			path = getDataColumn(context, uri, null, null);
		}
		// Also reached when the DATA lookup finds no row or fails; the copy yields a readable
		// path, or null.
		if (path == null) {
			// 取不到路径时复制到临时文件
			path = copyToTempFile(context, uri);
		}
		return path;
	}

	/**
	 * 裁剪图片，结果保存到 outUri，返回 INTENT_CROP
	 */
	public void cropPicture(Activity activity, Uri uri, Uri outUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop activity read the source Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// A 1:1 aspect with 300 by 300 output gives a square avatar.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// With return-data false the image is not returned in the Intent; it is written to outUri
		// as JPEG, so the caller reads that file when INTENT_CROP comes back.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, Constants.INTENT_CROP);
	}

	private String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String path = null;
		Cursor cursor = null;
		try {
			// Any exception, including a missing DATA column from getColumnIndexOrThrow, is caught
			// and yields null; the cursor is closed in finally.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	private String copyToTempFile(Context context, Uri uri) {
		File dir = new File(Constants.TEMP_FILE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Named by the current time in milliseconds and always given .jpg, whatever the source
		// format.
		File file = new File(dir, "select_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			if (is == null) {
				return null;
			}
			OutputStream os = new FileOutputStream(file);
			// Copies in 1 KB chunks until read returns -1; a null stream or an I/O error returns
			// null.
			byte[] buf = new byte[1024];
			int size;
			while ((size = is.read(buf)) != -1) {
				os.write(buf, 0, size);
			}
			is.close();
			os.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
