/*
 * Turns a bitmap resource into a drawable resource. The bitmap goes into a BitmapState, that state
 * goes into a BitmapDrawableWrapper together with the stored Resources, and the wrapper goes into
 * a BitmapDrawableResource that also holds the bitmap pool.
 */
package image.transcode;

import app.bitmap.BitmapDrawableResource;
import app.bitmap.BitmapDrawableWrapper;

import android.content.res.Resources;
import android.graphics.Bitmap;

import image.pool.BitmapPool;
import image.resource.Resource;

public final class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawableWrapper> {
	
	public final Resources resources;
	public final BitmapPool bitmapPool;
	
	public BitmapDrawableTranscoder(Resources resources, BitmapPool bitmapPool) {
		this.resources = resources;
		this.bitmapPool = bitmapPool;
	}
	
	@Override
	public Resource<BitmapDrawableWrapper> transcode(Resource<Bitmap> toTranscode) {
		// Only the bitmap is taken from the input resource; the input resource itself is not
		// returned.
		Bitmap b = toTranscode.get();
		BitmapDrawableWrapper.BitmapState state = new BitmapDrawableWrapper.BitmapState(b);
		BitmapDrawableWrapper drawable = new BitmapDrawableWrapper(resources, state);
		return new BitmapDrawableResource(drawable, bitmapPool);
	}
	
	@Override
	public String getId() {
		// A fixed string serves as the id for every instance.
		return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
	}
}
