package registration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.crash.ErrorReporter;
import jp.belvevio.edyapp.R;
import util.ClickGuard;

/**
 * The my-page registration screen's button: opens the service's my-page registration page (an
 * outside web page) in the browser. Taps closer together than the click guard allows are ignored.
 */
public final class MypageRegistClickListener implements View.OnClickListener {

    public final Activity activity;

    private long lastClickTime;

    public MypageRegistClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.canClick(lastClickTime)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.mypage_regist_page_url)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
