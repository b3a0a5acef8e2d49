package font.cache;

/**
 * Abstract holder whose nested callback subclasses are handed the observer that changed.
 */
public abstract class VolumeObserver {
	
	
	/**
	 * Volumeが変更された時の通知を受け取るコールバック
	 */
	public abstract static class VolumeCallback {
		
		public abstract void onVolumeChanged(VolumeObserver volumeObserver);
		
	}
}
