package app.annotation;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * SDK 向けのマーカーインタフェースです。
 */
@KeepForSdk
public interface Keep {
}
