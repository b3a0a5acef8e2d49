package app.charge2;

import java.io.Serializable;

/**
 * パラメータクラスが実装するマーカーインターフェースです。
 */
public interface SerializableMarker extends Serializable {
}
