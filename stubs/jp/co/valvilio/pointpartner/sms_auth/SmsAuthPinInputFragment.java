/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The PIN page.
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

import androidx.fragment.app.Fragment;

import common.CommonCallbacks;
import jp.belvevio.edyapp.R;

/** The member types the PIN the SMS brought; a new PIN can be sent, or another phone number given. */
public final class SmsAuthPinInputFragment extends Fragment {
    public EditText ezText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        ezText = new EditText(inflater.getContext());
        ezText.setId(R.id.sms_auth_pin_input);
        ezText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ezText.setHint(R.string.sms_auth_pin_hint);
        page.addView(ezText);
        page.addView(button(R.id.sms_auth_pin_send, R.string.sms_auth_submit_pin,
                v -> ((SmsAuthCallback) requireActivity()).submitPin(ezText.getText().toString())));
        page.addView(button(R.id.sms_auth_pin_resend, R.string.sms_auth_resend,
                v -> ((SmsAuthCallback) requireActivity()).resendSms()));
        page.addView(button(View.NO_ID, R.string.sms_auth_change_phone,
                v -> ((SmsAuthNavigationCallback) requireActivity()).onBackToPhoneInput()));
        page.addView(button(View.NO_ID, R.string.sms_auth_faq,
                v -> ((CommonCallbacks.Listener) requireActivity()).openFaqPage()));
        return page;
    }

    private Button button(int id, int text, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
