/*
 * Starts the gallery picker or the camera for a result, and turns the returned result into a local
 * path in filePath. The host Activity must forward its onActivityResult here on the same instance,
 * because the camera's output path is held in fileTemPath between the two calls.
 */
package com.cynelia.rwb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cynelia.rwb.constants.Constants;

import java.io.File;

public class ImageManager {

	/**
	 * Last accepted image path; a cancel or a rejected pick leaves the earlier value in place.
	 */
	public String filePath = null;
	/**
	 * Set by startCamara and copied into filePath when the camera result arrives.
	 */
	private String fileTemPath = null;

	public void selectImgs(Activity mContext) {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
		intentFromGallery.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mContext.startActivityForResult(intentFromGallery, Constants.START_MEDIA);

	}

	public void startCamara(Activity mContext,String imgName) {
		String tmpName = imgName + "tmp.jpg";
		// Plain concatenation: for imgName "head" this is TEMP_FILE_PATH + "headtmp.jpg", so
		// TEMP_FILE_PATH needs a trailing separator to land inside the directory.
		String imageTempPath = Constants.TEMP_FILE_PATH + tmpName;
		File file = new File(Constants.TEMP_FILE_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		fileTemPath = imageTempPath;
		File imgFile = new File(imageTempPath);
		// Removes an earlier capture with the same name before the camera writes to it.
		if (imgFile.exists())
			imgFile.delete();
		Uri uri = Uri.fromFile(imgFile);
		Intent intent = new Intent();
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		mContext.startActivityForResult(intent, Constants.START_CAMERA);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			Activity mContext) {

		// Any result other than RESULT_OK, including a cancel, returns here and leaves filePath
		// unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
		// 相册选图
		case Constants.START_MEDIA:
			Uri uri = data.getData();
			LogManager.e(ImageManager.class.getName(), "uri = " + uri);
			// Any exception from the query leaves filePath unchanged and shows no alert.
			try {
				// The DATA column maps the picked content Uri to a file-system path.
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = mContext.managedQuery(uri, projection, null, null,
						null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// The whole lowercased path must end in jpg, jpeg or png: "/sdcard/a.PNG" is
					// accepted, and "/sdcard/a.gif" shows the alert.
					if (path != null && path.toLowerCase().matches(".*(jpg|jpeg|png)")) {
						filePath = path;
					} else {
						alert(mContext);
					}
				} else {
					
					alert(mContext);
				}

			} catch (Exception e) {
			
			}

			break;
		// 拍照
		case Constants.START_CAMERA:
			if (resultCode == Activity.RESULT_CANCELED) {

			} else {
				// Set to the path given to the camera, without checking that the file was written.
				filePath = fileTemPath;
			}
			break;

		default:
			break;
		}

	}

	public void alert(Activity mContext) {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

}
