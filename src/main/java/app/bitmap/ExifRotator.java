/*
 * Applies an orientation code from 2 to 8 to a bitmap. It builds a Matrix from rotations and
 * horizontal flips, then draws the source through that matrix into a bitmap of the transformed
 * size. The output bitmap comes from a Glide BitmapPool when the pool has one. Codes outside 2 to
 * 8 leave the matrix as identity, and the input bitmap is returned unchanged.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class ExifRotator {
    public static Bitmap rotateBitmap(Bitmap bitmap, BitmapPool pool, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2:
                matrix.setScale(-1.0f, 1.0f);
                break;
            case 3:
                matrix.setRotate(180.0f);
                break;
            case 4:
                matrix.setRotate(180.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 5:
                matrix.setRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 6:
                matrix.setRotate(90.0f);
                break;
            case 7:
                matrix.setRotate(-90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 8:
                matrix.setRotate(-90.0f);
                break;
            default:
                break;
        }
        // Identity covers code 1, 0 and any unknown value; the same object comes back, so callers
        // must not assume they own a new bitmap.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        // Mapping the source bounds gives the output size: a 400x300 bitmap under a 90 degree
        // rotation maps to a 300x400 rect, so width and height swap, while flips keep them.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        int width = Math.round(rect.width());
        int height = Math.round(rect.height());
        // getConfig can return null, and ARGB_8888 is used in that case.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        // A pooled bitmap is reused when one fits; a fresh one is allocated only when the pool
        // returns null.
        Bitmap created = pool.get(width, height, config);
        if (created == null) {
            created = Bitmap.createBitmap(width, height, config);
        }
        // Rotation about the origin leaves the mapped rect at negative coordinates (for 90 degrees
        // on a 300-tall source, left is -300), so this shift moves the drawing back onto the
        // canvas; it is added after the size is taken, so the size is unaffected.
        matrix.postTranslate(-rect.left, -rect.top);
        new Canvas(created).drawBitmap(bitmap, matrix, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return created;
    }
}
