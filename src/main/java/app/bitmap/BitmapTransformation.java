/*
 * Adapts a Bitmap-level transformation to Glide's Resource-level Transformation contract.
 * transform checks the target size and replaces each Integer.MIN_VALUE dimension with the source
 * bitmap's own size. It then calls the subclass's transformBitmap with this object's pool and
 * wraps the result in a new resource only when a different bitmap comes back.
 */
package app.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    public final BitmapPool bitmapPool;

    public BitmapTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    /**
     * Subclasses always receive concrete dimensions and may return the input bitmap unchanged, a
     * new bitmap, or null.
     */
    public abstract Bitmap transformBitmap(int outWidth, int outHeight, Bitmap bitmap, BitmapPool bitmapPool);

    @Override // Transformation
    public final Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        } else {
            Bitmap bitmap = resource.get();
            // Integer.MIN_VALUE is the original-size value that isValidDimensions accepts. For
            // example, a request of MIN_VALUE x 200 on a 640x480 bitmap becomes 640x200.
            if (outWidth == Integer.MIN_VALUE) {
                outWidth = bitmap.getWidth();
            }
            if (outHeight == Integer.MIN_VALUE) {
                outHeight = bitmap.getHeight();
            }
            Bitmap transformed = transformBitmap(outWidth, outHeight, bitmap, this.bitmapPool);
            // When the same bitmap comes back, the incoming resource is returned as is. A null
            // result gives a null resource, and any other bitmap gets its own BitmapResource bound
            // to this transformation's pool.
            if (!bitmap.equals(transformed)) {
                if (transformed == null) {
                    resource = null;
                } else {
                    resource = new BitmapResource(transformed, this.bitmapPool);
                }
            }
            return resource;
        }
    }
}
