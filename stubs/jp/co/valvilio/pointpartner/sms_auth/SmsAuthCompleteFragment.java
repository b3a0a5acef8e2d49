/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The completion page.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;

/** The phone is checked; OK ends the check. */
public final class SmsAuthCompleteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        TextView done = new TextView(inflater.getContext());
        done.setText(R.string.sms_auth_complete);
        page.addView(done);
        Button ok = new Button(inflater.getContext());
        ok.setId(R.id.sms_auth_complete_ok);
        ok.setText(R.string.sms_auth_option_ok);
        ok.setOnClickListener(v -> ((SmsAuthNavigationCallback) requireActivity()).onAuthSuccess());
        page.addView(ok);
        return page;
    }
}
