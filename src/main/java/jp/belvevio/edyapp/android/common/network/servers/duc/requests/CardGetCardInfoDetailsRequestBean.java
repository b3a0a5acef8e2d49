/*
 * Builds the request for card detail information: a session ID and device ID go to ApiRequest, the
 * URL comes from a string resource, and one boolean flag is added. The flag is exposed to the
 * serializer under the key is_usage_state_update through its getter's JSONHint.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * edy.カード情報詳細を取得
 */
public class CardGetCardInfoDetailsRequestBean extends ApiRequest {
    private final boolean isUsageStateUpdate;

    /**
     * @param sessionId : セッションID
     * @param deviceId  : 端末固有ID
     * @param isUsageStateUpdate : 利用可否状態更新
     */
    public CardGetCardInfoDetailsRequestBean(Context context, String sessionId, String deviceId,
            boolean isUsageStateUpdate) {
        super(context, sessionId, deviceId);
        // The endpoint is read from resources, so a Context is required at construction time.
        setUrl(context.getString(R.string.server_card_get_cardinfodetails));
        this.isUsageStateUpdate = isUsageStateUpdate;
    }

    /**
     * 利用可否状態更新を取得
     *
     * @return 利用可否状態更新
     */
    @JSONHint(name = "is_usage_state_update")
    public boolean isUsageStateUpdate() {
        return isUsageStateUpdate;
    }

}
