/*
 * Base for stream decoders that shrink images while decoding: subclasses choose the sample size,
 * and the static helpers set BitmapFactory.Options and decode from a markable stream.
 * decodeSampled picks a pixel config, sets the sample size and a reusable pool bitmap, then calls
 * decodeFromWrappedStreams. That method marks and rewinds the stream around a bounds-only pass, so
 * the same stream can be decoded again.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.load.DecodeFormat;
import app.pool.BitmapPool;
import app.util.MarkableInputStream;
import app.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.Objects;

public abstract class Downsampler implements BitmapDecoder<InputStream> {
    public static final Downsampler atLeastStrategy;
    public static final ArrayDeque bufferPool;

    /**
     * The returned value becomes BitmapFactory's inSampleSize. A value of 2, for example, keeps
     * every second pixel on each axis.
     */
    public abstract int getSampleSize(int sourceWidth, int sourceHeight, int orientedWidth, int orientedHeight);

    static {
        EnumSet.of(ImageHeaderParser.ImageType.JPEG, ImageHeaderParser.ImageType.PNG_A, ImageHeaderParser.ImageType.PNG);
        char[] chars = Util.CHAR_TABLE;
        bufferPool = new ArrayDeque<>(0);
        atLeastStrategy = new Downsampler() {
            @Override // app.bitmap.Downsampler
            public final int getSampleSize(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
                // Takes the smaller whole-number ratio, so neither side drops below the request. A
                // 4000x3000 source for 1000x1000 gives min(3, 4) = 3. Requested sizes must be
                // non-zero because they are divisors.
                return Math.min(sourceHeight / requestedHeight, sourceWidth / requestedWidth);
            }

            @Override // BitmapDecoder
            public final String getId() {
                return "AT_LEAST.com.bumptech.glide.load.data.bitmap";
            }
        };
    }

    public static Bitmap decodeFromWrappedStreams(MarkableInputStream is, CookieOptions buffer, BitmapFactory.Options options) {
        Bitmap result;
        // A bounds-only pass reads just the header, so the stream is marked with a 5 MB
        // (5242880-byte) read limit and rewound afterwards for the full decode.
        if (options.inJustDecodeBounds) {
            is.mark(5242880);
        } else {
            // For a full decode, the buffer's limit is set to the whole length of its data array
            // while its lock is held.
            synchronized (buffer) {
                buffer.limit = buffer.data.length;
            }
        }
        boolean inJustDecodeBounds = options.inJustDecodeBounds;
        result = BitmapFactory.decodeStream(is, null, options);
        // The flag was captured before decoding, so the rewind follows the mode the decode
        // actually ran in. A failed rewind is ignored and the decoded result is still returned.
        try {
            if (inJustDecodeBounds) {
                is.reset();
            }
        } catch (IOException ioe) {}
        return result;
    }

    public static Bitmap decodeSampled(MarkableInputStream is, CookieOptions buffer, BitmapFactory.Options options, BitmapPool bitmapPool, int outWidth, int outHeight, int requestedSampleSize, DecodeFormat decodeFormat) {
        Bitmap.Config neededConfig;
        // Both ARGB_8888 formats skip header inspection. Other formats read up to 1024 header
        // bytes to choose ARGB_8888 for images with alpha or RGB_565 otherwise, and rewind the
        // stream afterwards. If header parsing fails, hasAlpha stays false and RGB_565 is used.
        if (decodeFormat == DecodeFormat.ALWAYS_ARGB_8888 || decodeFormat == DecodeFormat.PREFER_ARGB_8888) {
            neededConfig = Bitmap.Config.ARGB_8888;
        } else {
            boolean hasAlpha = false;
            is.mark(1024);
            try {
                hasAlpha = new ImageHeaderParser(is).getType().hasAlpha();
            } catch (IOException e) {
                if (Log.isLoggable("Downsampler", 5)) {
                    Objects.toString(decodeFormat);
                }
            } finally {
                try {
                    is.reset();
                } catch (IOException ioe) {}
            }
            if (hasAlpha) {
                neededConfig = Bitmap.Config.ARGB_8888;
            } else {
                neededConfig = Bitmap.Config.RGB_565;
            }
        }
        options.inSampleSize = requestedSampleSize;
        options.inPreferredConfig = neededConfig;
        // The pool lookup uses the sampled size rounded up. For example, 1001x750 at sample size 2
        // asks for a 501x375 bitmap.
        options.inBitmap = bitmapPool.getReusable(
                (int) Math.ceil(outWidth / (double) requestedSampleSize),
                (int) Math.ceil(outHeight / (double) requestedSampleSize),
                neededConfig);
        return decodeFromWrappedStreams(is, buffer, options);
    }
}
