package jp.belvevio.edyapp.android.listener.rpp;

import android.app.Activity;

import jp.belvevio.edyapp.R;

/** The online-account screens' help link: the service's help page of the online account. */
public class HelpClickListener extends PrivacyClickListener {
    public HelpClickListener(Activity activity) {
        super(activity, R.string.url_rpp_help);
    }
}
