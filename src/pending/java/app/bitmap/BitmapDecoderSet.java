/*
 * Bundles what a loader needs for bitmaps read from file descriptors. It holds a video-frame
 * decoder for the descriptor itself, a file decoder wrapping a stream decoder, a bitmap encoder
 * for writing results, and the shared descriptor encoder. All four are created once in the
 * constructor and returned as is by the getters.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import app.encoder.DescriptorEncoder;
import app.file.FileDecoder;
import app.load.DecodeFormat;
import app.load.Encoder;
import app.load.ResourceDecoder;
import app.load.ResourceEncoder;
import app.pool.BitmapPool;
import app.provider.DataLoadProvider;

import java.io.File;

public final class BitmapDecoderSet implements DataLoadProvider<ParcelFileDescriptor, Bitmap> {
    public final FileDecoder fileLoader;
    public final VideoFrameBitmapDecoder descriptorLoader;
    public final BitmapEncoder bitmapEncoder;
    public final DescriptorEncoder descriptorEncoder;

    public BitmapDecoderSet(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        // The same pool and decode format go to both decoders, so bitmaps from either path share
        // one reuse pool.
        this.fileLoader = new FileDecoder<>(new StreamBitmapDecoder(bitmapPool, decodeFormat));
        this.descriptorLoader = new VideoFrameBitmapDecoder(bitmapPool, decodeFormat);
        this.bitmapEncoder = new BitmapEncoder();
        this.descriptorEncoder = DescriptorEncoder.INSTANCE;
    }

    @Override
    public final Encoder<ParcelFileDescriptor> getDescriptorEncoder() {
        return this.descriptorEncoder;
    }

    @Override
    public final ResourceEncoder<Bitmap> getBitmapEncoder() {
        return this.bitmapEncoder;
    }

    @Override
    public final ResourceDecoder<ParcelFileDescriptor, Bitmap> getDescriptorDecoder() {
        return this.descriptorLoader;
    }

    @Override
    public final ResourceDecoder<File, Bitmap> getFileDecoder() {
        return this.fileLoader;
    }
}
