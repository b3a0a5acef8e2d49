/*
 * Process-wide holder for a last-updated date that expires an hour after it was stored.
 * setLastUpdated records the current wall-clock time together with the date. getLastUpdated
 * returns the date only while the elapsed time is between 0 and 3600000 ms.
 */
package edy.net.request;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 最終更新日時を保持するクラス。保持してから1時間を過ぎるとnullを返す。
 */
public final class LastUpdatedHolder {
    /**
     * Starts at 0, so before any set the elapsed time is far over an hour and getLastUpdated
     * returns null.
     */
    public static final AtomicLong timestampMillis = new AtomicLong(0);

    public static Date lastUpdated;

    /**
     * 最終更新日時を保持する。<br>
     * @param lastUpdated 最終更新日時
     */
    public static void setLastUpdated(Date lastUpdated) {
        timestampMillis.set(System.currentTimeMillis());
        LastUpdatedHolder.lastUpdated = lastUpdated;
    }

    /**
     * 最終更新日時を返す。保持してから1時間を過ぎた場合、または時刻が巻き戻った場合はnullを返す。
     * @return 最終更新日時。保持切れの場合、null
     */
    public static Date getLastUpdated() {
        long retrievedMillis = timestampMillis.get();
        Date result = lastUpdated;

        long intervalMillis = System.currentTimeMillis() - retrievedMillis;
        // 3600000ミリ秒 = 1時間
        if (intervalMillis > 3600000L || intervalMillis < 0) {
            return null;
        }

        return result;
    }
}
