/*
 * Probes the device for FeliCa and NFC support, the OS level and the current time zone offset, and
 * checks whether ApplicationShareInfo holds any detection results. Every method is static and
 * keeps no state; each call reads the system or shared singletons again, so a result reflects only
 * the moment of the call.
 */
package jp.belvevio.edyapp.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import app.edy.errors.ApplicationShareInfo;

import app.nfc3.NfcHelper;

import com.felicanetworks.mfc.Felica;

import java.util.Calendar;

import proguard.annotation.KeepName;

/**
 * 環境依存情報の取得を行うユーティリティ
 */
public final class EnvironmentUtil {

    /**
     * おさいふFeliCa占有ライブラリのステータス定数
     */
    public enum FelicaStatus {
        /**
         * ライブラリが無い
         */
        NONE,

        /**
         * ライブラリが無効化されている
         */
        INACTIVE,

        /**
         * ライブラリが有効化されている
         */
        ACTIVE
    }

    /**
     * 端末のおさいふFeliCa対応状況定数
     */
    public enum FelicaSupportType {
        /**
         * おさいふFeliCaのみ利用可能な端末
         */
        OSAIFU_ONLY,
        /**
         * NFCのみ利用可能な端末
         */
        NFC_ONLY,
        /**
         * おさいふFeliCaとNFCどちらも利用可能な端末
         */
        OSAIFU_NFC,
        /**
         * どちらも利用できない端末
         */
        UNKNOWN
    }

    /**
     * 「おさいふ」の占有機能の利用判定を行う<br/>
     * 定数の意味は{@link FelicaStatus}を参照
     *
     * @param context Context
     * @return FelicaStatus
     */
    public static FelicaStatus getFelicaStatus(Context context) {

        // The package lookup decides between NONE and the other two states; the service lookup
        // only separates ACTIVE from INACTIVE. Example: package found but service lookup fails
        // gives INACTIVE; package missing gives NONE even if the service were found.
        final PackageManager packageManager = context.getPackageManager();
        final String servicePackage = "com.felicanetworks.mfc";
        final String serviceClass = "com.felicanetworks.mfc.FelicaAdapter";
        boolean isAdapterActive = false;
        boolean isLibraryActive = false;

        // Serviceの検索
        try {
            final ComponentName componentName = new ComponentName(servicePackage, serviceClass);
            final ServiceInfo info = packageManager.getServiceInfo(componentName, 0);
            info.toString();
            isAdapterActive = true;
        } catch (PackageManager.NameNotFoundException ignored) {
            isAdapterActive = false;
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
            isAdapterActive = false;
        }

        // Packageの検索
        try {
            final PackageInfo info = packageManager.getPackageInfo(servicePackage, 0);
            info.toString();
            isLibraryActive = true;
        } catch (PackageManager.NameNotFoundException ignored) {
            isLibraryActive = false;
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
            isLibraryActive = false;
        }

        if (isLibraryActive) {
            if (isAdapterActive) {
                return FelicaStatus.ACTIVE;
            } else {
                // おさいふFeliCaライブラリが無効化されている状態
                return FelicaStatus.INACTIVE;
            }
        } else {
            // 占有ライブラリがないため、おさいふFeliCa利用不可
            return FelicaStatus.NONE;
        }
    }

    /**
     * 特定のAndroid OSバージョン以上の判定を行う
     *
     * @param sdkVersion SDKバージョン
     * @return trueなら指定以上、falseなら指定未満
     */
    public static boolean isSdkAtLeast(int sdkVersion) {
        // The comparison is inclusive: on a device whose SDK_INT equals sdkVersion this returns
        // true.
        return (Build.VERSION.SDK_INT >= sdkVersion);
    }


    /**
     * 検出結果のリストがどちらも空か判定する
     *
     * @return どちらも空ならtrue
     */
    public static boolean hasNoRootTraces() {
        // True only when both the active and the inactive lists are empty; a single entry in
        // either list makes it false.
        ApplicationShareInfo asi = ApplicationShareInfo.getInstance();
        return (asi.listActive().isEmpty() && asi.listInactive().isEmpty());
    }

    /**
     * おさいふFeliCaおよびNFCの対応状況を確認する
     *
     * @param context Context
     * @return FelicaSupportType
     */
    public static FelicaSupportType getFelicaSupportType(final Context context) {

        final boolean hasFelica = Felica.isFelicaSupported();

        final NfcHelper.AdapterState state = NfcHelper.getAdapterState(context);
        // Any adapter state other than NOT_EXISTS counts as NFC, so a present but switched-off
        // adapter still yields NFC_ONLY or OSAIFU_NFC.
        final boolean hasNfc = (state != NfcHelper.AdapterState.NOT_EXISTS);

        if (hasFelica && hasNfc) {
            return FelicaSupportType.OSAIFU_NFC;
        } else if (hasFelica) {
            return FelicaSupportType.OSAIFU_ONLY;
        } else if (hasNfc) {
            return FelicaSupportType.NFC_ONLY;
        } else {
            return FelicaSupportType.UNKNOWN;
        }
    }

    /**
     * 夏時間を含むタイムゾーンオフセットを符号を反転した分単位で得る
     *
     * @return 符号を反転したタイムゾーンオフセット（分）
     */
    public static int getTimezoneOffsetMinutes() {
        Calendar calendar = Calendar.getInstance();
        int timeZoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int daylightSavingOffset = calendar.get(Calendar.DST_OFFSET);
        // Both offsets are in milliseconds; their sum is negated and converted to minutes.
        // Example: a zone nine hours ahead of UTC with no daylight saving gives -(32400000 + 0) /
        // 60000 = -540. Integer division truncates toward zero, so any leftover seconds are
        // dropped.
        return -(timeZoneOffset + daylightSavingOffset) / (1000 * 60);
    }

    /**
     * KeepName keeps this class name intact when ProGuard shrinks the code, so the name survives
     * in builds that rename classes.
     */
    @KeepName
    public static class RootedDetectException extends Exception {

        public RootedDetectException(int code) {
            this();
        }

        private RootedDetectException() {

        }
    }
}
