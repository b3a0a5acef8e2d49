/*
 * Hosts a page given by the launching intent's data URL in a WebView, with a toolbar title taken
 * from extras, an animated progress strip and an error layout with a retry button. Navigation is
 * intercepted: for the authorize target a redirect finishes with RESULT_OK, and for other targets
 * a terms-completion link starts an SMS eligibility check answered through onResponse or onError.
 * A successful check registers a terms receiver and starts SmsAuthActivity with request code 12.
 * Its result in onActivityResult unregisters the receiver and either finishes with RESULT_OK or
 * allows another attempt. The agreeInProgress flag blocks repeated checks until one of these paths
 * clears it.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.charge.AppUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import core.PointCardManager;
import core.SdkState;

import base.BaseActivity;

import tracking.SdkAnalytics;

import java.net.HttpURLConnection;
import java.util.HashMap;

import jp.co.valvilio.pointpartner.sms_auth.SmsAuthActivity;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthDismissListener;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthManager;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthRequest;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthResponse;
import jp.belvevio.edyapp.R;

public class WebViewActivity extends BaseActivity implements SmsAuthRequest.Listener {

  public static final int defaultCode = 0;
  public WebView webView;
  public ProgressDialog progressDialog;
  /**
   * Set from the intent data string in onCreate; shouldOverrideUrlLoading compares it to the
   * authorize URL to choose which link rules apply.
   */
  public String targetUrl;
  public View progressView;
  /**
   * Set by onReceivedError and cleared by onProgressChanged once a later load passes 50 percent
   * while the error layout is hidden, so the WebView is not shown over a failed page.
   */
  public boolean hasLoadError;
  public View errorView;

  /**
   * Boolean to control the behaviour of opening links: Whether open them by the implicit Intent or
   * just load it in WebView
   */
  public boolean handleLinksExternally;
  /**
   * Set when the terms-completion link starts an eligibility check; while true, further taps on
   * that link are consumed without action. Cleared by a failed response, by onError, and by a
   * non-OK result from request 12.
   */
  public boolean agreeInProgress = false;

  /**
   * Creates a dialog that shows a spinning progress wheel. If a dialog is currently showing it will
   * be dismissed first.
   *
   * @param show boolean to show or hide the progress dialog.
   */
  public final void showProgress(boolean show) {
    // Dismissing first means showProgress(false) hides the current dialog and showProgress(true)
    // replaces it rather than stacking a second one; the field keeps the dismissed reference.
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    if (show) {
      this.progressDialog = ProgressDialog.show(this, null,
          this.getString(R.string.rpcsdk_loading), true);
    }
  }

  @Override
  public final void onBackPressed() {
    // Back walks the WebView's own history first and leaves the activity only when no earlier page
    // remains.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rpcsdk_activity_webview);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    final TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    getDelegate().setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
    }
    // Without extras the layout's default title stays; with extras but no title key, the point
    // card title string is used.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      toolbarTitle.setText(
          extras.getString("rpcsdk.intent.extra.TITLE",
              getString(R.string.rpcsdk_r_point_card_title)));
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The toolbar's up arrow closes the activity outright instead of navigating back in the
        // WebView history.
        finish();
      }
    });

    progressView = findViewById(R.id.rpcsdk_webview_progress);
    webView = (WebView) findViewById(R.id.web_view);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setJavaScriptEnabled(true);

    // Overview mode with a wide viewport fits pages laid out for a wider screen into the view
    // width.
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setScrollbarFadingEnabled(false);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public final void onProgressChanged(WebView view, int newProgress) {
        // At 100 percent the strip slides up by its own height after 200 ms and is set GONE only
        // when the animation ends; that GONE state is what the else branch tests before sliding it
        // back in.
        if (newProgress == 100) {
          progressView.animate().translationY(progressView.getHeight() * -1)
              .setStartDelay(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              progressView.setVisibility(View.GONE);
            }
          });
        } else {
          // Only a hidden strip is re-shown, so each intermediate progress update doesn't restart
          // the slide-in; the listener is cleared so the earlier end listener cannot hide it
          // again.
          if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.animate().translationY(0).setStartDelay(500).setListener(null);
          }
        }

        // After an error the WebView stays hidden until a reload, begun from the retry button that
        // hides the error layout, passes 50 percent; for example progress 40 leaves it hidden,
        // while 60 shows it and clears the flag.
        if (hasLoadError) {
          if (webView.getVisibility() == View.GONE && errorView.getVisibility() != View.VISIBLE) {
            if (newProgress > 50) {
              webView.setVisibility(View.VISIBLE);
              hasLoadError = false;
            }
          }
        } else {
          if (webView.getVisibility() == View.GONE) {
            webView.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public final void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        // The error layout replaces the WebView, and hasLoadError makes onProgressChanged keep the
        // WebView hidden during the next load.
        errorView.setVisibility(View.VISIBLE);
        hasLoadError = true;
        if (webView != null) {
          webView.setVisibility(View.GONE);
        }
      }

      @Override
      public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Uri uri = Uri.parse(url);
        // When the page was opened at the authorize URL, only the redirect prefix is intercepted;
        // every other link loads inside the WebView, and neither the terms link nor the
        // external-link rule applies.
        if ("https://auth.example/engine/authorize?response_type=code&service_id=YOUR_SERVICE_ID&client_id=YOUR_CLIENT_ID&redirect_uri=https://redirect.example/h3Dn2S"
            .equals(targetUrl)) {
          if (url.startsWith("https://redirect.example/h3Dn2S")) {
            // redirect reached: close the web view with an OK result
            setResult(Activity.RESULT_OK);
            finish();
            return true;
          }
        } else {
          // The terms-completion link is consumed by returning true, so the page never navigates
          // to it. Its query sets the mail magazine choice: a URL containing mail_maga=1 stores
          // true and sends eMag as true in the tracking event.
          if (url.startsWith("https://pointcard.example/sp/inc/app_sdk/tnc/comple")) {
            if (!agreeInProgress) {
              // Offline, no check starts and agreeInProgress stays false, so the user can tap
              // again after the alert.
              if (AppUtils.isOnline(WebViewActivity.this)) {
                agreeInProgress = true;
                showProgress(true);
                final boolean eMagAgreed = url.contains("mail_maga=1");
                SdkState.setMailMagazinePending(WebViewActivity.this, eMagAgreed);
                // This activity, which implements SmsAuthRequest.Listener, is passed in;
                // onResponse and onError each dismiss the progress dialog shown above.
                SmsAuthManager.INSTANCE.checkSmsAuth(WebViewActivity.this);

                // track the agree button click
                SdkAnalytics tracker = PointCardManager.instance.getTracker(WebViewActivity.this);
                HashMap<String, Object> params = new HashMap<>();
                params.put("pgn", "rpc_agree");
                params.put("target", "agree");
                params.put("eMag", eMagAgreed);
                tracker.eventTracker.sendEvent("_rpc_click", params);
              } else {
                final Activity activity = WebViewActivity.this;
                if (!activity.isFinishing()) {
                  new AlertDialog.Builder(activity, R.style.RPCSDKTheme_Dialog_Alert)
                      .setTitle(R.string.rpcsdk_internet_error_webView)
                      .setMessage(R.string.rpcsdk_internet_error_webview_message)
                      .setPositiveButton(android.R.string.ok, null)
                      .show();
                }
              }
            }
            return true;
          }
          // Any non-https link, or every link when HANDLE_LINKS_EXTERNALLY is set, goes to an
          // ACTION_VIEW intent. With the flag off, handing off a non-https link also closes this
          // activity; with it on, the activity stays open. If no app handles the intent, returning
          // false lets the WebView load the URL itself.
          if (handleLinksExternally || !"https".equals(uri.getScheme())) {
            try {
              startActivity(new Intent(Intent.ACTION_VIEW, uri));
              if (!handleLinksExternally) {
                finish();
              }
              return true;
            } catch (ActivityNotFoundException e) {
              return false;
            }
          }
        }
        return false;
      }

      @Override
      public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Resends form data without asking the user when a navigation would resubmit a POST.
        resend.sendToTarget();
      }
    });

    // Read before loadUrl, so the flag is in place for links followed from the first page.
    this.handleLinksExternally = getIntent()
        .getBooleanExtra("rpcsdk.intent.extra.HANDLE_LINKS_EXTERNALLY",
            false);
    // A launching intent without data leaves targetUrl null; the authorize comparison then fails
    // and the terms and external-link rules apply.
    this.targetUrl = getIntent().getDataString();
    HashMap<String, String> headers = new HashMap<>();
    headers.put("X-XSS-Protection", "1; mode=block");
    headers.put("X-Content-Type-Options", "nosniff");
    webView.loadUrl(this.targetUrl, headers);

    errorView =
        findViewById(R.id.layout_common_error);

    findViewById(R.id.base_refresh_now).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Retry does nothing while offline, leaving the error layout up. Online, it hides the
        // layout and reloads, and because hasLoadError is still set, onProgressChanged shows the
        // WebView only past 50 percent.
        if (AppUtils.isOnline(WebViewActivity.this)) {
          errorView.setVisibility(View.GONE);
          if (webView != null) {
            webView.clearView();
            webView.reload();
          }
        }
      }
    });
  }

  @Override
  public final void onResponse(SmsAuthResponse smsAuthResponse) {
    showProgress(false);

    // Only the exact status SUCCESS counts; a null response or null status goes to the generic
    // error alert.
    boolean checkEligibilitySuccess =
        smsAuthResponse != null && smsAuthResponse.getStatus() != null && "SUCCESS"
            .equals(smsAuthResponse.getStatus());
    if (checkEligibilitySuccess) {
      // Registered before SmsAuthActivity starts; onActivityResult for request 12 unregisters it
      // whatever the result code.
      PointCardManager.instance.registerTermsReceiver(new TermsAcceptedReceiver());

      // start the SMS auth flow; 12 is its request code
      Intent intent = new Intent(WebViewActivity.this, SmsAuthActivity.class);
      intent.putExtra("checkSmsAuthExtra", smsAuthResponse);
      startActivityForResult(intent, 12);
    } else {
      // Clearing the flag lets the user tap the agree link again after the alert.
      agreeInProgress = false;
      //stop the flow by showing an error message
      if (smsAuthResponse != null && smsAuthResponse.getStatus() != null) {
        final String status = smsAuthResponse.getStatus();
        switch (status) {
          // MAINTENANCE gets a titled alert; any other non-success status gets the generic
          // message.
          case "MAINTENANCE":
            final Activity activity = WebViewActivity.this;
            new AlertDialog.Builder(activity, R.style.SMSAuthTheme_Dialog_Alert)
                .setTitle(R.string.sms_auth_error_maintenance_title)
                .setMessage(R.string.sms_auth_error_maintenance_message)
                .setPositiveButton(R.string.sms_auth_option_ok, null)
                .show();
            break;
          default:
            AlertDialog.Builder builder1 = new AlertDialog.Builder(WebViewActivity.this, R.style.SMSAuthTheme_Dialog_Alert);
            builder1.setMessage(R.string.sms_auth_error_api_other_errors);
            builder1.setPositiveButton(R.string.sms_auth_option_ok, null);
            builder1.show();
            break;
        }
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this, R.style.SMSAuthTheme_Dialog_Alert);
        builder.setMessage(R.string.sms_auth_error_api_other_errors);
        builder.setPositiveButton(R.string.sms_auth_option_ok, null);
        builder.show();
      }
    }
  }

  @Override
  public final void onError(VolleyError volleyError) {
    showProgress(false);
    agreeInProgress = false;

    final NetworkResponse networkResponse = volleyError.networkResponse;
    // A 503 while the stored user_audit_locked flag is false (also the default when the key is
    // absent) unregisters the terms receiver and ends the activity with RESULT_OK, as the redirect
    // path does. The same 503 with the flag true reaches the server-down alert below instead.
    if (networkResponse != null && networkResponse.statusCode
        == HttpURLConnection.HTTP_UNAVAILABLE && !getSharedPreferences(getPackageName(),
        Context.MODE_PRIVATE).getBoolean("user_audit_locked", false)) {
      // service unavailable and user not audit locked: finish with an OK result
      PointCardManager.instance.unregisterTermsReceiver();
      setResult(RESULT_OK);
      finish();
    } else if (volleyError instanceof NoConnectionError) {
      //network down
      AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this, R.style.SMSAuthTheme_Dialog_Alert);
      builder.setMessage(R.string.sms_auth_error_network_down);
      builder.setPositiveButton(R.string.sms_auth_option_ok, null);
      builder.show();
    } else {
      // Default error case
      if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
          .getBoolean("user_audit_locked", false)) {
        // With user_audit_locked true, a 503 shows the server-down alert, whose OK button uses
        // SmsAuthDismissListener, and returns before the generic alert; every other error falls
        // through to it.
        if (networkResponse != null && networkResponse.statusCode
            == HttpURLConnection.HTTP_UNAVAILABLE) {
          // sms auth down
          final Activity activity = WebViewActivity.this;
          AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SMSAuthTheme_Dialog_Alert);
          builder.setTitle(null);
          builder.setMessage(R.string.sms_auth_error_server_down);
          builder.setPositiveButton(R.string.sms_auth_option_ok, new SmsAuthDismissListener());
          builder.show();
          return;
        }
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this, R.style.SMSAuthTheme_Dialog_Alert);
      builder.setMessage(R.string.sms_auth_error_api_other_errors);
      builder.setPositiveButton(R.string.sms_auth_option_ok, null);

      builder.show();
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 12 is the SmsAuthActivity started in onResponse. RESULT_OK is passed on to this
    // activity's caller, while any other code clears agreeInProgress so the terms link can be
    // tried again.
    if (requestCode == 12) {
      PointCardManager.instance.unregisterTermsReceiver();
      if (resultCode == RESULT_OK) {
        setResult(resultCode);
        finish();
      } else {
        agreeInProgress = false;
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Sets the accepted flag of the terms and conditions when a broadcast is received.
   */
  public static final class TermsAcceptedReceiver extends BroadcastReceiver {
    /**
     * Registered through registerTermsReceiver in onResponse. It writes with apply, so onReceive
     * returns without waiting for the preferences to reach disk.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
      final SharedPreferences preferences = context
          .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = preferences.edit();
      // The key gets the prefix from SdkState.getOwningPackage. It lives in the same package-named
      // preferences file that onError reads for user_audit_locked.
      editor.putBoolean(SdkState.getOwningPackage(context) + ".rpc.terms_conditions", true);
      editor.apply();
    }
  }
}
