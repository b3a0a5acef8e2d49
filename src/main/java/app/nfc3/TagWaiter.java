/*
 * Blocks the calling thread until an NFC tag arrives, the wait is cancelled, or a number of
 * seconds runs out, checking once per second. The waiter registers a TagDiscoveryCallback in
 * ApplicationShareInfo.appSession, and NfcReaderCallback writes the tag through that callback from
 * the NFC thread. For this reason the fields are volatile.
 */
package app.nfc3;

import android.nfc.Tag;

import app.edy.errors.ApplicationShareInfo;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import util.pair.SerializablePair;

public final class TagWaiter {
    public static final TagWaiter INSTANCE = new TagWaiter();

    public volatile boolean cancelled;
    public volatile boolean waiting;

    public volatile Tag tag;

    public final SerializablePair<TagWaiter.WaitResult, Tag> waitForTag(int waitSeconds) {
        synchronized (this) {
            // Only one wait runs at a time: a second caller gets FAILURE at once, and the first
            // wait is unaffected.
            if (waiting) {
                return new SerializablePair<>(TagWaiter.WaitResult.FAILURE, null);
            }
            waiting = true;
        }

        // Reset after claiming the wait, so a cancel set before the wait began is ignored.
        cancelled = false;
        tag = null;
        TagDiscoveryCallback discovery = new TagDiscoveryCallback(this);
        ApplicationShareInfo.getInstance().appSession = discovery;

        SerializablePair<TagWaiter.WaitResult, Tag> pair;
        try {
            // 1秒間隔でタイムアウト・キャンセル・タグ検出を確認する
            int countSecond = 0;
            while (true) {
                // Timeout is tested first, so waitSeconds 0 returns TIMEOUT even if a tag is
                // waiting. With 3, checks run at 0, 1 and 2 seconds, then TIMEOUT follows; a tag
                // can be noticed up to a second late.
                if (countSecond >= waitSeconds) {
                    pair = new SerializablePair<>(TagWaiter.WaitResult.TIMEOUT, null);
                    break;
                }

                if (cancelled) {
                    pair = new SerializablePair<>(TagWaiter.WaitResult.CANCEL, null);
                    break;
                }

                Tag detectedTag = tag;
                if (detectedTag != null) {
                    pair = new SerializablePair<>(TagWaiter.WaitResult.SUCCESS, detectedTag);
                    break;
                }

                Thread.sleep(1000);
                countSecond++;
            }
        } catch (InterruptedException e) {
            ErrorReporter.getInstance().recordException(new UnexpectedCaseException("investigate to happens this case."));
            pair = new SerializablePair<>(TagWaiter.WaitResult.FAILURE, null);
        }
        // Also reached after an interrupt, so the next waitForTag call can start.
        waiting = false;
        return pair;
    }

    public enum WaitResult {
        SUCCESS,
        FAILURE,
        CANCEL,
        TIMEOUT
    }
}
