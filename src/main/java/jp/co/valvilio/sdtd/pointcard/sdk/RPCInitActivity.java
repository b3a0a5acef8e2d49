/*
 * Runs the point-card start flow as a chain of steps: an optional user guide, an optional
 * user-info and registration check, the terms page until SdkState reports activation, a
 * mail-magazine request while one is pending, a barcode request when the barcode status is 0, and
 * then the barcode screen, whose result becomes this activity's result. Each network step stores
 * its request in pendingRequest under the tag "RPCInitActivity" so that onDestroy can cancel them
 * together. Opening a child screen clears pendingRequest. Completion is reported to
 * PointCardManager once, from finish or from onDestroy, guarded by finishNotified.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.ApiClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import core.BarcodeErrorListener;
import core.BarcodeResponseListener;
import core.RegistrationFailedDialogListener;
import core.PointCardManager;
import core.SdkState;

import jp.co.valvilio.pointpartner.barcode.api.model.MailMagazineResponse;
import jp.co.valvilio.pointpartner.barcode.api.model.UserInfo;
import jp.belvevio.edyapp.R;

public class RPCInitActivity extends AppCompatActivity {
	/**
	 * Request codes tell onActivityResult which step to resume; they only need to be distinct from
	 * one another.
	 */
	private static final int REQ_BARCODE_SCREEN = 1003;
	private static final int REQ_TERMS_AND_CONDITIONS = 1002;
	private static final int REQ_USER_GUIDE = 1004;
	private static final int REQ_REREGISTRATION = 1001;

	/**
	 * Holds the request in flight, or null while a child screen is open; onSaveInstanceState saves
	 * only whether it is non-null.
	 */
	public Request pendingRequest;
	/**
	 * Set after notifyFinished has been called, so that finish and onDestroy together report only
	 * once.
	 */
	public boolean finishNotified;
	/**
	 * Becomes true only when the barcode screen returns RESULT_OK; for every other exit
	 * notifyFinished receives false.
	 */
	public boolean resultOk;

	/**
	 * On a fresh start this picks the guide or the user-info check. A restored instance with no
	 * request in flight starts nothing, because the open child screen's result will resume the
	 * flow through onActivityResult.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpcsdk_activity_init);

		// The user guide is shown until it has been skipped or closed once.
		if (savedInstanceState == null) {
			// Both flags live in the app's private preferences file named after its package, with
			// keys prefixed by SdkState.getOwningPackage; UserGuideActivity.clickSkip writes the
			// guide key.
			SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			String userGuideKey = SdkState.getOwningPackage(this) +
					".rpc.user_guide_shown";
			if (!prefs.getBoolean(userGuideKey, false)) {
				startActivityForResult(new Intent(this, UserGuideActivity.class),
						REQ_USER_GUIDE);
			} else {
				checkUserInfoThenProceed();
			}
		} else if (savedInstanceState.getBoolean("rpc.request_in_flight", false)) {
			// A request cancelled by the previous instance's onDestroy has no child screen to
			// report back, so the flow is run again here.
			checkUserInfoThenProceed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("rpc.request_in_flight", pendingRequest != null);
	}

	public final void checkUserInfoThenProceed() {
		final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		String userInfoCheckedKey = SdkState.getOwningPackage(this) +
				".rpc.user_info_checked";
		boolean hasCheckedUserInfo = prefs.getBoolean(userInfoCheckedKey, false);
		// The network check is skipped once checkUserRegistration has stored the checked flag, or
		// when PointCardManager says no check is needed.
		if (hasCheckedUserInfo || !PointCardManager.instance.shouldCheckUserInfo()) {
			showTermsOrNext();
		} else {
			checkUserRegistration();
		}
	}

	public final void showTermsOrNext() {
		final boolean activated = SdkState.isActivated(this);
		if (!activated) {
			Intent intent = new Intent(this, WebViewActivity.class);
			// useProduction chooses which terms page is loaded; an OK result continues in
			// onActivityResult exactly as the activated branch below does.
			Uri termsUri = Uri.parse(PointCardManager.instance.useProduction() ?
					"https://pointcard.example/sp/css/script/campaign/data/RPPSDK/rpoint2.html" :
					"https://pointcard.example/sp/inc/app_sdk/tnc2/");
			intent.setData(termsUri);
			intent.putExtra("rpcsdk.intent.extra.HANDLE_LINKS_EXTERNALLY", true);
			// Cleared before the terms screen opens, so that a state save while it is showing does
			// not make a restored instance rerun the flow.
			pendingRequest = null;
			startActivityForResult(intent, REQ_TERMS_AND_CONDITIONS);
		} else {
			if (SdkState.isMailMagazinePending(this)) {
				fetchMailMagazine();
			} else {
				ensureBarcodeReady();
			}
		}
	}

	/**
	 * The success path and the error path both go on to ensureBarcodeReady, so a failed request
	 * never blocks the barcode; only success clears the pending flag, so a failure is requested
	 * again the next time through.
	 */
	public final void fetchMailMagazine() {
		pendingRequest = ApiClient.instance.createMailMagazineRequest(new Response.Listener() {
			@Override public void onResponse(Object response_) {
				MailMagazineResponse response = (MailMagazineResponse) response_;
				SdkState.setMailMagazinePending(RPCInitActivity.this, false);
				ensureBarcodeReady();
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				ensureBarcodeReady();
			}
		});
		pendingRequest.setTag("RPCInitActivity");
		PointCardManager.instance.addRequest(pendingRequest);
	}

	public final void ensureBarcodeReady() {
		// Any status other than 0 goes straight to the barcode screen. Status 0 sends a request
		// whose listeners receive this activity and carry the flow on from there.
		if (SdkState.getBarcodeStatus(this) != 0) {
			openBarcodeScreen();
		} else {
			pendingRequest = PointCardManager.instance.createBarcodeRequest(new BarcodeResponseListener(this),
					new BarcodeErrorListener(this));
			pendingRequest.setTag("RPCInitActivity");
			PointCardManager.instance.addRequest(pendingRequest);
		}
	}

	public final void openBarcodeScreen() {
		pendingRequest = null;
		startActivityForResult(new Intent(this, RPCBarcodeActivity.class),
				REQ_BARCODE_SCREEN);
	}

	@Override public final void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged "RPCInitActivity", which includes any request still stored
		// in pendingRequest.
		PointCardManager.instance.cancelRequests("RPCInitActivity");
		// Covers a finishing destroy in which finish() did not report; finishNotified keeps an
		// earlier report from being repeated.
		if (isFinishing() && !finishNotified) {
			PointCardManager.instance.notifyFinished(resultOk);
			finishNotified = true;
		}
	}

	@Override public final void finish() {
		if (!finishNotified) {
			PointCardManager.instance.notifyFinished(resultOk);
			finishNotified = true;
		}
		super.finish();
	}

	@Override public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode) {
			case REQ_USER_GUIDE: {
				if(resultCode == RESULT_OK) {
					checkUserInfoThenProceed();
				} else {
					finish();
				}
				break;
			}

			case REQ_TERMS_AND_CONDITIONS: {
				if (resultCode == RESULT_OK) {
					if (SdkState.isMailMagazinePending(this)) {
						fetchMailMagazine();
					} else {
						ensureBarcodeReady();
					}
				} else {
					finish();
				}
				break;
			}

			// Once the authorization web page returns OK, the user info is fetched again, so the
			// check loops until registration is complete or the user leaves.
			case REQ_REREGISTRATION:
			if (resultCode == RESULT_OK) {
				checkUserRegistration();
				break;
			} else {
				finish();
			}
			break;
			case REQ_BARCODE_SCREEN: {
				// Only the barcode screen's result code is passed on to the caller; its data
				// intent is not forwarded.
				setResult(resultCode);
				resultOk = resultCode == RESULT_OK;
				finish();
				break;
			}

			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	/**
	 * A complete registration stores the checked flag and moves on to showTermsOrNext. An
	 * incomplete one opens the authorization page in WebViewActivity under REQ_REREGISTRATION.
	 */
	public final void checkUserRegistration() {
		pendingRequest = ApiClient.instance.createUserInfoRequest(new Response.Listener() {
			@Override public void onResponse(Object response_) {
				UserInfo response = (UserInfo) response_;
				if (response.isRegistrationComplete()) {
					Context context = RPCInitActivity.this;
					final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					String userInfoCheckedKey = SdkState.getOwningPackage(context) +
							".rpc.user_info_checked";
					editor.putBoolean(userInfoCheckedKey, true);
					editor.apply();
					showTermsOrNext();
				} else {
					Intent intent = new Intent(RPCInitActivity.this, WebViewActivity.class);
					Uri uri = Uri.parse("https://auth.example/engine/authorize"
							+ "?response_type=code"
							+ "&service_id=YOUR_SERVICE_ID"
							+ "&client_id=YOUR_CLIENT_ID"
							+ "&redirect_uri=https://redirect.example/h3Dn2S");
					intent.setData(uri);
					pendingRequest = null;
					startActivityForResult(intent, REQ_REREGISTRATION);
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				RPCInitActivity activity = RPCInitActivity.this;

				// After an error, an activated user still goes on to the barcode; otherwise a
				// dialog is shown, and RegistrationFailedDialogListener handles its dismissal.
				if(SdkState.isActivated(activity)) {
					ensureBarcodeReady();
				} else {
					new AlertDialog.Builder(activity, R.style.RPCSDKTheme_Dialog_Alert)
							.setTitle(activity.getString(R.string.rpcsdk_sabun_toroku_failed_title))
							.setMessage(activity.getString(R.string.rpcsdk_subun_toroku_failed_message))
							.setNegativeButton(R.string.rpcsdk_close, null)
							.setOnDismissListener(new RegistrationFailedDialogListener(activity))
							.show();
				}
			}
		});
		pendingRequest.setTag("RPCInitActivity");
		PointCardManager.instance.addRequest(pendingRequest);
	}
}
