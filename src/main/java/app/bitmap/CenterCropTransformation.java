/*
 * Scales a bitmap so it fills the requested box and crops the overflow equally from both sides.
 * The result is drawn into a bitmap taken from the pool or newly allocated. The pooled candidate
 * is fetched up front; if the source already has the target size, that candidate goes unused and
 * is offered back to the pool or recycled.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class CenterCropTransformation extends BitmapTransformation {

    public CenterCropTransformation(BitmapPool bitmapPool) {
        super(bitmapPool);
    }

    @Override // app.bitmap.BitmapTransformation
    public final Bitmap transformBitmap(int outWidth, int outHeight, Bitmap bitmap, BitmapPool bitmapPool) {
        Bitmap.Config bitConfig;
        // Fetched before it is known whether scaling is needed at all; a null source config falls
        // back to ARGB_8888.
        Bitmap inPlaceResult = bitmapPool.get(outWidth, outHeight, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        if (bitmap.getWidth() != outWidth || bitmap.getHeight() != outHeight) {
            Matrix matrix = new Matrix();
            float scale;
            float dx = 0.0f;
            float dy = 0.0f;
            // Cross-multiplying compares aspect ratios without division. A 400x200 source into
            // 100x100 gives 400*100 > 200*100, so height sets the scale (0.5), the scaled width is
            // 200, and dx = (100-200)*0.5 = -50, shifting the image left to center it.
            if (bitmap.getWidth() * outHeight > bitmap.getHeight() * outWidth) {
                scale = (float) outHeight / bitmap.getHeight();
                dx = (outWidth - (bitmap.getWidth() * scale)) * 0.5f;
            } else {
                scale = (float) outWidth / bitmap.getWidth();
                dy = (outHeight - (bitmap.getHeight() * scale)) * 0.5f;
            }
            matrix.setScale(scale, scale);
            // Offsets are rounded to whole pixels by adding 0.5 and truncating.
            matrix.postTranslate((int) (dx + 0.5f), (int) (0.5f + dy));
            Bitmap result;
            if (inPlaceResult != null) {
                result = inPlaceResult;
            } else {
                if (bitmap.getConfig() != null) {
                    bitConfig = bitmap.getConfig();
                } else {
                    bitConfig = Bitmap.Config.ARGB_8888;
                }
                result = Bitmap.createBitmap(outWidth, outHeight, bitConfig);
            }
            if (result != null) {
                result.setHasAlpha(bitmap.hasAlpha());
            }
            new Canvas(result).drawBitmap(bitmap, matrix, new Paint(6));
            bitmap = result;
        }
        // Runs whether or not scaling happened: a pooled bitmap that is not the one being returned
        // goes back to the pool, and is recycled if the pool rejects it.
        if (inPlaceResult != null && inPlaceResult != bitmap) {
            if (!bitmapPool.put(inPlaceResult)) {
                inPlaceResult.recycle();
            }
        }
        return bitmap;
    }

    @Override // Transformation
    public final String getId() {
        return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
    }
}
