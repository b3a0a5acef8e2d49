package mypage;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import params.DialogParams;

/** The member's My Page around a sign-in: its description and the error when it cannot be reached. */
public final class MyPageGuide {
    private MyPageGuide() {
    }

    /** Gets the member's access token for My Page, or the error. */
    public interface AccessTokenListener {
        void onKeyReceived(String accessToken);

        void onError();
    }

    /** The dialog telling the member that My Page could not be reached, with the caller's title and message. */
    public static DialogParams createErrorMessage(Context context, String title, String message) {
        DialogParams params = new DialogParams();
        params.title = title;
        params.message = message != null ? message : context.getString(R.string.rae_common_error_msg);
        params.positiveLabel = context.getString(R.string.ok_button);
        return params;
    }

    /** Tells the member what registering the card on My Page gives. */
    public static void showDescription(FragmentActivity activity) {
        DialogParams params = new DialogParams();
        params.message = activity.getString(R.string.mypage_regist_explain);
        params.positiveLabel = activity.getString(R.string.ok_button);
        DialogLauncher.showDialog(activity, params);
    }
}
