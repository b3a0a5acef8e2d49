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
 * The member's password form under a known member ID (the ID is shown, only the password is typed):
 * its host is told whenever the password becomes valid (not empty) or invalid.
 */
public class RakutenPasswordInputFragment extends Fragment {

    /** Told when the password turns valid or invalid. */
    public interface Listener {
        void onPasswordValidChanged(FragmentActivity activity, boolean isValid);
    }

    public Listener listener;
    public EditText passwordInput;
    private TextView accountIdView;
    private String accountId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rakuten_password_input_fragment, container, false);
        accountIdView = view.findViewById(R.id.rpif_tv_id);
        passwordInput = view.findViewById(R.id.rpif_et_pw);
        accountIdView.setText(accountId);
        passwordInput.addTextChangedListener(new TextWatcher() {
            private boolean valid;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean nowValid = s.length() > 0;
                if (nowValid != valid && listener != null && getActivity() != null) {
                    listener.onPasswordValidChanged(getActivity(), nowValid);
                }
                valid = nowValid;
            }
        });
        return view;
    }

    /** The member ID whose password is asked. */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
        if (accountIdView != null) {
            accountIdView.setText(accountId);
        }
    }

    public String getPassword() {
        return passwordInput == null ? "" : passwordInput.getText().toString();
    }
}
