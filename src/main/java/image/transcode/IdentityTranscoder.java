package image.transcode;

import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link ResourceTranscoder} that does not attempt to transcode the data, but rather simply
 * returns the {@link Resource} that is passed into {@link #transcode(Resource)}.
 *
 * <p> The value of {@link #getId()} is the empty string.
 *
 */
public final class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
	
	/**
	 * Shared untyped instance; casting it to any Z holds because transcode returns its argument
	 * unchanged.
	 */
	public static final IdentityTranscoder<?> IDENTITY = new IdentityTranscoder<>();
	
	public IdentityTranscoder() {
	}
	
	@Override
	public Resource<Z> transcode(Resource<Z> toTranscode) {
		// The same resource object is returned, so recycling the result recycles the input.
		return toTranscode;
	}
	
	@Override
	public String getId() {
		return "";
	}
}
