package image.transcode;

import com.bumptech.glide.load.engine.Resource;

/**
 * Z is the input resource type and R the output type; getId names the transcoder.
 */
public interface ResourceTranscoder<Z, R> {
	
	/**
	 * Transcodes the resource of one type to another type.
	 *
	 * @param toTranscode {@link image.resource.Resource} to transcode from.
	 * @return the transcoded {@link image.resource.Resource}.
	 */
	Resource<R> transcode(Resource<Z> toTranscode);
	
	/**
	 * Returns the id of this transcoder.
	 */
	String getId();
	
}
