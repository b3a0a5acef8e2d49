/*
 * Scales a bitmap so it fits entirely inside the requested box while keeping its aspect ratio. The
 * result is drawn into a bitmap of exactly the scaled size, taken from the pool or newly
 * allocated. The source is returned unchanged when it already matches the box or when scaling
 * would leave its size the same.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class FitCenterTransformation extends BitmapTransformation {

    public FitCenterTransformation(BitmapPool bitmapPool) {
        super(bitmapPool);
    }

    @Override // app.bitmap.BitmapTransformation
    public final Bitmap transformBitmap(int outWidth, int outHeight, Bitmap bitmap, BitmapPool bitmapPool) {
        float ratio;
        Bitmap.Config bitConfig;
        Bitmap bitmapExact;

        if (bitmap.getWidth() == outWidth && bitmap.getHeight() == outHeight) {
            return bitmap;
        } else {
            // The smaller of the two axis ratios keeps both sides within bounds. A 400x200 source
            // into 100x100 gives min(0.25, 0.5) = 0.25, so the output is 100x50.
            ratio = Math.min((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight());
            // Truncating to int can make the scaled size up to one pixel smaller than the exact
            // product.
            int orgWidth = (int) (bitmap.getWidth() * ratio);
            int orgHeight = (int) (bitmap.getHeight() * ratio);
            // Catches a limiting ratio of exactly 1. For example, 400x200 into 400x800 gives
            // min(1, 4) = 1, so the input is returned.
            if (bitmap.getWidth() == orgWidth && bitmap.getHeight() == orgHeight) {
                return bitmap;
            } else {
                if (bitmap.getConfig() != null) {
                    bitConfig = bitmap.getConfig();
                } else {
                    bitConfig = Bitmap.Config.ARGB_8888;
                }
                // The pooled bitmap must be exactly orgWidth x orgHeight with the source config,
                // using ARGB_8888 when the config is null.
                bitmapExact = bitmapPool.get(orgWidth, orgHeight, bitConfig);
                if (bitmapExact == null) {
                    bitmapExact = Bitmap.createBitmap(orgWidth, orgHeight, bitConfig);
                }
                if (bitmapExact != null) {
                    bitmapExact.setHasAlpha(bitmap.hasAlpha());
                }
                if (Log.isLoggable("TransformationUtils", 2)) {
                    bitmap.getWidth();
                    bitmap.getHeight();
                    bitmapExact.getWidth();
                    bitmapExact.getHeight();
                }
                Canvas canvas = new Canvas(bitmapExact);
                Matrix matrix = new Matrix();
                matrix.setScale(ratio, ratio);
                // Only scaling is applied, with no translation, because the destination is already
                // sized to the scaled image.
                canvas.drawBitmap(bitmap, matrix, new Paint(6));
            }
        }
        return bitmapExact;
    }

    @Override // Transformation
    public final String getId() {
        return "FitCenter.com.bumptech.glide.load.resource.bitmap";
    }
}
