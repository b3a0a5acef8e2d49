package jp.belvevio.edyapp.android.common.validation;

/** Told whether a screen's inputs are all valid, so that it can enable or disable its button. */
public interface ButtonStateCallback {
    void onEnable();

    void onDisable();
}
