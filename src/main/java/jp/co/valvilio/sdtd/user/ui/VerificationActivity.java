/*
 * Asks a logged-in user to confirm their identity. The loggedIn and userId preferences decide
 * whether the screen runs and which account it checks. onCreate builds the layout, shows the help,
 * reset and policy links only when the Intent carries their target Intents, and starts a
 * UserIdLookupTask. A system UI result with RESULT_OK sets loginPending, and onResumeFragments
 * then calls AuthManager's authenticate. Success records analytics, clears the session and
 * finishes with RESULT_OK. onDestroy cancels the lookup task and resets the auth service.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import bi.Tracker;

import auth.AuthManager;
import auth.SessionStore;

import jp.belvevio.edyapp.R;

import l9.VerificationCallback;

import app.analytics.params.Analytics;

import o9.IntentHelper;
import o9.UserIdResultHandler;

import credentials.UserIdLookupTask;

public class VerificationActivity extends BaseActivity
        implements View.OnClickListener,
                CompoundButton.OnCheckedChangeListener,
                VerificationCallback {
  /**
   * Equals Activity.RESULT_FIRST_USER (1), so callers can tell a no-session exit apart from
   * RESULT_OK (-1) and RESULT_CANCELED (0).
   */
  public static final int RESULT_NONE = Activity.RESULT_FIRST_USER;
  private static final int REQUEST_FOR_SYSTEM_UI = 1;
  public UserIdLookupTask userIdTask;
  public View scrollView;
  public TextView nameView;
  public EditText passwordField;
  public CheckBox showPasswordBox;

  public String userId;

  /**
   * Set in onActivityResult and consumed in onResumeFragments, which runs after it when the
   * activity resumes. Authentication therefore starts once the activity is active again.
   */
  public boolean loginPending;

  /**
   * Any result object counts as success. Its value is ignored.
   */
  @Override
  public final void onResult(Object result) {
    onVerificationSucceeded();
  }

  @Override
  public final void onVerificationSucceeded() {
    Analytics.record(this, "password");
    clearSession();
    setResult(Activity.RESULT_OK);
    finish();
  }

  public final void startAuthentication() {
    // Does nothing while userId is null or the auth service is not ready.
    if (userId != null && AuthManager.instance.getService().isReady()) {
      // Start authentication
      AuthManager.instance.getService().authenticate(this, userId, getIntent().getExtras(), this);
    }
  }

  public final void toggleSoftInput(boolean show) {
    InputMethodManager imm =
            (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

    // Without an InputMethodManager neither request is made.
    if (imm == null) {
      return;
    }

    if (show) {
      passwordField.requestFocus();
      imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
    } else {
      imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code is passed to BaseActivity unchanged.
    if (requestCode == REQUEST_FOR_SYSTEM_UI) {
      if (resultCode == Activity.RESULT_OK) {
        loginPending = true;
      } else {
        // Show iME keyboard
        toggleSoftInput(true);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (buttonView.getId() == R.id.user__show_password) {
      // A null transformation shows the password as plain text. A new PasswordTransformationMethod
      // masks it again.
      passwordField.setTransformationMethod(
          isChecked ?
              null : new PasswordTransformationMethod());
      // place cursor at the end of text
      passwordField.setSelection(passwordField.getText().length());
    }
  }

  @Override
  public void onClick(View v) {
    // Stays null for the confirm button, so only the three link buttons launch an Intent.
    Intent i = null;
    if (v.getId() == R.id.user__confirm) {
      // Uncheck show password box
      showPasswordBox.setChecked(false);

      // The box is unchecked first, so the password is masked again when it is submitted.
      submitPassword(userId, passwordField.getText().toString());
    } else if (v.getId() == R.id.user__forgot_userid_password) {
      // Reset
      i = getIntent().getParcelableExtra("passwordResetIntent");
    } else if (v.getId() == R.id.user__help) {
      i = getIntent().getParcelableExtra("helpIntent");
    } else if (v.getId() == R.id.user__privacy_policy) {
      i = getIntent().getParcelableExtra("ppIntent");
    }

    if (i != null) {
      IntentHelper.start(this, i);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Read from the SessionStore preferences with a default of false, so a store without the key
    // is treated as logged out.
    final boolean loggedIn =
        ((SessionStore) AuthManager.instance.getConfig().deviceStore).preferences.getBoolean("loggedIn", false);
    if (!loggedIn) {
      setResult(RESULT_NONE);
      finish();
    }

    ViewStub stub = (ViewStub) findViewById(R.id.user__main_view_stub);
    stub.setLayoutResource(R.layout.user__verification_main_view);
    stub.inflate();

    Tracker.logEvent(this, "_rem_user_verification_start", null);

    Button confirmButton = (Button) findViewById(R.id.user__confirm);
    TextView messageView = (TextView) findViewById(R.id.user__message);
    TextView forgotLink = (TextView) findViewById(R.id.user__forgot_userid_password);
    TextView ppLink = (TextView) findViewById(R.id.user__privacy_policy);
    TextView helpLink = (TextView) findViewById(R.id.user__help);

    confirmButton.setOnClickListener(this);

    // Set customized message
    String message = getIntent().getStringExtra("message");
    messageView.setText(message);

    // Show "forgot password?" link
    forgotLink.setOnClickListener(this);
    forgotLink.setVisibility(getIntent().hasExtra("passwordResetIntent") ? View.VISIBLE : View.GONE);

    ppLink.setOnClickListener(this);
    ppLink.setVisibility(getIntent().hasExtra("ppIntent") ? View.VISIBLE : View.GONE);

    helpLink.setOnClickListener(this);
    helpLink.setVisibility(getIntent().hasExtra("helpIntent") ? View.VISIBLE : View.GONE);

    scrollView = findViewById(R.id.user__scroll_view);
    nameView = (TextView) findViewById(R.id.user__name);
    passwordField = (EditText) findViewById(R.id.user__password);
    showPasswordBox = (CheckBox) findViewById(R.id.user__show_password);
    showPasswordBox.setOnCheckedChangeListener(this);

    progressBar = findViewById(R.id.progress_bar);

    // May be null. In that case no lookup runs and startAuthentication never calls the service.
    userId = ((SessionStore) AuthManager.instance.getConfig().deviceStore).preferences.getString("userId", null);

    scrollView.setVisibility(View.GONE);

    // Skipped on recreation, so a restored activity keeps its keyboard state. On first launch the
    // keyboard opens only when fingerprint authentication is not both ready and enabled by the
    // extra.
    if (savedInstanceState == null) {
      // Keep the keyboard hidden when fingerprint authentication is available and enabled
      boolean fpCheck = AuthManager.instance.getService().isReady() && getIntent().getBooleanExtra("fingerprintEnabled", false);
      toggleSoftInput(!fpCheck);
    }

    if (userId != null) {
      // Request user ID
      showProgress();
      UserIdLookupTask task = new UserIdLookupTask(
          userId,
          new UserIdResultHandler(this));
      // Uses the thread-pool executor, so the lookup does not queue behind other AsyncTasks on the
      // default serial executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      userIdTask = task;
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // Cancels with interruption and drops the reference so no result is delivered after
    // destruction.
    if (userIdTask != null) {
      userIdTask.cancel(true);
      userIdTask = null;
    }

    AuthManager.instance.getService().reset();
  }

  @Override
  public final void onResumeFragments() {
    super.onResumeFragments();
    if (loginPending) {
      // The flag is cleared first so that one RESULT_OK starts authentication only once.
      loginPending = false;
      startAuthentication();
      toggleSoftInput(false);
    }
  }

  @Override
  public final void onError(Exception e) {
    super.onError(e);
    // Records "failed" after BaseActivity has handled the error.
    Analytics.record(this, "failed");
  }
}
