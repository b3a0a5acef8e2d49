/*
 * Writes a bitmap resource to an output stream. It chooses PNG when the bitmap has alpha and JPEG
 * otherwise, at quality 90.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import app.engine.Resource;
import app.load.ResourceEncoder;
import app.util.Clock;
import app.util.Util;

import java.io.BufferedOutputStream;
import java.util.Objects;

public final class BitmapEncoder implements ResourceEncoder<Bitmap> {
    private static final String TAG = "BitmapEncoder";

    @Override // ResourceEncoder
    public final boolean encode(Object resource, BufferedOutputStream bos) {
        Bitmap bitmap = (Bitmap) ((Resource) resource).get();
        int startTime = Clock.resolution;
        SystemClock.elapsedRealtimeNanos();
        // JPEG cannot store alpha, so bitmaps with transparency go to PNG to keep it. PNG is
        // lossless, so the quality of 90 has no effect on it.
        Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        bitmap.compress(format, 90, bos);
        if (Log.isLoggable(TAG, 2)) {
            Objects.toString(format);
            Util.getBitmapByteSize(bitmap);
            SystemClock.elapsedRealtimeNanos();
        }
        // The method reports success whatever compress returns.
        return true;
    }

    @Override // ResourceEncoder
    public final String getId() {
        return "BitmapEncoder.com.bumptech.glide.load.resource.bitmap";
    }
}
