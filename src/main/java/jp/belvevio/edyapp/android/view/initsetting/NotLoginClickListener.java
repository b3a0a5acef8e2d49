package jp.belvevio.edyapp.android.view.initsetting;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsTracker;
import dialog.AlertDialogHelper;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * The "continue without login" link of the initial setting's member-ID input: asks whether to skip
 * the login (InitialSettingRakutenIdInput.SkipDialogListener goes on to the issue without a member,
 * BackDialogListener stays on the screen).
 */
public final class NotLoginClickListener implements View.OnClickListener {
    private final FragmentActivity activity;
    private final Context context;

    public NotLoginClickListener(FragmentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackState(null, "[Android_app]initialset:attention:loginskip", null);
        DialogParams params = new DialogParams();
        params.title = context.getString(R.string.initialset_login_skip_title);
        params.message = context.getString(R.string.initialset_login_skip_message);
        params.positiveLabel = context.getString(R.string.initialset_login_skip_yes);
        params.negativeLabel = context.getString(R.string.initialset_login_skip_back);
        params.positiveListener = new InitialSettingRakutenIdInput.SkipDialogListener();
        params.negativeListener = new InitialSettingRakutenIdInput.BackDialogListener();
        AlertDialogHelper.show(activity, params);
    }
}
