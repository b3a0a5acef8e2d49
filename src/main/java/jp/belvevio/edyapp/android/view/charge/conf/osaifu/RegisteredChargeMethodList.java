/*
 * Lists a card's current charge method and the other methods it can switch to, then walks a chosen
 * method through account lookup and server requests to a completion screen. onCreate fills two
 * lists from the ChargeParams passed in the intent. Buttons on the lower list's rows call
 * selectChargeMethod, which may show a member-change dialog before openChargeMethodScreen branches
 * by ChargeSetting. For a bank account, an SSO lookup leads either to other screens or, once an
 * account is selected, to PasswordChargeApi.authenticate, BankChargeRequester.setChargeMethod and,
 * when useRpp is set, AutoChargeRequester.setAutoCharge. That chain ends in
 * startChargeConfigComplete. The steps share state through the single ChargeModel held by the
 * activity, which onSaveInstanceState keeps across recreation.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import ae.ChargeConfigModel;
import ae.ChargeModel;
import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.crash.ErrorReporter;
import app.edy.request.AutoChargeRequester;
import app.edy.request.BankChargeRequester;
import app.model2.BaseRecord;
import charge.state.ChargeMethodState;
import charge.state.ChargeRequest;
import charge.state.ChargeResult;
import edy.net.request.ApiAsyncTask;
import fc.PasswordChargeApi;
import jp.auth.sso.client.ui.account.SsoAccountHelper;
import jp.belvevio.edyapp.android.common.sso.SsoAccountCallback;
import jp.belvevio.edyapp.android.common.sso.SsoAccountInfo;
import kc.ChargeDialogHelper;
import params.DialogParams;
import payment.model.AccountInfo;
import payment.model.BankSettingStatus;
import payment.model.BankType;
import payment.model.ChargeSetting;
import payment.model.RegistrationResult;
import util.ClickGuard;
import params.ConfirmDialogParams;
import dialog.DialogHelper;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogCallback;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import jp.belvevio.edyapp.android.domain.action.EdyAccountPermissionAction;
import xb.ChargeTokenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean;

/**
 * Expects a ChargeModel.ChargeParams extra under TRANSITION_PARAMETER on first start; all nested
 * listeners and callbacks are static and reach the activity only through arguments or weak
 * references.
 */
public class RegisteredChargeMethodList extends AppCompatActivity {

	/**
	 * Button handler of a bank-account row; it holds the activity weakly, so a pending row
	 * listener does not keep a finished activity alive, and carries the account's paymentWayId and
	 * bankType into the flow.
	 */
	public static class BankAccountClickListener implements View.OnClickListener {
		public final WeakReference<RegisteredChargeMethodList> listRef;
		public final String paymentWayId;
		public final BankType bankType;
		public BankAccountClickListener(final RegisteredChargeMethodList activity, final String paymentWayId, final BankType bankType) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
			this.paymentWayId = paymentWayId;
			this.bankType = bankType;
		}

		@Override
		public void onClick(final View v) {
			try {
				// ClickGuard.lastClickTime is one static time shared by every row listener and the
				// new-account button, so a tap anywhere is ignored until AppUtils.isTimeElapsed
				// reports enough time since the last accepted tap.
				if (AppUtils.isTimeElapsed(ClickGuard.lastClickTime)) {
					ClickGuard.lastClickTime = System.currentTimeMillis();
					RegisteredChargeMethodList activity = listRef.get();
					if (activity == null || activity.isFinishing()) {
						return;
					}
					final ChargeModel chargeModel = activity.chargeModel;
					// Stored before selectChargeMethod because later bank steps read them from the
					// model: EdyOnlineAuthCallback sends paymentWayId, ChargeSetCallback checks
					// bankType and openRppPasswordInput passes bankType on.
					chargeModel.paymentWayId = paymentWayId;
					chargeModel.bankType = bankType;
					selectChargeMethod(activity, ChargeSetting.BANK_CHARGE);
				} else {
					final long currentTime = System.currentTimeMillis();
					// Handles a clock that moved backwards: with lastClickTime 10000 and now 9000
					// the guard is reset to 8500, so it measures from a past time instead of one
					// still in the future.
					if (currentTime < ClickGuard.lastClickTime) {
						ClickGuard.lastClickTime = currentTime - 500;
					}
				}
			} catch (final Throwable t) {
				// Any error in the click path is recorded with ErrorReporter and swallowed, so a
				// failing tap does not crash the screen.
				ErrorReporter.getInstance().recordException(t);
			}
		}
	}

	/**
	 * One row of either list; bank rows normally fill all fields, while credit-card and TSUNEKURE
	 * rows leave bankName, branchName, paymentWayId and bankType null and put the card number or
	 * member id in accountNumber.
	 */
	public static class ChargeMethodItem{
		public final String bankName;
		public final String branchName;
		public final String accountNumber;
		public final ChargeMethodType type;
		public final String paymentWayId;
		public final BankType bankType;

		public ChargeMethodItem(final String bankName, final String branchName, final String accountNumber, final String paymentWayId, final ChargeMethodType type, final BankType bankType) {
			this.bankName = bankName;
			this.branchName = branchName;
			this.accountNumber = accountNumber;
			this.paymentWayId = paymentWayId;
			this.type = type;
			this.bankType = bankType;
		}
	}
	/**
	 * Renders ChargeMethodItem rows; with hideButtons true (the current-method list) each row's
	 * button is hidden, with false (the selectable list) it is wired to the listener for the row's
	 * type.
	 */
	public class ChargeMethodAdapter extends ArrayAdapter<ChargeMethodItem> {
		public final RegisteredChargeMethodList activity;
		public final ArrayList<ChargeMethodItem> items;
		public final boolean hideButtons;

		public ChargeMethodAdapter(final RegisteredChargeMethodList activity, final ArrayList<ChargeMethodItem> items, final boolean hideButtons) {
			super(activity, R.layout.charge_setting_registered_charge_way_list_item, items);
			this.activity = activity;
			this.items = items;
			this.hideButtons = hideButtons;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View child = convertView;
			ChargeMethodViewHolder holder = null;
			// Views are looked up and cached in a ChargeMethodViewHolder tag only for a freshly
			// inflated row; a recycled convertView reuses its tag instead of calling findViewById
			// again.
			if (child == null) {
				LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				child = inflater.inflate(R.layout.charge_setting_registered_charge_way_list_item, parent, false);
				holder = new ChargeMethodViewHolder();
				holder.titleText = (TextView) child.findViewById(R.id.title1);
				holder.subtitleText = (TextView) child.findViewById(R.id.title2);
				holder.cardNumberText = (TextView) child.findViewById(R.id.card_number);
				holder.actionButton = (Button) child.findViewById(R.id.card_button);
				child.setTag(holder);
			} else {
				holder = (ChargeMethodViewHolder) child.getTag();
			}

			final ChargeMethodItem item = this.items.get(position);
			// item.type picks the row layout: bank rows show bank, branch and account number,
			// while credit-card and TSUNEKURE rows hide the title and show a fixed subtitle
			// string.
			switch (item.type) {
			case BANK_ACCOUNT:
				holder.titleText.setText(item.bankName);
				holder.subtitleText.setText(item.branchName);
				holder.cardNumberText.setText(item.accountNumber);
				if (!hideButtons) {
					// A new listener is set on each bind so the button carries this position's
					// paymentWayId and bankType, not those of the row the view was recycled from.
					final BankAccountClickListener ll = new BankAccountClickListener(this.activity, item.paymentWayId, item.bankType);
					holder.actionButton.setOnClickListener(ll);
				}
				else{
					holder.actionButton.setVisibility(View.GONE);
				}
				break;
			case CREDIT_CARD:
				holder.titleText.setVisibility(View.GONE);
				holder.subtitleText.setText(this.activity.getString(R.string.data_cCard_nameS));
				holder.cardNumberText.setText(item.accountNumber);
				if (!hideButtons) {
					final CreditCardClickListener ll = new CreditCardClickListener(this.activity);
					holder.actionButton.setOnClickListener(ll);
				}
				else{
					holder.actionButton.setVisibility(View.GONE);
				}
				break;
			case TSUNEKURE:
				holder.titleText.setVisibility(View.GONE);
				holder.subtitleText.setText(this.activity.getString(R.string.data_cCard_nameL));
				// The id label is followed by the member id passed through StringUtil.maskLast
				// with 4; the listener below still receives the id as given.
				holder.cardNumberText.setText(this.activity.getString(R.string.id) + StringUtil.maskLast(item.accountNumber, 4));
				if (!hideButtons) {
					final TsunekureClickListener ll = new TsunekureClickListener(this.activity, item.accountNumber);
					holder.actionButton.setOnClickListener(ll);
				}
				else{
					holder.actionButton.setVisibility(View.GONE);
				}
				break;
			}

			return child;
		}

	}
	public static class ChargeMethodViewHolder {
		public TextView titleText;
		public TextView subtitleText;
		public TextView cardNumberText;
		public Button actionButton;
	}

	/**
	 * チャージ方法の選択項目種別
	 */
	public enum ChargeMethodType {
		/** つねくるID */
		TSUNEKURE,
		/** 銀行口座 */
		BANK_ACCOUNT,
		/** クレジットカード */
		CREDIT_CARD
	}
	/**
	 * Callback of the auto-charge error dialogs; its result leads straight to
	 * startChargeConfigComplete, so the bank method set earlier still ends at the completion
	 * screen.
	 */
	public static class ChargeRetryDialogListener implements DialogCallback {
		public ChargeRetryDialogListener() {
		}

		@Override
		public void onDialogResult(final FragmentActivity activity, final DialogInterface dialog) {
			startChargeConfigComplete((RegisteredChargeMethodList) activity);
		}
	}
	/**
	 * Receives the result of AutoChargeRequester.setAutoCharge, sent by ChargeSetCallback after
	 * the bank method was set with useRpp on.
	 */
	public static class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
		public final WeakReference<RegisteredChargeMethodList> listRef;

		public AutoChargeSetCallback(final RegisteredChargeMethodList activity) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
		}
		@Override
		public void onFailure(final ApiResponse response, final Context context, final ApiRequest request) {
			// 結果処理
			final AutoChargeSetResultBean autoChargeSetresponse = (AutoChargeSetResultBean) response;
			final AutoChargeSetRequestBean autoChargeSetRequest = (AutoChargeSetRequestBean) request;

			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Auto charge is switched off in the local settings before any error is shown,
			// whichever way the error is then presented.
			AutoChargeSettings.setAutoChargeEnabled(context, false);
			// ERROR_DIALOG errors get the auto-charge error dialog, whose callback goes on to
			// completion; any other action is left to ErrorHandler.showErrorWithDialog.
			if (ErrorHandler.ErrorAction.ERROR_DIALOG == ErrorHandler.resolveErrorAction(autoChargeSetresponse)) {
				DialogHelper.dismiss(activity);
				final DialogParams p = new DialogParams();
				ChargeDialogHelper.setupAutoChargeErrorDialog(p, context, new ChargeRetryDialogListener());
				DialogLauncher.show(activity, p);
			} else {
				ErrorHandler.showErrorWithDialog(activity, autoChargeSetresponse, null, null);
			}
		}
		@Override
		public void onSuccess(final ApiResponse response, final Context context, final ApiRequest request) {
			// 結果処理
			final AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) response;
			final AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) request;

			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// Bank charge is recorded as the auto-charge type only after the server accepted the
			// setting.
			AutoChargeSettings.setChargeType(context, ChargeSetting.BANK_CHARGE);
			startChargeConfigComplete(activity);
		}
		@Override
		public void onStart(final Context context, final ApiRequest request, final ApiAsyncTask client) {
			final AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) request;
		}

	}
	/**
	 * In the bank flow this callback follows EdyOnlineAuthCallback. Its onSuccess carries the flow
	 * on, while onFailure only hands the response to ErrorHandler.
	 */
	public static class ChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
		public final WeakReference<RegisteredChargeMethodList> listRef;
		public ChargeSetCallback(final RegisteredChargeMethodList activity) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
		}
		@Override
		public void onFailure(final ApiResponse response, final Context context, final ApiRequest request) {
			// 結果処理
			final ChargeSetChargeMethodResultBean chargeSetResultBean = (ChargeSetChargeMethodResultBean) response;
			final ChargeSetChargeMethodRequestBean chargeSetRequestBean = (ChargeSetChargeMethodRequestBean) request;

			final RegisteredChargeMethodList activity = this.listRef.get();
			ErrorHandler.showError(activity, chargeSetResultBean, null, null);
		}

		@Override
		public void onSuccess(final ApiResponse response, final Context context, final ApiRequest request) {
			// 結果処理
			final ChargeSetChargeMethodResultBean bean = (ChargeSetChargeMethodResultBean) response;
			final ChargeSetChargeMethodRequestBean setMethodRequest = (ChargeSetChargeMethodRequestBean) request;

			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Closes the progress dialog shown by EdyOnlineAuthCallback.onStart before one of the
			// three endings below is chosen.
			DialogHelper.dismiss(activity);
			final ChargeModel chargeModel = activity.chargeModel;
			final boolean rppAvailable = chargeModel.params.useRpp;
			// With useRpp on, a RAKUTEN_FIRST_TIME bank type gets no auto charge: it is switched
			// off and the error dialog leads to completion; other types with useRpp request auto
			// charge, and without useRpp the flow completes at once.
			if (rppAvailable && chargeModel.bankType == BankType.RAKUTEN_FIRST_TIME) {
				DialogHelper.dismiss(activity);
				AutoChargeSettings.setAutoChargeEnabled(context, false);
				final DialogParams p = new DialogParams();
				ChargeDialogHelper.setupAutoChargeErrorDialog(p, context, new ChargeRetryDialogListener());
				DialogLauncher.show(activity, p);
			} else if (rppAvailable) {
				// Reuses edyNo and idm from the header of the request that just succeeded, the
				// threshold, amount and limit read through AppUtils, and the authToken stored by
				// EdyOnlineAuthCallback.
				AutoChargeRequester.setAutoCharge(	activity.getApplicationContext(),
						new AutoChargeSetCallback(activity),
						setMethodRequest.getHeader().getEdyNo(),
						setMethodRequest.getHeader().getIdm(),
						ChargeSetting.BANK_CHARGE,
						AppUtils.getAutoChargeThreshold(context),
						AppUtils.getAutoChargeAmount(context),
						AppUtils.getAutoChargeLimit(context),
						chargeModel.authToken,
						null,
						null,
						null
				);
			} else {
				DialogHelper.dismiss(activity);
				startChargeConfigComplete(activity);
			}
		}

		@Override
		public void onStart(final Context context, final ApiRequest request, final ApiAsyncTask client) {
			final ChargeSetChargeMethodRequestBean chargeSetRequestBean = (ChargeSetChargeMethodRequestBean) request;
		}
	}
	/**
	 * Receives PasswordChargeApi.authenticate results started in
	 * AuthResultListener.onAccountSelected; onStart shows the progress dialog that later steps
	 * dismiss.
	 */
	public static class EdyOnlineAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
		public final WeakReference<RegisteredChargeMethodList> listRef;
		public EdyOnlineAuthCallback(final RegisteredChargeMethodList activity) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
		}
		@Override
		public void onFailure(final ApiResponse response, final Context context, final ApiRequest request) {
			// 結果処理
			final EdyOnlineAuthResultBean edyOnlineAuthResponse = (EdyOnlineAuthResultBean) response;
			final EdyOnlineAuthRequestBean edyOnlineAuthRequest = (EdyOnlineAuthRequestBean) request;

			final RegisteredChargeMethodList activity = listRef.get();
			ErrorHandler.showError(activity, edyOnlineAuthResponse, null, null);
		}

		@Override
		public void onSuccess(final ApiResponse response, final Context context, final ApiRequest request) {
			// 結果処理
			final EdyOnlineAuthResultBean edyOnlineAuthResponse = (EdyOnlineAuthResultBean) response;
			final EdyOnlineAuthRequestBean edyOnlineAuthRequest = (EdyOnlineAuthRequestBean) request;

			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			final ChargeModel chargeModel = activity.chargeModel;
			if (chargeModel != null) {
				// The token is kept on the model so ChargeSetCallback can pass it to setAutoCharge
				// in the next step.
				chargeModel.authToken = edyOnlineAuthResponse.getAuthToken();
				final ChargeModel.ChargeParams parameter = chargeModel.params;
				// Sets bank charge for the account picked by BankAccountClickListener, using the
				// raCookie of the auth request that just succeeded.
				BankChargeRequester.setChargeMethod(	activity.getApplicationContext(),
						new ChargeSetCallback(activity),
						parameter.getEdyNo(),
						parameter.getIdm(),
						ChargeSetting.BANK_CHARGE,
						edyOnlineAuthRequest.getRaCookie(), // the member (chargeModel.rakutenId) by the ID token of the online auth above
						"",
						null,
						chargeModel.paymentWayId
				);
			}
		}

		@Override
		public void onStart(final Context context, final ApiRequest request, final ApiAsyncTask client) {
			final EdyOnlineAuthRequestBean edyOnlineAuthRequest = (EdyOnlineAuthRequestBean) request;
			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			final ConfirmDialogParams p = new ConfirmDialogParams();
			p.message = context.getString(R.string.common_progress_dialog_message);
			p.cancelable = true;
			// The second assignment is the one that holds, so the progress dialog cannot be
			// cancelled while the request runs.
			p.cancelable = false;
			DialogHelper.show(activity, p);
		}
	}
	/**
	 * Retry button of the dialog from AuthResultListener.onLookupFailed; prepareRetry runs before
	 * the new lookup, which reports to a fresh AuthResultListener.
	 */
	public static class RetryDialogListener implements DialogClickListener {
		@Override
		public void onClick(final FragmentActivity act, final DialogInterface dialog, final int which) {
			final RegisteredChargeMethodList activity = (RegisteredChargeMethodList) act;
			SsoAccountHelper.prepareRetry(activity);
			SsoAccountHelper.lookupAccount(activity, new AuthResultListener(activity));
		}
	}
	/**
	 * Handles SSO account lookup on the bank path; it is started from openChargeMethodScreen,
	 * RetryDialogListener and onRequestPermissionsResult, and each non-empty handler returns if
	 * the activity is gone or finishing.
	 */
	public static class AuthResultListener implements SsoAccountCallback {
		public final WeakReference<RegisteredChargeMethodList> listRef;
		public AuthResultListener(final RegisteredChargeMethodList activity) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
		}
		@Override
		public void onLookupStarted() {
		}
		@Override
		public void onAccountFound(final boolean success, final SsoAccountInfo result) {
			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			final ChargeModel chargeModel = activity.chargeModel;
			final ChargeModel.ChargeParams parameter = chargeModel.params;
			// Only the first entry of ridList is used, so the list must hold at least one id.
			chargeModel.authType = result.addr;
			chargeModel.rakutenId = result.ridList.get(0);
			chargeModel.authCode = result.key;
			// An account whose id differs from the id registered in bankChargeInfo falls back to
			// password input; a matching one goes to ChargeConfigRppRakutenIdSelect with the
			// account, key, payment way and bankType of this selection.
			if (!chargeModel.rakutenId.equals(parameter.bankChargeInfo.getRakutenId())) {
				activity.openRppPasswordInput();
			} else {
				final ChargeGetChargeMethodResultBean.BankChargeInfo bankInfo = activity.chargeModel.params.bankChargeInfo;
				final app.main.core.base.model.charge.config.settings.ChargeModel.ChargeParams transitionParameter = new app.main.core.base.model.charge.config.settings.ChargeModel.ChargeParams();
				BaseRecord.copyFrom(activity.chargeModel.params, transitionParameter);
				transitionParameter.username = activity.chargeModel.authType;
				transitionParameter.accountId = bankInfo.getRakutenId();
				transitionParameter.accountKey = activity.chargeModel.authCode;
				transitionParameter.option = activity.chargeModel.paymentWayId;
				transitionParameter.count = 0;
				transitionParameter.step = chargeModel.bankType;
				ChargeConfigRppRakutenIdSelect.launch(activity, transitionParameter, "SELECT");
			}
		}
		@Override
		public void onAccountSelected(final SsoAccountInfo result) {
			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			final ChargeModel chargeModel = activity.chargeModel;
			final ChargeModel.ChargeParams param = chargeModel.params;
			chargeModel.authType = result.addr;
			chargeModel.rakutenId = result.ridList.get(0);
			chargeModel.authCode = result.key;
			// Same id check as onAccountFound, but a match authenticates directly here and
			// continues in EdyOnlineAuthCallback.
			if (!chargeModel.rakutenId.equals(param.bankChargeInfo.getRakutenId())) {
				activity.openRppPasswordInput();
			} else {
				PasswordChargeApi.authenticate(	activity.getApplicationContext(),
						param.getEdyNo(),
						param.getIdm(),
						chargeModel.rakutenId,
						chargeModel.authCode,
						new EdyOnlineAuthCallback(activity)
				);
			}
		}
		@Override
		public void onPermissionRequired() {
			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			SsoAccountHelper.requestAccountPermission(activity);
		}
		@Override
		public void onLookupFailed() {
			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			SsoAccountHelper.showRetryDialog(activity, new RetryDialogListener(), null, false);
		}
		@Override
		public void onAccountUnavailable(final boolean success) {
			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// With no usable SSO account the bank path falls back to manual password entry, as
			// onNoAccount does.
			activity.openRppPasswordInput();
		}
		@Override
		public void onNoAccount() {
			final RegisteredChargeMethodList activity = listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.openRppPasswordInput();
		}
	}

	/**
	 * Shared state of the whole flow: built from the TRANSITION_PARAMETER extra on first start,
	 * restored from SAVED_KEY_MODEL after recreation, and written by the listeners and callbacks
	 * (paymentWayId, bankType, rakutenId, authType, authCode, authToken, selectedType).
	 */
	public ChargeModel chargeModel;

	/**
	 * The member-change dialog comes first only when useRpp is on and a stored member id exists
	 * that differs from chargeModel.rakutenId. Example: stored A with model B shows the dialog; an
	 * empty stored id, or one equal to the model id, opens the method at once.
	 */
	public static void selectChargeMethod(final RegisteredChargeMethodList activity, final ChargeSetting chargeType) {
		// チャージ方法選択許可
		final String rppId = ChargeTokenHelper.loadMemberId(activity.getApplicationContext());
		if (activity.chargeModel.params.useRpp && !StringUtil.isEmpty(rppId) && !rppId.equals(activity.chargeModel.rakutenId)) {
			ChargeMethodDialogListener listener = new ChargeMethodDialogListener(chargeType);

			final DialogParams p = new DialogParams();
			ChargeDialogHelper.setupMemberChangeDialog(p, activity);
			// The positive button continues to openChargeMethodScreen with the same charge type.
			p.positiveListener = listener;

			DialogLauncher.show(activity, p);
		} else {
			activity.openChargeMethodScreen(chargeType);
		}
	}
	/**
	 * Holds only the ChargeSetting; the activity is handed in with the click, so the listener
	 * keeps no reference to it.
	 */
	public static class ChargeMethodDialogListener implements DialogClickListener {
		public final ChargeSetting chargeMethodType;

		public ChargeMethodDialogListener(ChargeSetting type) {
			this.chargeMethodType = type;
		}

		@Override
		public void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
			RegisteredChargeMethodList targetActivity = (RegisteredChargeMethodList) activity;
			targetActivity.openChargeMethodScreen(chargeMethodType);
		}
	}

	public static class TsunekureClickListener implements View.OnClickListener {
		public final WeakReference<RegisteredChargeMethodList> listRef;
		public final String rakutenId;
		public TsunekureClickListener(final RegisteredChargeMethodList activity, final String rakutenId) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
			this.rakutenId = rakutenId;
		}

		@Override
		public void onClick(final View v) {
			try {
				if (AppUtils.isTimeElapsed(ClickGuard.lastClickTime)) {
					ClickGuard.lastClickTime = System.currentTimeMillis();
					RegisteredChargeMethodList activity = listRef.get();
					if (activity == null || activity.isFinishing()) {
						return;
					}
				// Set before selectChargeMethod, which compares this id with the stored member id,
				// and before EdyAccountPermissionAction, which receives it.
				activity.chargeModel.rakutenId = rakutenId;
					selectChargeMethod(activity, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
				} else {
					final long currentTime = System.currentTimeMillis();
					if (currentTime < ClickGuard.lastClickTime) {
						ClickGuard.lastClickTime = currentTime - 500;
					}
				}
			} catch (final Throwable t) {
				ErrorReporter.getInstance().recordException(t);
			}
		}
	}

	public static class CreditCardClickListener implements View.OnClickListener {
		public final WeakReference<RegisteredChargeMethodList> listRef;
		public CreditCardClickListener(final RegisteredChargeMethodList activity) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
		}

		@Override
		public void onClick(final View v) {
			try {
				if (AppUtils.isTimeElapsed(ClickGuard.lastClickTime)) {
					ClickGuard.lastClickTime = System.currentTimeMillis();
					RegisteredChargeMethodList activity = listRef.get();
					if (activity == null || activity.isFinishing()) {
						return;
					}
					// Credit-card rows need no row data; this path ends at the user-info password
					// screen.
					selectChargeMethod(activity, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE);
				} else {
					final long currentTime = System.currentTimeMillis();
					if (currentTime < ClickGuard.lastClickTime) {
						ClickGuard.lastClickTime = currentTime - 500;
					}
				}
			} catch (final Throwable t) {
				ErrorReporter.getInstance().recordException(t);
			}
		}
	}

	/**
	 * Opens SelectChargeMethod to register a new method, behind the same shared click guard as the
	 * row listeners.
	 */
	public static class NewAccountClickListener implements View.OnClickListener {
		public final WeakReference<RegisteredChargeMethodList> listRef;

		public NewAccountClickListener(final RegisteredChargeMethodList activity) {
			this.listRef = new WeakReference<RegisteredChargeMethodList>(activity);
		}

		@Override
		public void onClick(final View v) {
			try {
				if (AppUtils.isTimeElapsed(ClickGuard.lastClickTime)) {
					ClickGuard.lastClickTime = System.currentTimeMillis();
					startNewAccountActivity(this);
				} else {
					long currentTime = System.currentTimeMillis();
					if (currentTime < ClickGuard.lastClickTime) {
						ClickGuard.lastClickTime = currentTime - 500;
					}
				}
			} catch (Throwable t) {
				ErrorReporter.getInstance().recordException(t);
			}
		}

		/**
		 * Copies the list's ChargeParams into a ChargeMethodDetail and adds the current method
		 * type plus credit-card, uucCard and bank info; chargeKind is filled only when credit-card
		 * info exists.
		 */
		public static final void startNewAccountActivity(final NewAccountClickListener listener) {
			RegisteredChargeMethodList activity = listener.listRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			ChargeModel.ChargeParams parameter = activity.chargeModel.params;
			ChargeMethodState.ChargeMethodDetail transitionParameter = new ChargeMethodState.ChargeMethodDetail();
			BaseRecord.copyFrom(parameter, transitionParameter);
			// the charge information the list was opened with goes on to the choice of a new method
			transitionParameter.cardInfo = parameter.chargeMethodType;
			transitionParameter.creditCardChargeInfo = parameter.creditCardChargeInfo;
			transitionParameter.uucCardChargeInfo = parameter.uucCardChargeInfo;
			if (parameter.creditCardChargeInfo != null) {
				transitionParameter.chargeKind = parameter.creditCardChargeInfo.getConditionCode();
			}
			// count is 0 and doubles as the request code of startActivityForResult.
			transitionParameter.count = 0;
			transitionParameter.bankChargeInfo = parameter.bankChargeInfo;
			final Intent intent = new Intent(activity, SelectChargeMethod.class);
			intent.putExtra("TRANSITION_PARAMETER", transitionParameter);
			// Activity遷移
			activity.startActivityForResult(intent, transitionParameter.count);
		}

	}

	public final void openChargeMethodScreen(final ChargeSetting chargeType) {
		// selectedType is saved first because onRequestPermissionsResult reads it to resume the
		// right path after a permission prompt.
		chargeModel.selectedType = chargeType;
		switch (chargeType) {
		case BANK_CHARGE:
			// Bank path: SSO account lookup, continued in AuthResultListener.
			SsoAccountHelper.lookupAccount(this, new AuthResultListener(this));
			break;
		case RAKUTEN_CREDIT_CARD_CHARGE:
			// Hands over to EdyAccountPermissionAction with chargeModel.rakutenId, which
			// TsunekureClickListener sets just before.
			EdyAccountPermissionAction.request(this, chargeModel.params, chargeModel.rakutenId);
			break;
		case SERVICE_CREDIT_CARD_CHARGE:
			// ユーザー情報パスワード入力へ
			ChargeRequest.ChargeRequestDetail userInfoPasswordModel = new ChargeRequest.ChargeRequestDetail();
			BaseRecord.copyFrom(chargeModel.params, userInfoPasswordModel);
			userInfoPasswordModel.count = 0;
			final Intent userInfoPasswordIntent = new Intent(this, ChargeConfigUserInfoPasswordInput.class);
			userInfoPasswordIntent.putExtra("TRANSITION_PARAMETER", userInfoPasswordModel);
			startActivityForResult(userInfoPasswordIntent, userInfoPasswordModel.count);
			break;
		}
	}

	/**
	 * Reached from AutoChargeSetCallback.onSuccess, from ChargeSetCallback.onSuccess without
	 * useRpp, and from ChargeRetryDialogListener after the auto-charge error dialogs.
	 */
	public static void startChargeConfigComplete(final RegisteredChargeMethodList activity) {
		ChargeResult.ChargeResultDetail transitionParameter = new ChargeResult.ChargeResultDetail();
		BaseRecord.copyFrom(activity.chargeModel.params, transitionParameter);
		// the completion shows the card whose method was set (the online auth token stays with this list)
		transitionParameter.count = 0;

		// Dismisses any dialog DialogHelper still shows before the completion screen starts.
		DialogHelper.dismiss(activity);
		ChargeConfigComplete.start(activity, transitionParameter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.charge_setting_registered_charge_way_list);
		// A null bundle means a fresh start, so params come from the intent; otherwise the whole
		// model saved by onSaveInstanceState is restored, including state the flow wrote after
		// start.
		if(savedInstanceState == null) {
			// Modelの初期化
			chargeModel = new ChargeModel();
			// パラメータ取得
			final ChargeModel.ChargeParams activityTransitionParameter = (ChargeModel.ChargeParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
			chargeModel.params = activityTransitionParameter;
		} else {
			chargeModel = (ChargeModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
		}

		// 現在のチャージ方法
		{
			final ChargeModel.ChargeParams parameter = chargeModel.params;
			final ArrayList<ChargeMethodItem> items = new ArrayList<ChargeMethodItem>();
			final ChargeSetting chargeType = parameter.chargeMethodType;
			final ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardInfo = parameter.creditCardChargeInfo;
			final ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardInfo = parameter.uucCardChargeInfo;
			final ChargeGetChargeMethodResultBean.BankChargeInfo bankInfo = parameter.bankChargeInfo;

			// The top list holds at most one row for the current method; a bankInfo condition of
			// NG_RPP_IN_MAINTENANCE gives a placeholder row with a maintenance message, otherwise
			// the first bank account, if any, is shown.
			switch (chargeType) {
			case RAKUTEN_CREDIT_CARD_CHARGE:
				if (AppUtils.hasUucCard(uucCardInfo)) {
					items.add(new ChargeMethodItem(null, null, uucCardInfo.getRakutenId(), null, ChargeMethodType.TSUNEKURE, null));
				}
				break;
			case SERVICE_CREDIT_CARD_CHARGE:
				if (AppUtils.hasCreditCard(creditCardInfo)) {
					items.add(new ChargeMethodItem(null, null, creditCardInfo.getCreditCardNumber(), null, ChargeMethodType.CREDIT_CARD, null));
				}
				break;
			case BANK_CHARGE:
				if (BankSettingStatus.NG_RPP_IN_MAINTENANCE == bankInfo.getConditionCode()) {
					items.add(new ChargeMethodItem(getString(R.string.btn_bank_accounts), null, getString(R.string.csrcwlErrRppMaintenanceMsg4Current), null, ChargeMethodType.BANK_ACCOUNT, null));
				} else if (AppUtils.hasBankAccount(AppUtils.getFirstBankAccount(bankInfo))) {
					final AccountInfo bankAccountInfo = AppUtils.getFirstBankAccount(bankInfo);
					items.add(new ChargeMethodItem(
							bankAccountInfo.getBankName(),
							bankAccountInfo.getBranchName(),
							bankAccountInfo.getAccountNumber(),
							bankAccountInfo.getPaymentWayId(),
							ChargeMethodType.BANK_ACCOUNT,
							bankAccountInfo.getBankType()
					));
				}
				break;
			}

			// hasItems records whether a current method exists; the list gets hideButtons true so
			// the current method cannot be chosen again from it.
			if (!items.isEmpty()) {
				chargeModel.hasItems = true;
				final ChargeMethodAdapter adapter = new ChargeMethodAdapter(this, items, true);

				final ListView list1 = (ListView) findViewById(R.id.listview_top);
				list1.setAdapter(adapter);
				// Sized to its rows so every row shows; see setListViewHeightToContent.
				setListViewHeightToContent(list1);

			} else {
				chargeModel.hasItems = false;
				final LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.csrcwl_inc_emptyitem);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}

		// 選択可能な他のチャージ方法
		{
			final ChargeModel.ChargeParams parameter = chargeModel.params;
			final ArrayList<ChargeMethodItem> items = new ArrayList<ChargeMethodItem>();
			final ChargeSetting chargeType = parameter.chargeMethodType;
			final ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditCardInfo = parameter.creditCardChargeInfo;
			final ChargeGetChargeMethodResultBean.UucCardChargeInfo uucCardInfo = parameter.uucCardChargeInfo;
			final ChargeGetChargeMethodResultBean.BankChargeInfo bankInfo = parameter.bankChargeInfo;

			// A TSUNEKURE row is offered unless that is the current type; the uucCard id is
			// preferred, with bankInfo's non-empty rakutenId as fallback.
			if (!chargeType.equals(ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE)) {
				if (AppUtils.hasUucCard(uucCardInfo)) {
					items.add(new ChargeMethodItem(null, null, uucCardInfo.getRakutenId(), null, ChargeMethodType.TSUNEKURE, null));
				} else if (bankInfo != null && !StringUtil.isEmpty(bankInfo.getRakutenId())) {
					items.add(new ChargeMethodItem(null, null, bankInfo.getRakutenId(), null, ChargeMethodType.TSUNEKURE, null));
				}
			}

			// A credit card is offered only when it is not the current method and its condition
			// code is RegistrationResult.OK.
			if (creditCardInfo != null && !chargeType.equals(ChargeSetting.SERVICE_CREDIT_CARD_CHARGE) && RegistrationResult.OK == creditCardInfo.getConditionCode()) {
				items.add(new ChargeMethodItem(null, null, creditCardInfo.getCreditCardNumber(), null, ChargeMethodType.CREDIT_CARD, null));
			}
			// During maintenance the maintenance table is shown and no bank rows are added.
			if (bankInfo != null && BankSettingStatus.NG_RPP_IN_MAINTENANCE == bankInfo.getConditionCode()) {
				final TableLayout maintenance = (TableLayout) findViewById(R.id.csrcwl_tl_maintenance);
				maintenance.setVisibility(View.VISIBLE);
			} else if (bankInfo != null) {
				final ArrayList<AccountInfo> bankAccountInfoList = AppUtils.toBankAccountList(bankInfo.getBankInfoList());
				final String registeredPaymentWayId = bankInfo.getRegisteredPaymentWayId();
				for (final AccountInfo model : bankAccountInfoList) {
					// The registered account is skipped only when bank charge is current. Example:
					// accounts A and B with A registered list only B under bank charge, but both A
					// and B under credit-card charge.
					if (chargeType.equals(ChargeSetting.BANK_CHARGE) && registeredPaymentWayId.equals(model.getPaymentWayId())) {
						continue; // 登録済みを再選択させない。
					}
					items.add(new ChargeMethodItem(
							model.getBankName(),
							model.getBranchName(),
							model.getAccountNumber(),
							model.getPaymentWayId(),
							ChargeMethodType.BANK_ACCOUNT,
							model.getBankType()
					));
				}
			}
			// list
			final ListView list = (ListView) findViewById(R.id.listview);
			// The lower list shows buttons (hideButtons false); with nothing to offer, the view
			// with id title2 is hidden instead.
			if (!items.isEmpty()) {
				final ChargeMethodAdapter adapter = new ChargeMethodAdapter(this, items, false);
				list.setAdapter(adapter);
				setListViewHeightToContent(list);
			} else {
				final TextView text = (TextView) findViewById(R.id.title2);
				text.setVisibility(View.GONE);
			}
		}

		// 新規登録ボタン
		{
			final Button newButton = (Button) findViewById(R.id.btn_rcml_reg_new_accnt);
			final NewAccountClickListener ll = new NewAccountClickListener(this);
			newButton.setOnClickListener(ll);
		}

	}
	/**
	 * Sets the list's height to the sum of its rows' measured heights plus the dividers between
	 * them, so the list needs no scrolling of its own. Example: 3 rows of 100 px with a 2 px
	 * divider give 300 + 2 × 2 = 304 px.
	 */
	public static void setListViewHeightToContent(final ListView list) {
		final ListAdapter adpt = list.getAdapter();

		if (adpt == null) {
			return;
		}

		int elmsHeight = 0;
		View adptVw = null;

		for (int i = 0; i < adpt.getCount(); i++) {
			adptVw = adpt.getView(i, null, list);
			// measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural size.
			adptVw.measure(0, 0);

			elmsHeight += adptVw.getMeasuredHeight();
		}

		ViewGroup.LayoutParams layoutPrms = list.getLayoutParams();
		layoutPrms.height = elmsHeight + (list.getDividerHeight() * (adpt.getCount() - 1));

		list.setLayoutParams(layoutPrms);
		list.requestLayout();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Request code 42 resumes the path stored in chargeModel.selectedType; any other code goes
		// to super.
		switch (requestCode) {
		case 42:
			final ChargeSetting selectedType = chargeModel.selectedType;
			// Counted as granted only when exactly one result came back and it is
			// PERMISSION_GRANTED; the account lookup then restarts for the saved type.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				switch (selectedType) {
				case RAKUTEN_CREDIT_CARD_CHARGE:
					final ChargeModel chargeModel = this.chargeModel;
					final ChargeModel.ChargeParams parameter = chargeModel.params;
					SsoAccountHelper.lookupAccount(this, new EdyAccountPermissionAction(this, parameter, chargeModel.rakutenId));
					break;
				case BANK_CHARGE:
					SsoAccountHelper.lookupAccount(this, new AuthResultListener(this));
					break;
				}
			} else {
				// On denial a toast is shown and the path falls back to manual entry: member-id
				// input for the TSUNEKURE credit path, password input for bank; any other
				// selectedType does nothing in either branch.
				Toast.makeText(this, getString(R.string.err_no_get_accounts_permission), Toast.LENGTH_LONG).show();
				switch (selectedType) {
				case RAKUTEN_CREDIT_CARD_CHARGE:
					final ChargeModel chargeModel = this.chargeModel;
					EdyAccountPermissionAction.openMemberIdInput(this, chargeModel.params, chargeModel.rakutenId);
					break;
				case BANK_CHARGE:
					openRppPasswordInput();
					break;
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the whole model so onCreate can restore the flow's state, including the
		// selectedType read in onRequestPermissionsResult.
		outState.putSerializable("SAVED_KEY_MODEL", chargeModel);
	}


	/**
	 * Manual password path for bank charge, used when SSO gives no usable account, the ids differ,
	 * or the permission is denied; it sends the rakutenId registered in bankChargeInfo, not the
	 * SSO one, and bankType from the selected row.
	 */
	public final void openRppPasswordInput() {
		final ChargeModel.ChargeParams parameter = chargeModel.params;
		final ChargeGetChargeMethodResultBean.BankChargeInfo bankInfo = parameter.bankChargeInfo;
		final ChargeConfigModel.TransitionParameter transitionParameter = new ChargeConfigModel.TransitionParameter();
		BaseRecord.copyFrom(parameter, transitionParameter);
		transitionParameter.rakutenId = bankInfo.getRakutenId();
		// the password screen sets the bank charge for a new account (its set-up names no payment way)
		transitionParameter.count = 0;
		transitionParameter.bankChargeInfo = bankInfo;
		transitionParameter.bankType = chargeModel.bankType;
		final Intent passwordIntent = new Intent(this, ChargeConfigRppPasswordInput.class);
		passwordIntent.putExtra("TRANSITION_PARAMETER", transitionParameter);
		passwordIntent.putExtra("FROM", "SELECT");
		// count 0 is reused as the request code, as on the other screens opened from this list.
		startActivityForResult(passwordIntent, transitionParameter.count);
	}



}
