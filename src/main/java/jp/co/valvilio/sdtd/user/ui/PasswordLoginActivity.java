/*
 * Collects a user ID and password and shows the password reset, privacy policy and help links only
 * when the launching intent carries the matching extra. Each button's listener is wrapped in a
 * ClickDelegate and receives this activity and, for most links, the launching intent. After a
 * successful login, onSuccess calls saveCredentialAndFinish. That method either starts a
 * background task that saves the userId and password fields as a credential, or finishes at once
 * with RESULT_OK. onDestroy cancels any save task still running, and onActivityResult maps the two
 * sub-requests to results for the caller.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import credentials.UserIdLookupTask;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;

import login.ActivityListener;
import login.ClickDelegate;
import login.ClientFactory;
import login.CredentialSaveCallback;
import login.HelpIntentListener;
import login.PrivacyPolicyIntentListener;
import login.RegisterListener;
import login.ShowPasswordListener;

public class PasswordLoginActivity extends BaseActivity {

    public static final int NO_RESULT_CODE = 0;

    public EditText userIdInput;
    public EditText passwordInput;
    public CheckBox showPasswordCheckBox;

    public GoogleApiClient googleApiClient;

    public UserIdLookupTask saveTask;
    public String userId;
    public String password;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client may be null; saveCredentialAndFinish checks this and skips saving credentials
        // when there is no client.
        googleApiClient = ClientFactory.createClient(this, 99991);

        Intent intent = getIntent();
        // Only the presence of these extras is checked here, to decide which links are visible;
        // the intent itself is handed to the listeners below.
        boolean hasPasswordResetIntent = intent.hasExtra("passwordResetIntent");
        boolean hasPrivacyPolicyIntent = intent.hasExtra("ppIntent");
        boolean hasHelpIntent = intent.hasExtra("helpIntent");

        setContentView(R.layout.user__base_activity);
        // progressBar belongs to BaseActivity and must be set before showProgress or hideProgress
        // run.
        progressBar = findViewById(R.id.progress_bar);

        ViewStub stub = (ViewStub) findViewById(R.id.user__main_view_stub);
        stub.setLayoutResource(R.layout.user__passwordlogin_main_view);
        stub.inflate();
        setTitle(R.string.user__login);

        Button loginButton = (Button) findViewById(R.id.user__login);
        Button registerButton = (Button) findViewById(R.id.user__register);
        TextView passwordResetButton = (TextView) findViewById(R.id.user__forgot_userid_password);
        TextView privacyPolicyButton = (TextView) findViewById(R.id.user__privacy_policy);
        TextView helpButton = (TextView) findViewById(R.id.user__help);

        // A link with no target intent is removed from the layout instead of being left as a dead
        // button.
        if (!hasPasswordResetIntent) {
            passwordResetButton.setVisibility(View.GONE);
        }

        if (!hasPrivacyPolicyIntent) {
            privacyPolicyButton.setVisibility(View.GONE);
        }

        if (!hasHelpIntent) {
            helpButton.setVisibility(View.GONE);
        }

        ActivityListener loginListener = new ActivityListener(this, 0);
        loginButton.setOnClickListener(new ClickDelegate(this, loginListener, 1));

        RegisterListener registerListener = new RegisterListener(this, intent, 0);
        registerButton.setOnClickListener(new ClickDelegate(this, registerListener, 1));

        ClickDelegate passwordResetListener = new ClickDelegate(this, intent, 0);
        passwordResetButton.setOnClickListener(new ClickDelegate(this, passwordResetListener, 1));

        PrivacyPolicyIntentListener privacyPolicyListener = new PrivacyPolicyIntentListener(this, intent);
        privacyPolicyButton.setOnClickListener(new ClickDelegate(this, privacyPolicyListener, 1));

        HelpIntentListener helpListener = new HelpIntentListener(this, intent);
        helpButton.setOnClickListener(new ClickDelegate(this, helpListener, 1));

        userIdInput = (EditText) findViewById(R.id.user__userid);
        passwordInput = (EditText) findViewById(R.id.user__password);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.user__show_password);
        showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordListener(this));

        // Prefilling happens only on first creation; on recreation the EditText restores its own
        // text from the saved state.
        if (savedInstanceState == null) {
            String userId = getIntent().getStringExtra("userId");
            // An empty user ID is treated like a missing one. SsoLoginActivity passes "" when it
            // has no hint, so the field stays blank.
            if (!TextUtils.isEmpty(userId)) {
                this.userId = userId;
                userIdInput.setText(userId);
                // With the user ID already filled in, focus jumps straight to the password field.
                passwordInput.requestFocus();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (saveTask != null) {
            // cancel(true) also interrupts the worker thread. Dropping the reference afterwards
            // leaves no task tied to the destroyed activity.
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 always returns result 100 to the caller, whatever resultCode was.
        // SsoLoginActivity reads 100 as a signal to run its account lookup again.
        switch (requestCode) {
            case 1:
                setResult(100);
                finish();
                break;
            // Request 2 is the credential-save resolution started by SaveResultCallback; the
            // activity finishes with RESULT_OK whether or not the user accepted the save.
            case 2:
                hideProgress();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onSuccess(Void aVoid) {
        saveCredentialAndFinish();
    }

    @Override
    public final void showProgress() {
        super.showProgress();
        // Moves focus to the progress bar while it is shown.
        progressBar.requestFocus();
    }

    @Override
    public final void saveCredentialAndFinish() {
        // With no client, saving is skipped and the login still ends successfully.
        if (googleApiClient != null) {
            Credential.Builder builder = new Credential.Builder(userId)
                    .setPassword(password);
            CredentialSaveCallback callback = new CredentialSaveCallback(this, builder);
            UserIdLookupTask task = new UserIdLookupTask(userId, callback);
            // The thread pool executor runs the task in parallel rather than queuing it behind
            // other AsyncTasks on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Kept so that onDestroy can cancel the task if the activity goes away first.
            saveTask = task;
        } else {
            hideProgress();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * <p>Result callback for saving credentials.</p>
     */
    public static final class SaveResultCallback implements ResultCallback {

        // Weak reference to the parent activity so that this object
        // can't cause a memory leak.
        public final WeakReference<PasswordLoginActivity> activityRef;

        public SaveResultCallback(PasswordLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onResult(Result result) {
            // The cast assumes the result delivered here is a Status.
            Status status = (Status) result;
            PasswordLoginActivity activity = activityRef.get();
            if (activity != null) {
                // Only a RESOLUTION_REQUIRED status that carries a resolution starts the save
                // prompt. The return leaves the activity open until onActivityResult handles
                // request 2.
                if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED
                        && status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, 2);
                        return;
                    } catch (IntentSender.SendIntentException e) {
                        // finish without saving
                    }
                }
                // Reached for any other status, or when the resolution intent could not be sent:
                // the login still counts as done and the activity finishes with RESULT_OK.
                activity.hideProgress();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
