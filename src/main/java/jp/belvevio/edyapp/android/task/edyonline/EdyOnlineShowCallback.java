package jp.belvevio.edyapp.android.task.edyonline;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/** Told what came of a link with the member's ID and password: the card's online account with the link's auth token, or the refusal. */
public interface EdyOnlineShowCallback {
    void onSuccess(FragmentActivity activity, EdyOnlineShowResultBean bean, String addr);

    void onError(FragmentActivity activity, ApiResponse bean);
}
