/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The check's steps: phone number, PIN, completion.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import android.app.Activity;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import jp.belvevio.edyapp.R;
import tracking.SdkAnalytics;

/** Moves the screen through the check as the service answers. */
public final class SmsAuthPresenter {
    /** navigate: the phone page; leave the check (the phone page's back); back from the PIN page to the phone page. */
    public static final int PHONE_INPUT = 1;
    public static final int LEAVE = 2;
    public static final int BACK_TO_PHONE = 3;

    public final SmsAuthRepository repository;
    public final SmsAuthView view;
    public final SdkAnalytics analytics;

    public final SmsAuthRepository.Callback phoneAuthCallback = new SmsAuthRepository.Callback() {
        @Override
        public void onSuccess(SmsAuthResponse response) {
            screen().setLoading(false);
            if ("SUCCESS".equals(response.getResultStatus())) {
                screen().showPinInput();
            } else if ("INVALID_PHONE".equals(response.getResultStatus())) {
                showError(R.string.sms_auth_error_phone_number_title, R.string.sms_auth_error_phone_number_message, "ErrorPhoneNumberDialog");
            } else {
                screen().showOtherErrorDialog();
            }
        }

        @Override
        public void onError(VolleyError error) {
            failed(error);
        }
    };

    public final SmsAuthRepository.Callback pinAuthCallback = new SmsAuthRepository.Callback() {
        @Override
        public void onSuccess(SmsAuthResponse response) {
            screen().setLoading(false);
            if ("SUCCESS".equals(response.getResultStatus())) {
                screen().showCompletion();
            } else if ("LOCKED".equals(response.getResultStatus())) {
                // no tries left: a new PIN is asked for from the phone page
                screen().showPhoneInput();
                showError(R.string.sms_auth_error_pin_code_title, R.string.sms_auth_error_pin_locked_message, "ErrorPinLockedDialog");
            } else {
                showError(R.string.sms_auth_error_pin_code_title, R.string.sms_auth_error_pin_code_message, "ErrorPinCodeDialog");
            }
        }

        @Override
        public void onError(VolleyError error) {
            failed(error);
        }
    };

    public final SmsAuthRepository.Callback resendCallback = new SmsAuthRepository.Callback() {
        @Override
        public void onSuccess(SmsAuthResponse response) {
            if (!"SUCCESS".equals(response.getResultStatus())) {
                screen().showOtherErrorDialog();
            }
        }

        @Override
        public void onError(VolleyError error) {
            failed(error);
        }
    };

    public SmsAuthPresenter(SmsAuthRepository repository, SmsAuthView view, SdkAnalytics analytics) {
        this.repository = repository;
        this.view = view;
        this.analytics = analytics;
    }

    private SmsAuthActivity screen() {
        return (SmsAuthActivity) view;
    }

    /** A member whose phone was checked before needs no check: told so, the screen ends with OK. */
    public void start(SmsAuthResponse eligibility, int step) {
        if (eligibility != null && "AUTHENTICATED".equals(eligibility.getAuthStatus())) {
            screen().showAuthOffDialog();
        } else {
            navigate(step);
        }
    }

    public void navigate(int step) {
        if (step == LEAVE) {
            screen().setResult(Activity.RESULT_CANCELED);
            screen().finish();
        } else {
            screen().showPhoneInput();
        }
    }

    private void showError(int title, int message, String tag) {
        SmsAuthActivity screen = screen();
        screen.showErrorDialog(screen.getString(title), screen.getString(message), screen.getString(R.string.sms_auth_option_ok), tag);
    }

    private void failed(VolleyError error) {
        screen().setLoading(false);
        if (error instanceof NoConnectionError) {
            screen().showNoNetworkDialog();
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
            screen().showServerDownDialog();
        } else {
            screen().showOtherErrorDialog();
        }
    }
}
