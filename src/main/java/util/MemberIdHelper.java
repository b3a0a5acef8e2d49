package util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.auth3.UserAuthorizationViewModel;
import app.charge.AppPrefs;
import r10.one.auth.idtoken.IDToken;

/**
 * The member's session on this device as the member-ID screens hand it on: the ID token and the
 * member (subject) of the session the app's authorization holds (null when signed out), and the
 * device's ID the app sends to its servers.
 */
public final class MemberIdHelper {

    private MemberIdHelper() {
    }

    private static IDToken idToken(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(UserAuthorizationViewModel.class).currentIdToken();
    }

    public static String getAccessToken(FragmentActivity activity) {
        IDToken token = idToken(activity);
        return token == null ? null : token.getRaw();
    }

    public static String getSessionId(FragmentActivity activity) {
        IDToken token = idToken(activity);
        return token == null ? null : token.c();
    }

    public static String getDeviceId(Context context) {
        return AppPrefs.PrefKey.UUID.getManipulator().get(AppPrefs.getInstance(context));
    }
}
