/*
 * Makes resized and circular copies of bitmaps: resize keeps the aspect ratio, while roundBitmap
 * crops the central square, scales it and paints it as a disc on a transparent square.
 */
package melvero.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtils {

	/**
	 * Scales the bitmap so that its longer side is size pixels, keeping its proportions.
	 */
	public static Bitmap resize(Bitmap bitmap, int size) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: 800 × 600 with size 200 gives scale 0.25 and 200 × 150; a smaller source is
		// scaled up. Math.max(1, …) keeps a thin side from rounding to zero, e.g. 1000 × 2 to size
		// 100 gives 100 × 1.
		float scale = (float) size / Math.max(width, height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * A size x size bitmap holding the centre of the picture cropped to a circle.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap, int size) {
		// For 800 × 600 the square side is 600, taken from x offset 100 and y offset 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
		// ARGB_8888 keeps the pixels outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
