/*
 * fastblur copies the bitmap as mutable ARGB_8888 and reads its pixels into an array. It then
 * blurs every row into a scratch array and every column of that back into the first. Each pass
 * keeps a running sum per channel over a window that moves along the line.
 */
package com.calvilor.independent.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of its (2 * radius + 1) neighbours, first along rows,
 * then along columns, with edges clamped.
 */
public class Blur {

	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			// A radius below 1 returns an unblurred copy, so the caller gets a new bitmap in every
			// case.
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// The passes cannot work in place: the window reads pixels ahead of the one being written,
		// so each pass writes into the other array.
		blurPass(pix, tmp, w, h, 1, w, radius);
		blurPass(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs lines of length len (count lines), stepping step within a line and lineStep between
	 * lines.
	 */
	private static void blurPass(int[] in, int[] out, int len, int count, int step,
			int lineStep, int radius) {
		int div = 2 * radius + 1;
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// The starting window is centred on index 0 with indexes below 0 clamped to 0.
				// Example with radius 1 and channel values 10, 20, 30: the sum starts at
				// 10+10+20=40.
				int p = in[base + Math.min(Math.max(i, 0), len - 1) * step];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | b / div;
				// Next, in[i+radius+1] enters the window and in[i-radius] leaves it, both clamped
				// to the line. Continuing the example: 40/3 gives 13, then 40+30-10=60 gives 20,
				// then 60+30-10=80 gives 26. Integer division always rounds down.
				int p = in[base + Math.min(i + radius + 1, len - 1) * step];
				int q = in[base + Math.max(i - radius, 0) * step];
				a += (p >>> 24) - (q >>> 24);
				r += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
				g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
				b += (p & 0xff) - (q & 0xff);
			}
		}
	}
}
