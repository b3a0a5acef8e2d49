/*
 * Runs the single-sign-on login screen, looking for an existing account in this order: a device
 * account lookup, then a one-time SmartLock credential request, then the password login screen. A
 * found account fills the welcome view and a "login as" button with the user's name. The callbacks
 * hold weak references and feed their results back through onLookupResult, onCredentialReceived or
 * onError. The request flags, the credential, userId, nameInfo and the password-login flag are
 * saved in onSaveInstanceState and restored in onCreate. This stops a recreated activity from
 * starting another lookup while one is pending, resolved or covered by the password screen.
 */
package jp.co.valvilio.sdtd.user.ui;

import account.LoginException;
import account.UserRecord;

import app.analytics.params.Analytics;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import auth.AuthFailureException;
import auth.ResolvableException;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.valvilio.sdtd.user.member.NameInfo;
import jp.belvevio.edyapp.R;

import login.ActivityListener;
import login.ClientFactory;
import login.HelpListener;
import login.LoginListener;
import login.OtherAccountListener;

import network.ApiException;

import tasks.TaskSupport;
import tasks.UserLookupTask;

public class SsoLoginActivity extends BaseActivity {

    public static final int UNSET_CODE = 0;

    public GoogleApiClient googleApiClient;

    public AsyncTask<Void, Void, List<UserRecord>> lookupTask;
    public boolean smartLockAvailable;
    public boolean isSmartLockRequesting;
    public boolean isSmartLockResolving;
    public boolean isShowingPasswordLogin;
    public Credential smartLockCredential;
    public String userId;
    public NameInfo nameInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null client means SmartLock cannot be used. smartLockAvailable is not restored from
        // saved state, so each new instance computes it again.
        googleApiClient = ClientFactory.createClient(this, 99992);
        smartLockAvailable = (googleApiClient != null);
        // Keys read here must match those written in onSaveInstanceState, or the restored state is
        // lost silently.
        if (savedInstanceState != null) {
            isSmartLockRequesting = savedInstanceState.getBoolean("isSmartLockRequesting");
            isSmartLockResolving = savedInstanceState.getBoolean("isSmartLockResolving");
            smartLockCredential = savedInstanceState
                    .getParcelable("smartLockCredential");
            userId = savedInstanceState.getString("userId");
            nameInfo = savedInstanceState.getParcelable("userName");
            isShowingPasswordLogin = savedInstanceState.getBoolean("isShowingPasswordLoginActivity");
        }

        setTitle(R.string.user__login);
        ViewStub stub = (ViewStub) findViewById(R.id.user__main_view_stub);
        stub.setLayoutResource(R.layout.user__ssologin_main_view);
        stub.inflate();

        View otherAccountButton = findViewById(R.id.user__login_other_account);
        otherAccountButton.setOnClickListener(new OtherAccountListener(this, 0));

        View privacyPolicyButton = findViewById(R.id.user__privacy_policy);
        privacyPolicyButton.setOnClickListener(new ActivityListener(this, 1));
        if (!getIntent().hasExtra("ppIntent")) {
            privacyPolicyButton.setVisibility(View.GONE);
        }

        View helpButton = findViewById(R.id.user__help);
        helpButton.setOnClickListener(new HelpListener(this, 0));
        if (!getIntent().hasExtra("helpIntent")) {
            helpButton.setVisibility(View.GONE);
        }

        // The login button's text is replaced by updateWelcomeView once a name is known.
        findViewById(R.id.user__login).setOnClickListener(new LoginListener(this, 0));

        updateWelcomeView();

        // A lookup starts only when nothing is known or pending. For example, after a rotation
        // during SmartLock resolution, the result arrives through onActivityResult, and starting
        // another lookup here would compete with it.
        if (userId == null && !isSmartLockRequesting
                && !isSmartLockResolving && smartLockCredential == null
                && !isShowingPasswordLogin) {
            startCredentialLookup();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelLookup();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Request 1 is the password login screen opened by startPasswordLogin.
                isShowingPasswordLogin = false;
                // PasswordLoginActivity returns 100 from its own request 1; here that restarts the
                // account lookup. Any other code, including RESULT_OK, is passed to this
                // activity's caller.
                if (resultCode == 100) {
                    startCredentialLookup();
                } else {
                    hideProgress();
                    setResult(resultCode);
                    finish();
                }
                break;
            case 2:
                // Request 2 is the SmartLock resolution started by CredentialRequestCallback. A
                // cancelled or failed resolution hands null onward, which opens the password login
                // screen.
                isSmartLockRequesting = false;
                isSmartLockResolving = false;
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    onCredentialReceived(credential);
                } else {
                    onCredentialReceived(null);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The credential and name are saved as Parcelables, so a restored instance can show the
        // welcome view without asking SmartLock again.
        outState.putBoolean("isSmartLockRequesting", isSmartLockRequesting);
        outState.putBoolean("isSmartLockResolving", isSmartLockResolving);
        outState.putParcelable("smartLockCredential", smartLockCredential);
        outState.putString("userId", userId);
        outState.putParcelable("userName", nameInfo);
        outState.putBoolean("isShowingPasswordLoginActivity", isShowingPasswordLogin);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs updateWelcomeView again so the login button's text is re-measured against the
        // button's new width after the layout changes.
        updateWelcomeView();
    }

    @Override
    public final void onError(Exception e) {
        hideProgress();
        // These three login failures fall back to the password screen, with the current userId, if
        // any, as a prefilled hint. Every other exception is left to BaseActivity.
        if (e instanceof ApiException
                || e instanceof LoginException
                || e instanceof AuthFailureException) {
            startPasswordLogin(userId, true /* switch with animation */);
        } else {
            super.onError(e);
        }
    }

    /**
     * Cancels the running account lookup, if any, and hides the progress.
     */
    public final void cancelLookup() {
        // cancel(true) interrupts a running lookup. Progress is hidden even when there was no
        // task, so callers can rely on the spinner being gone.
        if (lookupTask != null) {
            lookupTask.cancel(true);
            lookupTask = null;
        }
        hideProgress();
    }

    /**
     * Starts the PasswordLoginActivity.
     *
     * @param withUserId    the provided user ID, if any. If not null, there will
     *                      be a user hint on the login screen.
     * @param withAnimation whether to use the default transition instead of none
     */
    public final void startPasswordLogin(String withUserId, boolean withAnimation) {
        Intent ssoIntent = getIntent();
        Intent helpIntent = (Intent) ssoIntent.getParcelableExtra("helpIntent");
        Intent ppIntent = (Intent) ssoIntent.getParcelableExtra("ppIntent");

        // Default links are built from string resources. The caller's privacy policy and help
        // intents take priority over them, but the password reset link always uses its default.
        Intent defaultPpIntent = ClientFactory.urlIntent(this.getText(R.string.user__privacy_policy_default_url));
        Intent defaultHelpIntent = ClientFactory.urlIntent(this.getText(R.string.user__help_default_url));
        Intent defaultPasswordResetIntent = ClientFactory.urlIntent(this.getText(R.string.user__forgot_password_default_url));

        ppIntent = (ppIntent == null) ? defaultPpIntent : ppIntent;
        helpIntent = (helpIntent == null) ? defaultHelpIntent : helpIntent;
        withUserId = (withUserId == null) ? null
                : withUserId;

        Intent passwordLoginIntent = new Intent(this, PasswordLoginActivity.class);

        // A non-null but empty hint is still put as the "userId" extra. PasswordLoginActivity
        // ignores empty values, so no user ID is prefilled.
        if (withUserId != null) {
            passwordLoginIntent.putExtra("userId", withUserId);
        }

        // forward the pass-through intents of the current login Activity onto the next one

        if (defaultPasswordResetIntent != null) {
            passwordLoginIntent.putExtra("passwordResetIntent", defaultPasswordResetIntent);
        }

        passwordLoginIntent.putExtra("registrationIntent", ClientFactory.urlIntent(
                this.getText(R.string.user__register_default_url)));

        if (ppIntent != null) {
            passwordLoginIntent.putExtra("ppIntent", ppIntent);
        }

        if (helpIntent != null) {
            passwordLoginIntent.putExtra("helpIntent", helpIntent);
        }

        // Use the caller's password login Intent, if there is one, with the extras above merged in
        Intent authenticator = (Intent) ssoIntent.getParcelableExtra("passwordInputLoginIntent");
        Bundle passwordLoginIntentExtras = passwordLoginIntent.getExtras();

        // When the caller supplied its own password login intent, the extras built above are
        // merged into it. The caller's own extras are applied last, so they win on duplicate keys.
        // That intent is then launched instead of PasswordLoginActivity.
        if (authenticator != null) {
            if (passwordLoginIntentExtras != null) {
                Bundle extras = authenticator.getExtras();
                if (extras != null) {
                    passwordLoginIntentExtras.putAll(extras);
                }
                authenticator.putExtras(passwordLoginIntentExtras);
            }
            passwordLoginIntent = authenticator;
        }

        // makeCustomAnimation with resource IDs 0 and 0 gives no enter or exit animation;
        // makeBasic keeps the system's default transition.
        Bundle bundledCallerOptions = withAnimation
                ? ActivityOptions.makeBasic().toBundle()
                : ActivityOptions.makeCustomAnimation(getApplicationContext(), 0, 0).toBundle();

        startActivityForResult(
                passwordLoginIntent,
                1,
                bundledCallerOptions);

        // Prevent another lookup from being started when this activity is recreated.
        isShowingPasswordLogin = true;
    }

    /**
     * Starts an AsyncTask for looking up a stored user ID in the device.
     */
    public final void startCredentialLookup() {
        // Cancelling first keeps at most one lookup task running. cancelLookup hides the progress
        // bar, so showProgress must come after it.
        cancelLookup();
        showProgress();
        LookupCallback lookupCallback = new LookupCallback(this);
        lookupTask = new UserLookupTask(lookupCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * <p>Result callback for SmartLock credential resolution.</p>
     */
    public static final class CredentialRequestCallback implements ResultCallback {

        // Weak reference to the parent activity so that this object
        // can't cause a memory leak.
        public final WeakReference<SsoLoginActivity> activityRef;

        public CredentialRequestCallback(SsoLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onResult(Result result) {
            CredentialRequestResult credentialResult =
                    (CredentialRequestResult) result;
            SsoLoginActivity activity = activityRef.get();
            // The activity has been collected, so the result is dropped.
            if (activity == null) {
                return;
            }

            Status status = credentialResult.getStatus();
            if (status.isSuccess()) {
                Credential credential = credentialResult.getCredential();
                activity.onCredentialReceived(credential);
            } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED
                    && status.hasResolution()) {
                try {

                    // The chooser's result comes back through onActivityResult request 2. The
                    // resolving flag is set only after the call, so a thrown SendIntentException
                    // leaves it false.
                    status.startResolutionForResult(activity, 2);
                    activity.isSmartLockResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    activity.onCredentialReceived(null);
                }
            } else {
                activity.onCredentialReceived(null);
            }
        }
    }

    /**
     * <p>Handles a SmartLock credential. With a credential, the welcome view
     * is shown for its account; without one, the password login screen is
     * opened.</p>
     */
    public final void onCredentialReceived(Credential credential) {
        // Both flags are cleared and the credential is stored, including null, so a recreated
        // instance neither repeats the request nor waits for it.
        hideProgress();
        isSmartLockRequesting = false;
        isSmartLockResolving = false;
        smartLockCredential = credential;
        if (credential != null) {
            userId = credential.getId();
            // The name is chosen in this order: given plus family name when both exist, else the
            // full name, else the user ID alone. For example, a credential with only getName()
            // "Taro" gives NameInfo("Taro", null).
            if (credential.getGivenName() != null && credential.getFamilyName() != null) {
                nameInfo = new NameInfo(credential.getGivenName(), credential.getFamilyName());
            } else if (credential.getName() != null) {
                nameInfo = new NameInfo(credential.getName(), null);
            } else {
                nameInfo = new NameInfo(userId, null);
            }
            updateWelcomeView();
            Map<String, String> properties = new HashMap<>();
            properties.put("source", "smart-lock");
            Analytics.track(this, "_rem_sso_credential_found", properties);
        } else {
            // An empty hint means no prefilled user ID on the password screen, and the false
            // argument gives no transition animation.
            startPasswordLogin("", false);
        }
    }

    /**
     * Update the welcome view with the user's name if available.
     */
    public final void updateWelcomeView() {
        if (nameInfo != null) {

            // The same display name fills the welcome text, the other-account label and the login
            // button.
            final String displayName = nameInfo.displayName(this, userId);
            Spanned herFirstNameIsToYouHer = Html.fromHtml(getString(R.string.user__welcome_user, displayName));
            ((TextView) findViewById(R.id.user__welcome)).setText(herFirstNameIsToYouHer);

            String herFirstNameIs = getString(R.string.user__login_other_account_label, displayName);
            ((TextView) findViewById(R.id.user__login_other_account_label)).setText(herFirstNameIs);

            String toYouHerLongFirstName = getString(R.string.user__login_as, displayName);
            ((TextView) findViewById(R.id.user__login)).setText(toYouHerLongFirstName);

            // cut off long name in login button
            final Button loginButton = (Button) findViewById(R.id.user__login);
            // Text can only be measured against the button after layout has given it a width. The
            // listener removes itself on its first call, so each updateWelcomeView call trims at
            // most once.
            ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewTreeObserver viewTreeObserver = loginButton.getViewTreeObserver();
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                            Paint paint = loginButton.getPaint();
                            float loginAs = paint.measureText(loginButton.getText().toString());
                            // Usable width is the button width minus its left and right padding.
                            float maxWidth = loginButton.getWidth() - loginButton.getPaddingLeft() - loginButton.getPaddingRight();
                            // The first measurement uses the untrimmed text with no ellipsis;
                            // trimming starts only when that text does not fit.
                            if (loginAs >= maxWidth) {
                                String ellipsisName = displayName;
                                int tailIndex = ellipsisName.length();
                                // Each pass drops the last character of the name and measures the
                                // whole "login as" string with "…" appended, until it fits or the
                                // name is empty. For example, a name "Alexander" that is too wide
                                // is tried as "Alexande…", then "Alexand…", and so on.
                                while (loginAs >= maxWidth && tailIndex != 0) {
                                    ellipsisName = ellipsisName.substring(0, --tailIndex);
                                    loginAs = paint.measureText(getString(R.string.user__login_as, ellipsisName + '…'));
                                }
                                loginButton.setText(getString(R.string.user__login_as, ellipsisName + '…'));
                            }
                        }
                    };
            loginButton.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        }
        // The main view stays hidden until a name is known, and is hidden again when
        // onLookupResult clears nameInfo.
        findViewById(R.id.user__main_view).setVisibility(nameInfo == null ? View.GONE : View.VISIBLE);
    }

    /**
     * <p>Result callback of the {@link UserLookupTask} for the device
     * account lookup.</p>
     */
    public static final class LookupCallback implements TaskSupport.Callback<List<UserRecord>> {

        // Weak reference to the parent activity so that this object
        // can't cause a memory leak.
        public final WeakReference<SsoLoginActivity> activityRef;

        public LookupCallback(SsoLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onSuccess(List<UserRecord> records) {
            SsoLoginActivity activity = activityRef.get();
            if (activity != null) {
                // The task has already finished; this clears the lookupTask reference and hides
                // progress before the result is handled.
                activity.cancelLookup();
                // With no userId yet, the first record is taken; otherwise the first record whose
                // userId matches. For example, userId "a" with records [b, a] picks a. An empty
                // list or no match gives null.
                if (!records.isEmpty()) {
                    for (UserRecord record : records) {
                        if (TextUtils.isEmpty(activity.userId) || record.userId.equals(activity.userId)) {
                            activity.onLookupResult(record);
                            return;
                        }
                    }
                }
                activity.onLookupResult(null);
            }
        }

        /**
         * <p>Failure of the device account lookup. Resolvable errors are
         * handed to {@link TaskSupport}; otherwise the password login screen
         * is opened.</p>
         */
        @Override
        public final void onFailure(Exception exception) {
            SsoLoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.cancelLookup();
                // Resolvable failures go to TaskSupport.handle with the current state unchanged;
                // every other failure opens the password screen with no hint.
                if (exception instanceof ResolvableException) {
                    TaskSupport.handle(activity, exception);
                } else {
                    activity.startPasswordLogin("", false);
                }
            }
        }
    }

    /**
     * <p>Handles the result of the device account lookup.</p>
     *
     * @param record - the found UserRecord object matching the user ID, if any
     */
    public final void onLookupResult(UserRecord record) {

        // No matching account on the device: request a SmartLock credential
        // if available, otherwise open the password login screen.
        if (record == null) {
            // Clearing the name means the welcome view is hidden if it is updated.
            userId = null;
            nameInfo = null;
            if (smartLockAvailable) {
                // The flag is cleared before requesting, so each activity instance makes at most
                // one SmartLock request.
                smartLockAvailable = false;
                CredentialRequest request = new CredentialRequest.Builder()
                        .setPasswordLoginSupported(true)
                        .build();

                showProgress();

                try {
                    // The callback is given 15 seconds, the timeout passed with it.
                    Auth.CredentialsApi.request(googleApiClient, request)
                            .setResultCallback(
                                    new CredentialRequestCallback(this),
                                    15, TimeUnit.SECONDS);
                    // Set only after request returns; if it throws, the catch block below falls
                    // back to password login with the flag still false.
                    isSmartLockRequesting = true;
                } catch (Exception e) {
                    hideProgress();
                    startPasswordLogin("", false);
                }
                // Returns without updating the welcome view; CredentialRequestCallback later calls
                // onCredentialReceived, which updates it or opens password login.
                return;
            } else {
                startPasswordLogin("", false);
            }
        } else {
            // The device source is logged under the same event name as the SmartLock path, which
            // uses source "smart-lock".
            final Map<String, String> properties = new HashMap<>();
            properties.put("source", "device");
            Analytics.track(this, "_rem_sso_credential_found", properties);
            userId = record.userId;
            nameInfo = NameInfo.fromRecord(record);
        }
        // Reached when a device record was found, which shows the welcome view, or when password
        // login was started without SmartLock, which hides the main view because nameInfo is null.
        updateWelcomeView();
    }
}
