package app.util;

import app.fss.FssSessionSource;

/**
 * createSession returns FscEdyReader or NfcEdyReader through this type.
 */
public interface EventSink {
    void setActive(boolean active);

    void setCallback(FssSessionSource callback);

    void setResultHandler(TransactionCallback resultHandler);

    boolean start();
}
