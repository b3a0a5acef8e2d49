/*
 * Opens the pre-login screen from a button tap through the screen's result launcher, dropping taps
 * that come while the activity is finishing or too soon after the last recorded click.
 */
package launch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import app.charge.AppUtils;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import util.ClickGuard;

/**
 * A login button that opens the member sign-in through the screen's launcher; kind 1 shows the terms
 * before the first sign-in.
 */
public final class LaunchClickListener implements View.OnClickListener {
    private final Activity activity;
    private final ActivityResultLauncher<Intent> launcher;
    private final int kind;

    public LaunchClickListener(Activity activity, ActivityResultLauncher<Intent> launcher, int kind) {
        this.activity = activity;
        this.launcher = launcher;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // ClickGuard.lastClickTime is static, so a tap on any listener that shares it counts
        // toward this interval.
        if (activity.isFinishing() || !AppUtils.isClickIntervalElapsed(ClickGuard.lastClickTime)) {
            return;
        }
        ClickGuard.lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(activity, PreLoginScreen.class);
        // Only kind 1 sets the flag true; any other value sends false.
        intent.putExtra("NEED_TO_CHECK_TERMS_AND_CONDITIONS", kind == 1);
        launcher.launch(intent);
    }
}
