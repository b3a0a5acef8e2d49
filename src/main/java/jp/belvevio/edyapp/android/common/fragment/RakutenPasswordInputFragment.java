package jp.belvevio.edyapp.android.common.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;

/**
 * The member's password field of a password screen (the member named over it): the screen's next
 * button is enabled while a password is typed.
 */
public class RakutenPasswordInputFragment extends Fragment {

    /** The host screen, told whether its next button may be used. */
    public interface Listener {
        void setNextEnabled(FragmentActivity activity, boolean enabled);
    }

    public Listener listener;
    public EditText passwordEditText;
    private TextView memberText;
    private String sessionKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rakuten_password_input_fragment, container, false);
        passwordEditText = view.findViewById(R.id.rpif_et_pw);
        memberText = view.findViewById(R.id.rpif_tv_id);
        showMember();
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                FragmentActivity activity = getActivity();
                if (listener != null && activity != null) {
                    listener.setNextEnabled(activity, s.length() > 0);
                }
            }
        });
        return view;
    }

    /** The member the password is asked for, shown over the field. */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        showMember();
    }

    public String getPassword() {
        return passwordEditText == null ? "" : passwordEditText.getText().toString();
    }

    private void showMember() {
        if (memberText != null) {
            memberText.setText(sessionKey == null ? "" : sessionKey);
            memberText.setVisibility(sessionKey == null ? View.GONE : View.VISIBLE);
        }
    }
}
