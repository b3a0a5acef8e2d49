/*
 * Serializable two-level wrapper whose nested detail carries one eKYC authentication status.
 */
package app.charge.state;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;

public final class EkycStatusHolder implements Serializable {

    /**
     * Starts null, so reading status needs a non-null holder first.
     */
    public EkycStatusDetail holder;

    public static final class EkycStatusDetail implements Serializable {

        public RcashEkycGetEkycAuthResultBean.EkycAuthStatus status;
    }
}
