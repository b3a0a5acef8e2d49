/*
 * Wraps a FontKey chosen by SDK level and forwards equality and hashing to it, so two holders
 * match exactly when their delegates do.
 */
package font.cache;

import android.os.Build;

import app.event.EventMetaData;

public final class FontKeyHolder {
	
	/**
	 * 委譲先のオブジェクト
	 */
	public FontKey delegate;
	
	/**
	 * Android SDK Version 28以降は FontKeyApi28 を生成する。
	 * @param familyName
	 * @param weight
	 * @param italic
	 */
	public FontKeyHolder(String familyName, int weight, int italic) {
		// From API 28 it builds FontKeyApi28 and also records the three arguments with
		// EventMetaData; earlier levels get a plain FontKey without recording.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			delegate = new FontKeyApi28(familyName, weight, italic);
			EventMetaData.record(familyName, weight, italic);
		} else {
			delegate = new FontKey(familyName, weight, italic);
		}
		
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FontKeyHolder)) {
			return false;
		}
		
		FontKeyHolder other = ((FontKeyHolder) obj);
		FontKey objKey = other.delegate;
		return delegate.equals(objKey);
	}
	
	@Override
	public int hashCode() {
		return delegate.hashCode();
	}
	
	/**
	 * This constructor leaves the delegate null, so it must be assigned before equals or hashCode
	 * is called.
	 */
	public FontKeyHolder() {
	}
	
}
