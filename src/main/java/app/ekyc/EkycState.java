/*
 * Wraps a StatusHolder so that eKYC status can be carried as one Serializable value. The holder
 * groups a registration status, an eKYC auth status, a completed-device flag and a ChargeSetting
 * reason. Callers choose between sentinel defaults and all-null fields when they build the holder.
 */
package app.ekyc;

import payment.model.ChargeSetting;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;

/**
 * Stateをシリアライズ可能にするためのホルダークラス
 */
public final class EkycState implements Serializable {

    public static class StatusHolder implements Serializable {

        public ConfirmMypageResultBean.RegistrationStatus registrationStatus;

        public RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycAuthStatus;

        public RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice isEkycCompletedDevice;

        public ChargeSetting reason;

        /**
         * Every field starts at its UNKNOWN or NONE value, so a fresh holder never reads as null.
         */
        public StatusHolder() {
            registrationStatus = ConfirmMypageResultBean.RegistrationStatus.UNKNOWN;
            ekycAuthStatus = RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNKNOWN;
            isEkycCompletedDevice = RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.UNKNOWN;
            reason = ChargeSetting.NONE;
        }

        // 初期値を設定しないコンストラクタ
        public StatusHolder(int ignored) {}
    }

    /**
     * 本体
     */
    public final StatusHolder state;

    /**
     * コンストラクタ
     *
     * @param state ホルダーの本体
     */
    public EkycState(StatusHolder state) {
        // The holder is kept by reference, so changes made through another reference show through
        // state.
        this.state = state;
    }
}
