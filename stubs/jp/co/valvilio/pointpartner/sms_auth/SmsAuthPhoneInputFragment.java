/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The phone number page.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import common.CommonCallbacks;
import jp.belvevio.edyapp.R;

/** The member types the phone number; the button has a PIN sent to it. */
public final class SmsAuthPhoneInputFragment extends Fragment {
    public EditText ezText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        TextView explain = new TextView(inflater.getContext());
        explain.setText(R.string.sms_auth_phone_explain);
        page.addView(explain);
        ezText = new EditText(inflater.getContext());
        ezText.setId(R.id.sms_auth_phone_input);
        ezText.setInputType(InputType.TYPE_CLASS_PHONE);
        ezText.setHint(R.string.sms_auth_phone_hint);
        page.addView(ezText);
        Button send = new Button(inflater.getContext());
        send.setId(R.id.sms_auth_phone_send);
        send.setText(R.string.sms_auth_send_pin);
        send.setOnClickListener(v -> ((SmsAuthCallback) requireActivity()).requestPhoneAuth(ezText.getText().toString()));
        page.addView(send);
        Button contact = new Button(inflater.getContext());
        contact.setText(R.string.sms_auth_contact);
        contact.setOnClickListener(v -> ((CommonCallbacks.Listener) requireActivity()).openContactPage());
        page.addView(contact);
        return page;
    }
}
