/*
 * Converts a GifBitmapWrapper resource for display, preferring its bitmap part and otherwise
 * returning its GIF part.
 */
package image.transcode;

import android.graphics.Bitmap;

import app.bitmap.BitmapDrawableWrapper;
import image.drawable.GifDrawable;
import image.gif.GifBitmapWrapper;
import image.resource.Resource;

/**
 * An {@link image.transcode.ResourceTranscoder} that converts an {@link GifBitmapWrapper} into an
 * {@link image.drawable.GifDrawable}.
 *
 */
public final class GifDrawableTranscoder implements ResourceTranscoder<GifBitmapWrapper, GifDrawable> {
	
	/**
	 * The field is typed as the general interface, though the constructor accepts only a
	 * BitmapDrawableTranscoder.
	 */
	public final ResourceTranscoder<Bitmap, BitmapDrawableWrapper> transcoder;
	
	public GifDrawableTranscoder(BitmapDrawableTranscoder bitmapDrawableTranscoder) {
		this.transcoder = bitmapDrawableTranscoder;
	}
	
	@Override
	public Resource<GifDrawable> transcode(Resource<GifBitmapWrapper> toTranscode) {
		GifBitmapWrapper gifBitmap = toTranscode.get();
		Resource<Bitmap> bitmapResource = gifBitmap.bitmapResource;
		final Resource<?> result;
		// A bitmap part wins even when a GIF part is also present. Only a null bitmap part returns
		// gifResource unchanged, and that can itself be null.
		if (bitmapResource != null) {
			result = transcoder.transcode(bitmapResource);
		} else {
			result = gifBitmap.gifResource;
		}
		// Both branches are handed out as the drawable resource type.
		return (Resource<GifDrawable>) result;
	}
	
	@Override
	public String getId() {
		// A fixed string serves as the id for every instance.
		return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
	}
}
