package app.model2;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;

import java.io.Serializable;

import payment.model.AccountInfo;

/**
 * Serializable, so every field type it holds has to be serializable for the object to be written
 * out.
 */
public final class StateHolder implements Serializable {
    public ConnectionState connection;
    public MessageHolder session;

    public static final class ConnectionState implements Serializable {
        public RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycAuthStatus;
        public EdyOnlineSettingTakeOverInfoResultBean.AcChargeSettingInfo acChargeSettingInfo;
        public BaseRecord baseRecord;
        public String edyNumber;
        /** True when edyNumber carries the app-close notice URL that the start-up routing opens. */
        public boolean appClose;
        public String errorCode;
        public AccountInfo accountInfo;
        /**
         * enabled starts true; every other flag starts false.
         */
        public boolean enabled = true;
        public boolean registered;

        public boolean pending = false;
        public boolean synced = false;
        public boolean migrated = false;
        public boolean checked = false;
        public boolean sent = false;

        /** In-app browser: the page is requested with the record's label as Convert-Auth-ID. */
        public boolean hasHeader;
        /** In-app browser: no header and no footer. */
        public boolean fullScreen;
        /** In-app browser: no footer. */
        public boolean hideFooter;
        /** In-app browser: back leaves the browser at once (no page history, no footer). */
        public boolean useBackAspect;
        /** In-app browser: the page is laid out on a wide viewport. */
        public boolean wideViewPort;
        /** In-app browser: set by the screens that open a page by POST (false: the page history is kept). */
        public boolean resetHistory;
        /** Bank charge handed on from the browser: the charge settings, account and eKYC state. */
        public EdyOnlineSettingTakeOverInfoResultBean.AcChargeSettingInfo chargeSetting;
        public boolean confirmed;
        public AccountInfo requestInfo;
        public RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycStatus;
        /** Set when the page opened is the bank's charge-authorization page (initial-setting bank auth). */
        public boolean authRequired;
    }

    /**
     * Holds a single text body.
     */
    public static final class MessageHolder implements Serializable {
        public String body;
    }

    public String message;
}
