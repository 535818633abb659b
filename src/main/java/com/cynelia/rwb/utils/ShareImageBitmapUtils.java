/*
 * Draws a 600 by 800 share picture on a white canvas, placing the avatar, level icon, nickname,
 * level text and rating lines at fixed positions. It then saves the picture as a PNG under
 * Constants.ROOT_PATH and returns its path. The avatar comes only from AsyncBitmapLoader's cache,
 * so nothing is downloaded here.
 */
package com.cynelia.rwb.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.cynelia.rwb.R;
import com.cynelia.rwb.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成分享用的人气图片
 */
public class ShareImageBitmapUtils {

	private static final int WIDTH = 600;
	private static final int HEIGHT = 800;

	/**
	 * 把头像、等级图片和文字画到图片上并保存
	 *
	 * @param headImg   头像地址（已加载过的图片从缓存取，否则用默认头像）
	 * @param levelRes  等级图片
	 * @return 图片路径，保存失败返回 null
	 */
	public static String getShareLocalImagePaht(Resources res, String headImg,
			int levelRes, String nickName, String levelStr, String rateNum,
			String rateNumStr, String percentStr, String pingJiaStr,
			String rankCount) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		//头像
		Bitmap head = AsyncBitmapLoader.getCacheBitmap(headImg);
		// A 160-pixel square from x 220 to 380, centred on WIDTH/2 = 300.
		Rect headRect = new Rect(220, 40, 380, 200);
		if (head != null) {
			// A null source rect draws the whole bitmap scaled into headRect.
			canvas.drawBitmap(head, null, headRect, null);
		} else {
			// Used when the URL was never loaded or its soft reference was cleared.
			drawDrawable(canvas, res.getDrawable(R.drawable.icon_def), headRect);
		}
		//等级
		drawDrawable(canvas, res.getDrawable(levelRes), new Rect(220, 280, 300, 360));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(36);
		// Text y values are baselines; with CENTER alignment, x = 300 centres each line.
		canvas.drawText(nickName, WIDTH / 2, 250, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		// Left-aligned at x 320, just right of the level icon, which ends at x 300.
		canvas.drawText(levelStr, 320, 335, paint);

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.RED);
		paint.setTextSize(80);
		canvas.drawText(rateNum, WIDTH / 2, 470, paint);

		paint.setColor(Color.DKGRAY);
		paint.setTextSize(28);
		canvas.drawText("我的人气指数：" + rateNumStr, WIDTH / 2, 540, paint);
		canvas.drawText(percentStr, WIDTH / 2, 600, paint);
		canvas.drawText(pingJiaStr, WIDTH / 2, 660, paint);
		canvas.drawText("全网排名：" + rankCount, WIDTH / 2, 720, paint);

		File dir = new File(Constants.ROOT_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Fixed file name, so each call overwrites the previous picture.
		File file = new File(dir, "share_moods.png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality 100 has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Recycled in finally after compress has finished, so the bitmap is unusable once this
			// method returns on either path.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void drawDrawable(Canvas canvas, Drawable drawable, Rect rect) {
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}
}
