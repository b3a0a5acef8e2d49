/*
 * Decodes one frame of a video behind a ParcelFileDescriptor into a pooled BitmapResource using
 * MediaMetadataRetriever. The holder built in the constructor supplies the frame time. A negative
 * size, which is the value set here, asks for the retriever's default frame, while a non-negative
 * value is passed to getFrameAtTime in microseconds.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import app.engine.Resource;
import app.load.DecodeFormat;
import app.load.ResourceDecoder;
import app.pool.BitmapPool;

import java.io.IOException;

public final class VideoFrameBitmapDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
    public final BitmapPool bitmapPool;
    public final FileDescriptorHolder frameDecoder;

    public VideoFrameBitmapDecoder(BitmapPool bitmapPool, DecodeFormat charsetDecodeFormat) {
        FileDescriptorHolder.Key defaultFrameKey = FileDescriptorHolder.DEFAULT_KEY;
        FileDescriptorHolder descriptorHolder = new FileDescriptorHolder();
        descriptorHolder.key = defaultFrameKey;
        descriptorHolder.size = -1;
        this.frameDecoder = descriptorHolder;
        this.bitmapPool = bitmapPool;
    }

    @Override // ResourceDecoder
    public final Resource decode(int width, Object source, int height) throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) source;
        FileDescriptorHolder fileDescriptorHolder = this.frameDecoder;
        fileDescriptorHolder.key.getClass();
        Bitmap bitmap;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(descriptor.getFileDescriptor());
            // Zero is a valid time, so only negative values select the default frame.
            if (fileDescriptorHolder.size >= 0) {
                bitmap = retriever.getFrameAtTime(fileDescriptorHolder.size);
            } else {
                bitmap = retriever.getFrameAtTime();
            }
        } finally {
            retriever.release();
            descriptor.close();
        }
        // A null frame gives a null resource rather than an exception.
        return bitmap == null ? null : new BitmapResource(bitmap, this.bitmapPool);
    }

    @Override
    public final String getId() {
        return "FileDescriptorBitmapDecoder.com.bumptech.glide.load.data.bitmap";
    }
}
