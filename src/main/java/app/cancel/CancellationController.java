/*
 * Runs cancellation at most once and lets a listener be attached before or after it. cancel sets
 * the flags and copies the listener and signal under the object's lock, then runs them with the
 * lock released. setListener waits on that lock while a cancel callback is running, and fires a
 * listener set after cancellation at once.
 */
package app.cancel;

import android.os.CancellationSignal;

public final class CancellationController {

    // リスナー実行中かどうか
    public boolean cancelling;
    // キャンセル済みかどうか
    public boolean canceled;

    public CancellationController() {}

    public CancellationSignal signal;

    public CancelListener listener;

    public interface CancelListener {
        void onCancel();
    }

    /**
     * A repeat call returns early, so cancel fires the listener and signal at most once per
     * instance.
     */
    public final void cancel() {
        CancelListener listenerCopy;
        CancellationSignal signalCopy;

        synchronized (this) {
            if (this.canceled) {
                return;
            }
            this.canceled = true;
            this.cancelling = true;

            listenerCopy = this.listener;
            signalCopy = this.signal;
        }

        // The listener runs before the signal is canceled.
        try {
            if (listenerCopy != null) {
                listenerCopy.onCancel();
            }

            if (signalCopy != null) {
                CancellationSignalCompat.cancelSignal(signalCopy);
            }
        } finally {
            // This runs even if the listener throws, so cancelling is cleared and threads waiting
            // in setListener are woken.
            synchronized (this) {
                this.cancelling = false;
                this.notifyAll();
            }
        }
    }

    public final void setListener(CancelListener listener) {
        synchronized (this) {
            // キャンセル時のリスナーを実行している場合は
            // 実行完了を待つ
            while (this.cancelling) {
                try {
                    this.wait();
                } catch (InterruptedException ignored) {
                    // ignored.
                }
            }

            if (this.listener == listener) {
                return;
            }
            this.listener = listener;

            // A listener equal to the current one has already returned, so re-setting it after
            // cancellation does not fire it twice.
            if (!this.canceled || listener == null) {
                return;
            }
        }

        // キャンセル済みのリスナーをセットされた時は、即時実行する
        listener.onCancel();
    }

    public static final class CancellationSignalCompat {

        public static CancellationSignal createCancellationSignal() {
            return new CancellationSignal();
        }

        public static void cancelSignal(Object signal) {
            ((CancellationSignal) signal).cancel();
        }
    }
}
