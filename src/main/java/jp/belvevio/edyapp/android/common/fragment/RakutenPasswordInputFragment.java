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
 * The password entry of a member whose ID is already known: shows the ID, takes the password and
 * tells the host screen (listener) whether its next button may be pressed, which is while a
 * password is typed.
 */
public class RakutenPasswordInputFragment extends Fragment {

    /** The host screen, told whether its next button may be used. */
    public interface Listener {
        void setNextEnabled(FragmentActivity activity, boolean enabled);
    }

    public Listener listener;

    public EditText passwordInput;

    private TextView idText;

    private String rakutenId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rakuten_password_input_fragment, container, false);
        idText = view.findViewById(R.id.rpif_tv_id);
        passwordInput = view.findViewById(R.id.rpif_et_pw);
        idText.setText(rakutenId);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyEnabled();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyEnabled();
    }

    /** The member the password is asked for, shown over the field. */
    public void setRakutenId(String rakutenId) {
        this.rakutenId = rakutenId;
        if (idText != null) {
            idText.setText(rakutenId);
        }
    }

    /** Empties the password field (after a refused password or setting). */
    public void clearPassword() {
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    public String getPassword() {
        return passwordInput == null ? "" : passwordInput.getText().toString();
    }

    private void notifyEnabled() {
        FragmentActivity activity = getActivity();
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.setNextEnabled(activity, getPassword().length() > 0);
        }
    }
}
