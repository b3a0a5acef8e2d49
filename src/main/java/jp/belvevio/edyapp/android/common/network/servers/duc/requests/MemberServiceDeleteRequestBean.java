package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * Deletes the member's service registration (member information and its credit card). The two
 * values identify the member as in the other member-service requests; the body holds nothing else.
 */
public class MemberServiceDeleteRequestBean extends ApiRequest {

    public MemberServiceDeleteRequestBean(Context context, String accountId, String memberNo) {
        super(context, accountId, memberNo);
        this.setUrl(context.getString(R.string.memberservice_delete));
    }
}
