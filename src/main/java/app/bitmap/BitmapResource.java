/*
 * Wraps a non-null Bitmap together with the BitmapPool it belongs to, so the Glide engine can read
 * it, measure its byte size and release it. recycle offers the bitmap back to the pool and calls
 * Bitmap.recycle only when the pool refuses it.
 */
package app.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

public final class BitmapResource implements Resource {
    public final Bitmap bitmap;
    public final BitmapPool bitmapPool;

    /**
     * Both arguments are checked up front, so recycle, getSize and get can use the fields without
     * null checks.
     */
    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        this.bitmap = bitmap;
        if (bitmapPool == null) {
            throw new NullPointerException("BitmapPool must not be null");
        }
        this.bitmapPool = bitmapPool;
    }

    @Override // Resource
    public final void recycle() {
        BitmapPool pool = this.bitmapPool;
        Bitmap bitmap = this.bitmap;
        if (!pool.put(bitmap)) {
            bitmap.recycle();
        }
    }

    @Override // Resource
    public final int getSize() {
        return Util.getBitmapByteSize(this.bitmap);
    }

    @Override // Resource
    public final Object get() {
        return this.bitmap;
    }
}
