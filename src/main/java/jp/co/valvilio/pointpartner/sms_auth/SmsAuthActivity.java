/*
 * Runs a three-page SMS authentication flow (phone input, PIN input, completion) in a tabbed
 * pager, and serves as the view that SmsAuthPresenter drives. onCreate builds the pages and the
 * presenter, then starts it with the response passed in the launching intent. Phone and PIN
 * entries are reduced to digits and checked here. Valid entries are queued as Volley requests on
 * the presenter's repository, with the presenter's callbacks as handlers, and a click event is
 * logged; invalid entries open an error dialog fragment instead. The show* methods switch the
 * visible page, and finishWithResult broadcasts the completion intent locally, sets RESULT_OK and
 * closes the screen.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import base.BaseActivity;
import common.CommonCallbacks;
import jp.co.valvilio.pointpartner.sms_auth.widget.SmsAuthTabLayout;
import jp.co.valvilio.pointpartner.sms_auth.widget.SmsAuthViewPager;
import jp.belvevio.edyapp.R;
import services.SmsAuthServices;
import tracking.EventTracker;

public class SmsAuthActivity extends BaseActivity
        implements SmsAuthView,
                   SmsAuthCallback,
                   SmsAuthErrorCallback,
                   SmsAuthNavigationCallback,
                   CommonCallbacks.Listener {

    /**
     * Created in onCreate; the input handlers read its repository, callbacks, analytics and view
     * fields, so it must exist before any of them run.
     */
    public SmsAuthPresenter presenter;

    public SmsAuthPagerAdapter pagerAdapter;
    public SmsAuthViewPager viewPager;
    public SmsAuthTabLayout tabLayout;
    public ImageView closeButton;
    public Toolbar toolbar;
    public TextView pageTitle;

    public FrameLayout errorContainer;

    /**
     * Holds the dialog from the latest setLoading(true); setLoading(false) dismisses only this
     * one, so two true calls in a row leave the first dialog without a reference.
     */
    public ProgressDialog progressDialog;

    /**
     * Broadcast both when the completion page opens and again in finishWithResult, so a local
     * receiver can get it twice in one flow.
     */
    public Intent completeIntent = new Intent("rakuten.intent.action.AUTHENTICATION_COMPLETE");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_auth_activity_main);

        pagerAdapter = new SmsAuthPagerAdapter(getSupportFragmentManager());
        viewPager = (SmsAuthViewPager) findViewById(R.id.sms_auth_viewpager);
        tabLayout = (SmsAuthTabLayout) findViewById(R.id.sms_auth_tabs);
        closeButton = (ImageView) findViewById(R.id.sms_auth_img_close);
        toolbar = (Toolbar) findViewById(R.id.sms_auth_toolbar);
        pageTitle = (TextView) findViewById(R.id.sms_auth_page_title);
        errorContainer = (FrameLayout) findViewById(R.id.sms_auth_error_fragment_container);

        Fragment phoneFragment = new SmsAuthPhoneInputFragment();
        Fragment pinFragment = new SmsAuthPinInputFragment();
        Fragment completeFragment = new SmsAuthCompleteFragment();

        // The page order phone, PIN, completion is fixed here, and onBackPressed, clickClose and
        // the show* methods all address pages by the indexes 0, 1 and 2.
        pagerAdapter.titles = getResources().getStringArray(R.array.sms_auth_tab_title);
        pagerAdapter.pages = new Fragment[] {
                phoneFragment, pinFragment, completeFragment
        };
        pagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new SmsAuthTabSelectListener(this, viewPager));

        presenter = new SmsAuthPresenter(SmsAuthServices.getRepository(), this, SmsAuthServices.getAnalytics());

        // getSerializableExtra returns null when the launching intent has no "checkSmsAuthExtra",
        // so the presenter may start with a null response; 1 is passed as given.
        presenter.start(
                (SmsAuthResponse) getIntent().getSerializableExtra("checkSmsAuthExtra"),
                1);
    }

    @Override
    public final void onBackPressed() {
        // Back on page 0 or 1 hands code 2 or 3 to presenter.navigate, as clickClose does; on the
        // completion page it ends the activity with a result, and any other index falls back to
        // default behaviour.
        switch (viewPager.getCurrentItem()) {
            case 0:
                presenter.navigate(2);
                break;

            case 1:
                presenter.navigate(3);
                break;

            case 2:
                ((SmsAuthActivity) presenter.view).finishWithResult();
                break;

            default:
                super.onBackPressed();
        }
    }

    @Override
    public final void requestPhoneAuth(String phoneNumber) {
        // A phone number is accepted only with exactly 11 digits
        if (phoneNumber.replaceAll("[^0-9]", "").trim().length() == 11) {
            ((SmsAuthActivity) presenter.view).setLoading(true);
            // The same normalisation as the check, e.g. "090-1234-5678" becomes "09012345678" (11
            // digits) and is sent, while "0901234567" (10 digits) gets the error dialog instead.
            String digits = phoneNumber.replaceAll("[^0-9]", "").trim();
            SmsAuthRepository.Callback callback = presenter.phoneAuthCallback;
            SmsAuthRepositoryImpl repository = (SmsAuthRepositoryImpl) presenter.repository;
            PhoneAuthRequest request = new PhoneAuthRequest(repository.params,
                    new PhoneAuthResponseHandler(callback), new PhoneAuthErrorHandler(callback), digits);
            // The request runs asynchronously; the loading dialog shown above is not dismissed in
            // this method.
            repository.requestQueue.add(request);

            // Only accepted submissions log this click event; rejected ones are counted through
            // trackPhoneNumberError below.
            HashMap<String, Object> map = new HashMap<>();
            map.put("pgn", "rpc_auth_phone");
            map.put("target", "auth_send");
            ((EventTracker) presenter.analytics.eventTracker).sendEvent("_rpc_click", map);
        } else {
            SmsAuthActivity view = (SmsAuthActivity) presenter.view;
            view.showErrorDialog(
                    view.getString(R.string.sms_auth_error_phone_number_title),
                    view.getString(R.string.sms_auth_error_phone_number_message),
                    view.getString(R.string.sms_auth_option_ok),
                    "ErrorPhoneNumberDialog");
            presenter.analytics.trackPhoneNumberError();
        }
    }

    @Override
    public final void resendSms() {
        // Unlike phone and PIN submission, a resend shows no loading dialog, does no input check
        // and logs no click event.
        SmsAuthRepository.Callback callback = presenter.resendCallback;
        SmsAuthRepositoryImpl repository = (SmsAuthRepositoryImpl) presenter.repository;
        ResendSmsRequest request = new ResendSmsRequest(repository.params,
                new ResendResponseHandler(callback), new ResendErrorHandler(callback));
        repository.requestQueue.add(request);
    }

    @Override
    public final void submitPin(String pinCode) {
        // For example "12 34" becomes "1234" and is accepted, while "12345" has 5 digits and opens
        // the dialog tagged "ErrorPinCodeDialog".
        String digits = pinCode.replaceAll("[^0-9]", "").trim();
        // A PIN code is accepted with either 4 or 6 digits
        if (digits.length() == 4 || digits.length() == 6) {
            ((SmsAuthActivity) presenter.view).setLoading(true);
            String pin = pinCode.replaceAll("[^0-9]", "").trim();
            SmsAuthRepository.Callback callback = presenter.pinAuthCallback;
            SmsAuthRepositoryImpl repository = (SmsAuthRepositoryImpl) presenter.repository;
            PinAuthRequest request = new PinAuthRequest(repository.params,
                    new PinAuthResponseHandler(callback), new PinAuthErrorHandler(callback), pin);
            repository.requestQueue.add(request);

            HashMap<String, Object> map = new HashMap<>();
            map.put("pgn", "rpc_auth_pin");
            map.put("target", "auth_send");
            ((EventTracker) presenter.analytics.eventTracker).sendEvent("_rpc_click", map);
        } else {
            SmsAuthActivity view = (SmsAuthActivity) presenter.view;
            view.showErrorDialog(
                    view.getString(R.string.sms_auth_error_pin_code_title),
                    view.getString(R.string.sms_auth_error_pin_code_message),
                    view.getString(R.string.sms_auth_option_ok),
                    "ErrorPinCodeDialog");
            presenter.analytics.trackPinCodeError();
        }
    }

    @Override
    public final void onAuthSuccess() {
        ((SmsAuthActivity) presenter.view).finishWithResult();
    }

    @Override
    public final void onBackToPhoneInput() {
        ((SmsAuthActivity) presenter.view).showPhoneInput();
    }

    /**
     * Uses the fragment dialog with no title; the tag names the added fragment.
     */
    public final void showNoNetworkDialog() {
        showErrorDialog(
                null,
                getString(R.string.sms_auth_error_network_down),
                getString(R.string.sms_auth_option_ok),
                "ErrorNoNetworkDialog");
    }

    public final void showServerDownDialog() {
        // Built as a plain AlertDialog rather than through showErrorDialog, so it is not tracked
        // as a fragment.
        new AlertDialog.Builder(this, R.style.SMSAuthTheme_Dialog_Alert)
                .setTitle(null)
                .setMessage(R.string.sms_auth_error_server_down)
                .setPositiveButton(
                        R.string.sms_auth_option_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads a preferences file named after the package; OK finishes
                                // the activity only when "user_audit_locked" is false or absent,
                                // otherwise it just closes the dialog and leaves the user on the
                                // flow.
                                SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                                boolean isLocked = preferences.getBoolean("user_audit_locked", false);
                                if (!isLocked) {
                                    finishWithResult();
                                }
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Each call adds a new SmsAuthErrorDialogFragment under the tag, so repeated calls stack
     * dialogs; the title may be null, and the texts travel as "title", "message" and "action"
     * arguments.
     */
    public final void showErrorDialog(String title, String description, String buttonText, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment dialog = new SmsAuthErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", description);
        args.putString("action", buttonText);
        dialog.setArguments(args);

        transaction.add(dialog, tag);
        transaction.commit();
    }

    public final void showOtherErrorDialog() {
        showErrorDialog(
                null,
                getString(R.string.sms_auth_error_api_other_errors),
                getString(R.string.sms_auth_option_ok),
                "ErrorDefaultDialog");
    }

    public final void showAuthOffDialog() {
        new AlertDialog.Builder(this, R.style.SMSAuthTheme_Dialog_Alert)
                .setTitle(null)
                .setMessage(R.string.sms_auth_error_authentication_off_message)
                .setPositiveButton(
                        R.string.sms_auth_option_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the server-down dialog, this always finishes the
                                // activity, with no lock check.
                                finishWithResult();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Hides the progress overlay and the error container, then shows every main content view
     * again.
     */
    public final void showContent() {
        ProgressOverlay.setProgressVisible(this, false);
        errorContainer.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        pageTitle.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    public final void hideKeyboard() {
        InputMethodManager in = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Does nothing when no view has focus or the service is unavailable.
        if (getCurrentFocus() != null && in != null) {
            in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final void setLoading(boolean refreshing) {
        if (refreshing) {
            // The final true makes the dialog indeterminate.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.sms_auth_loading), true);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final void openContactPage() {
        // ACTION_VIEW lets whatever app handles the contact URL open it.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(SmsAuthServices.getContactUrl())));
    }

    @Override
    public final void openFaqPage() {
        Context context = (SmsAuthActivity) presenter.view;
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(SmsAuthServices.getFaqUrl())));
    }

    public final void showPhoneInput() {
        showContent();
        // The fragment's text field is cleared only when it is non-null, then tab 0 is reset and
        // the pager jumps to the phone page.
        TextView editText = ((SmsAuthPhoneInputFragment) pagerAdapter.pages[0]).ezText;
        if (editText != null) {
            editText.setText("");
        }
        tabLayout.tabs.get(0).reset();
        viewPager.setCurrentItem(0);
    }

    public final void showPinInput() {
        showContent();
        // Same steps as showPhoneInput, applied to the PIN fragment, tab 1 and page 1.
        TextView editText = ((SmsAuthPinInputFragment) pagerAdapter.pages[1]).ezText;
        if (editText != null) {
            editText.setText("");
        }
        tabLayout.tabs.get(1).reset();
        viewPager.setCurrentItem(1);
    }

    public final void showCompletion() {
        hideKeyboard();
        showContent();
        // The close button is hidden on the completion page; back still ends the activity there
        // through onBackPressed.
        closeButton.setVisibility(View.INVISIBLE);
        tabLayout.tabs.get(2).reset();
        viewPager.setCurrentItem(2);
        // Completion is broadcast as soon as the page opens, before the user leaves.
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
    }

    public final void finishWithResult() {
        // The overlay is hidden before the broadcast and result so nothing stays on screen while
        // finishing.
        ProgressOverlay.setProgressVisible(this, false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Matches onBackPressed for pages 0 and 1, but on the completion page it does nothing, whereas
     * back finishes the activity.
     */
    public void clickClose(View view) {
        switch (viewPager.getCurrentItem()) {
            case 0:
                presenter.navigate(2);
                break;

            case 1:
                presenter.navigate(3);
                break;

            default:
                break;
        }
    }
}
