/*
 * OAuthRequest built from a BlackListUserError screen and an access token, with its URL read from
 * a string resource.
 */
package app.edy.feedback;

import app.edy.api.OAuthRequest;

import jp.belvevio.edyapp.android.view.charge.BlackListUserError;

public final class BlackListUserRequest extends OAuthRequest {
    public BlackListUserRequest(BlackListUserError activity, String accessToken) {
        super(activity, accessToken);
        setUrl(activity.getString(2131756386));
    }
}
