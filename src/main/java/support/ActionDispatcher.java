package support;

import android.content.Context;

import entry.EntryInfo;

/**
 * Answers of the public point programme's asynchronous steps to the screen that started them: go on with the
 * chosen e-money, or show why it failed (the service's error code).
 */
public final class ActionDispatcher {

    private ActionDispatcher() {
    }

    public interface Callbacks {
        void onApply(Context context, EntryInfo entry);

        void onFailureDetail(Context context, String errorCode);

        void onFailure(Context context, String errorCode);
    }
}
