/*
 * Builds an authenticated service request holding a user id, token and notification-permission
 * listener, passing fixed arguments to AuthRequest and pointing its URL at the service_url
 * resource.
 */
package app.request2;

import android.content.Context;

import auth.AuthRequest;
import jp.belvevio.edyapp.R;
import push.notify.NotifyPermission;

public final class EdyServiceRequest extends AuthRequest {
    public final String userId;
    public final String token;
    public final NotifyPermission listener;

    public EdyServiceRequest(Context context, String name, String userId, String token, NotifyPermission listener) {
        super(name, "edy", "API_SECRET_PLACEHOLDER");
        this.userId = userId;
        this.token = token;
        this.listener = listener;
        // The URL is read through the given context, which is used only here and not stored.
        setUrl(context.getString(R.string.service_url));
    }

}
