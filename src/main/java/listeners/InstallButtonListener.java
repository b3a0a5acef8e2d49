package listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointAppNotInstalled;

/**
 * 「インストール」: opens the store page of the point programme app; where no store app answers, the store web page.
 */
public final class InstallButtonListener implements View.OnClickListener {
    private final MyNumberPointAppNotInstalled activity;

    public InstallButtonListener(MyNumberPointAppNotInstalled activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        String packageName = activity.getString(R.string.mnp_app_package_name);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
