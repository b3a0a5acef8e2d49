/*
 * Receives FSS progress and results from the internal and external listeners and from the gift
 * start callback, tagged by storage mode where that matters.
 */
package app.charge2;

import app.util.ClientFactory;

/**
 * FSS処理の進行状況と結果を画面に反映するビューインターフェース
 */
public interface FssStatusView {

    void showLoading();

    void hideLoading();

    void startMode(ClientFactory.StorageMode mode);

    void showMessage(ClientFactory.StorageMode mode, String text, String errorCode);

    void showError(String text, String errorCode);

    void finishFlow();

    void onCompleted(ClientFactory.StorageMode mode, int requestCode);

    boolean isModeAvailable(ClientFactory.StorageMode mode);
}
