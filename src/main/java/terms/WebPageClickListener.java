package terms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import jp.belvevio.edyapp.R;

/**
 * Opens a terms page (an outside web page named by a string resource) in the browser.
 * The terms buttons share it; a phone with no browser gets a short message instead.
 */
public class WebPageClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int urlResId;

    public WebPageClickListener(Activity activity, int urlResId) {
        this.activity = activity;
        this.urlResId = urlResId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlResId)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.msg_terms_no_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
