/*
 * Converts bitmaps for one-bit output. toGrayscale writes the weighted gray of the given
 * width-by-height region into a new opaque ARGB_8888 bitmap, and toOneBit thresholds such a gray
 * bitmap. Neither changes its input.
 */
package com.velvitia;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtil {

	/* Gray by brightness: 299 red, 587 green and 114 blue per mille, opaque */
	public static Bitmap toGrayscale(Bitmap bmpOriginal, int width, int height) {

		// width and height must fit inside bmpOriginal, or getPixels throws.
		int mPixels[] = new int[width * height];
		int mGray;

		bmpOriginal.getPixels(mPixels, 0, width, 0, 0, width, height);
		for(int i = 0; i < mPixels.length; i++) {
			// The weights sum to 1000, so white stays 255, and integer division truncates: red
			// (255, 32, 32) gives 98677 / 1000 = 98.
			mGray = (Color.red(mPixels[i]) * 299 + Color.green(mPixels[i]) * 587
					+ Color.blue(mPixels[i]) * 114) / 1000;
			mPixels[i] = Color.rgb(mGray, mGray, mGray);
		}

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmpGrayscale.setPixels(mPixels, 0, width, 0, 0, width, height);

		return bmpGrayscale;
	}

	/* Every pixel exactly Color.BLACK (gray below 128) or Color.WHITE */
	public static Bitmap toOneBit(Bitmap bmpGrayscale) {

		int width = bmpGrayscale.getWidth();
		int height = bmpGrayscale.getHeight();
		int mPixels[] = new int[width * height];

		bmpGrayscale.getPixels(mPixels, 0, width, 0, 0, width, height);
		for(int i = 0; i < mPixels.length; i++) {
			// Only red is read because a gray pixel has equal channels, so gray 127 turns black
			// and gray 128 turns white.
			mPixels[i] = (Color.red(mPixels[i]) < 128) ? Color.BLACK : Color.WHITE;
		}

		Bitmap bmpOneBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmpOneBit.setPixels(mPixels, 0, width, 0, 0, width, height);

		return bmpOneBit;
	}
}
