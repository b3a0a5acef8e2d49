package wc;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/** What a screen of the online-account link is told by the link's steps. */
public final class LinkageContract {

    private LinkageContract() {
    }

    public interface LinkageListener {
        /** The input is complete: the screen may go on. */
        void onNextEnabled();

        /** The link came through. */
        void onSuccess();

        /** The link was refused, with the reply's error information. */
        void onLinkageError(ApiResponse.ErrorInfo info);
    }
}
