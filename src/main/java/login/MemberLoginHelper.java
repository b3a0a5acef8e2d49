package login;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import xb.AccountHelper;

/** The member sign-in of the initial setting: the sign-in screen's launcher and the hand-over of the signed-in member to the sign-on host. */
public final class MemberLoginHelper {
    private MemberLoginHelper() {
    }

    /** Answers the hand-over of the signed-in member. */
    public interface LoginCallback {
        void onLoginFailure();

        void onSuccess();
    }

    /** Registers the screen's launcher of the sign-in screen, whose result goes to the callback. */
    public static ActivityResultLauncher<Intent> registerLoginLauncher(ComponentActivity activity,
            ActivityResultCallback<ActivityResult> callback) {
        return AccountHelper.registerResultLauncher(activity, callback);
    }

    /** Shares the signed-in member with the member's other apps through the device's sign-on host (callback may be null). */
    public static void saveLoginInfo(Context context, String loginId, String loginData, final LoginCallback callback) {
        AccountHelper.registerAccount(null, loginId, loginData, new AccountHelper.StepListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onLoginFailure();
                }
            }
        });
    }
}
