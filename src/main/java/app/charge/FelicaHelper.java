/*
 * Utilities for FeliCa results: converting Edy history entries into Transaction records, checking
 * Edy numbers, building an error log code and user-facing error text from a TransactionState,
 * showing error dialogs, and applying a server trade history to the cached card details.
 * buildErrorMessage builds on buildLogCode and sends each log code to analytics. The dialog
 * helpers get their text from it or from the state's reference text and pass it to showDialog.
 */
package app.charge;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.analytics.params.Analytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogDismissListener;
import app.edy.errors.ApplicationShareInfo;
import app.format.DateFormatter;
import app.util.ClientFactory;
import app.util.TransactionState;
import params.DialogParams;
import felica.model.CardDetails;
import felica.model.EdyHistoryEntry;
import felica.model.FelicaCommand;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import payment.model.Transaction;

public final class FelicaHelper
{
	/**
	 * The raw date is parsed as yyyyMMddHHmmss into a Tokyo calendar, and an unparseable date
	 * leaves the calendar null. Payments are stored as negative counts: a PAY of 300 becomes -300.
	 * Other known kinds keep the amount positive, and unknown kinds become NONE.
	 */
	public static Transaction convertTradeLog(EdyHistoryEntry aInfo)
	{
		Transaction tradeLog = new Transaction();
        
        final DateFormat dateFormat = DateFormatter.getFormat("yyyyMMddHHmmss");
        try {
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			calendar.setTime(dateFormat.parse(aInfo.getRawTradeDate()));
			tradeLog.calendar = calendar;
		} catch (ParseException e) {
			tradeLog.calendar = null;
		}
        
		switch(aInfo.getLogType()) {
		case PAY: tradeLog.kind = Transaction.TransactionKind.PAY; tradeLog.count = -1 * (int)aInfo.getAmount(); break;
		case CHARGE: tradeLog.kind = Transaction.TransactionKind.CHARGE; tradeLog.count = (int)aInfo.getAmount(); break;
		case GIFT: tradeLog.kind = Transaction.TransactionKind.GIFT; tradeLog.count = (int)aInfo.getAmount(); break;
		case RECOVERY: tradeLog.kind = Transaction.TransactionKind.RECOVERY; tradeLog.count = (int)aInfo.getAmount(); break;
		default: tradeLog.kind = Transaction.TransactionKind.NONE; tradeLog.count = (int)aInfo.getAmount(); break;
		}
		
		return tradeLog;
	}
	
	/**
	 * The elapsed time is cut down to a multiple of 1000 and then capped by both aMax and
	 * aDefault. For example, old 1000, new 4750, max 10000 and default 3000 give 3750, then 3000,
	 * then 3000. A negative difference stays negative: -1500 becomes -1000.
	 */
	public static long calculateTimeout(long aTimeOld, long aTimeNew, long aMax, int aDefault)
	{
		long result = 0;
		
		result = aTimeNew - aTimeOld;
		result -= result % 1000;
		result = Math.min(result, aMax);
		result = Math.min(result, aDefault);
		
		return result;
	}
	
	/**
	 * Null or empty numbers are rejected before isNotAllZeros runs, since that method needs a
	 * non-null string.
	 */
	public static boolean isValidEdyNo(String aEdyNo)
	{
		if (AppUtils.isEmpty(aEdyNo)) {
			return false;
			
		} else if (!isNotAllZeros(aEdyNo)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Only the first sixteen characters are checked, so any longer string starting with sixteen
	 * '0' characters also counts as all zeros.
	 */
	public static boolean isNotAllZeros(String aEdyNo)
	{
		return !aEdyNo.startsWith("0000000000000000");
	}

	/**
	 * Builds "E:FR:" plus a storage digit (1 internal, 2 external, 0 otherwise), a two-digit
	 * operation code, then the command and response numbers, each two-digit and joined with '-'.
	 * For example, EXTERNAL, GET_EDY_NO, command 5 and response 14 give "E:FR:205-05-14". A null
	 * state gives operation 9 with zeros, such as "E:FR:109-00-00" for INTERNAL.
	 */
	public static String buildLogCode(TransactionState aState, ClientFactory.StorageMode aApiStorageType)
	{
		FelicaCommand lastOperation = FelicaCommand.NOWHERE;
		int MFCCommand = 0;
		int resNo = 0;
		
		if (aState != null) {
			lastOperation = aState.position;
			MFCCommand = aState.recordIndex;
			resNo = aState.amount;
		}

		StringBuilder builder = new StringBuilder(32).append("E:FR:");

		switch(aApiStorageType) {
			case INTERNAL: builder.append('1'); break;
			case EXTERNAL: builder.append('2'); break;
			default: builder.append('0');
		}

		// NOWHERE and any operation not listed map to 9.
		int code = 9;
		switch(lastOperation) {
		case ACTIVATE: code = 1; break;
		case OPEN: code = 2; break;
		case SET_SELECT_TIMEOUT: code = 3; break;
		case SELECT_EXTERNAL: code = 4; break;
		case GET_EDY_NO: code = 5; break;
		case GET_EDY_BALANCE: code = 6; break;
		case GET_EDY_HISTORY: code = 7; break;
		case GET_MFC_VERSION: code = 8; break;
		}
		
		builder.append(String.format(Locale.getDefault(), "%02d", code));
		builder.append('-');
		// %02d only pads, so values of 100 or more make the field wider.
		builder.append(String.format(Locale.getDefault(), "%02d", MFCCommand));
		builder.append('-');
		builder.append(String.format(Locale.getDefault(), "%02d", resNo));
		
		return builder.toString();
	}

	/**
	 * Returns "" for a null context without logging. Otherwise it logs the code and picks a
	 * specific cause for: not initialized, timeout, locked, the two listed open and Edy number
	 * failures, stopped, and external access. Every other case gets the generic internal-error
	 * text.
	 */
	public static String buildErrorMessage(TransactionState aState, Context aContext,
		ClientFactory.StorageMode aTargetDialogType)
	{
		ResultState result = ResultState.ERROR;
		FelicaError errId = FelicaError.UNKNOWN_ERROR;
		FelicaCommand lastOperation = FelicaCommand.NOWHERE;
		int MFCCommand = 0;
		int resNo = 0;
		
		if (aState != null) {
			result = aState.state;
			errId = aState.additionalInfo;
			lastOperation = aState.position;
			MFCCommand = aState.recordIndex;
			resNo = aState.amount;
		}
		
		String logCode = buildLogCode(aState, aTargetDialogType);
		
		String causeDescription = "";
		if (aContext == null) {
			return "";
		} else {
		    // Reported to the app's analytics (FirebaseAnalytics.logEvent in the original build).
            Bundle bundle = new Bundle();
            bundle.putString("code", logCode);
            bundle.putString("model", Build.MODEL);
            Analytics.logEvent(null, bundle, aContext, "FeliCaError");
		}
		
		// Marks every case that has no specific text; these get the generic message once, after
		// the switch.
		boolean failed = false;
		
		switch (result) {
		case ERR_NOT_ISSUED:
			if (errId == FelicaError.NOT_INITIALIZED) {
				causeDescription = aContext.getString(R.string.error_feliaca_not_init);
			} else {
				failed = true;
			}
			break;
		case ERROR:
			switch (errId) {
			case ERR_TIMEOUT: causeDescription = aContext.getString(R.string.error_felica_mobile_disabled); break;
			case ERR_FELICA_LOCKED: causeDescription = aContext.getString(R.string.error_felica_lock); break;
			case UNKNOWN_ERROR: {
				switch (lastOperation) {
				case OPEN: {
					// Only command 1 with response 8 gets the open-failure text; other OPEN
					// results get the generic text.
					if (MFCCommand == 1 && resNo == 8) {
    					causeDescription = aContext.getString(R.string.error_felica_open_failed);
					} else {
						failed = true;
					}
					break;
				}
				case GET_EDY_NO: {
					// Only command 5 with response 14 gets the Edy number failure text.
					if (MFCCommand == 5 && resNo == 14) {
    					causeDescription = aContext.getString(R.string.error_felica_get_edyno_failed);
					} else {
						failed = true;
					}
					break;
				}
				default:
					failed = true;
					break;
				}
				break;
			}
			case ERR_OPERATION_STOPPED: causeDescription = aContext.getString(R.string.error_felica_operation_stopped); break;
			case ERR_ACCESS_BY_EXTERNAL: causeDescription = aContext.getString(R.string.error_general_felica_access_by_external); break;
			default: failed = true; break;
			}
			break;
		default:
			failed = true;
			break;
		}
		
		if (failed) {
			causeDescription = aContext.getString(R.string.error_general_program_inner);
		}
		
		StringBuilder sb = new StringBuilder();
		// The format resource receives the cause text and the log code as its two arguments.
		sb.append(aContext.getString(R.string.format_felica_error_format, causeDescription, logCode));
		
		return sb.toString();
	}
	
	public static String getErrorText(Context aContext, TransactionState aInfo)
	{
		// A null info counts as UNKNOWN_ERROR and gets the retry text, so reference is read only
		// when aInfo is non-null.
		final FelicaError errorCode = aInfo != null ? aInfo.additionalInfo : FelicaError.UNKNOWN_ERROR;
		final String message;

		switch(errorCode) {
			case NO_NFC_EXIST: // through down
			case NFC_DISABLED: // through down
			case ERR_TIMEOUT:
				// For these three codes the state's own reference text is returned unchanged.
				message = aInfo.reference; break;

			case ERR_UNSUPPORTED_OPERATION:
				message = aContext.getString(R.string.err_not_support_nfc); break;

			default:
				message = aContext.getString(R.string.err_try_nfc_tag_again);
		}
		
		return message;
	}

	public static void showErrorDialog(FragmentActivity aContext, TransactionState msg)
	{
		// Below API 28 with the FeliCa app installed, the full message with an EXTERNAL log code
		// is shown. Otherwise the state's reference text is used, falling back to the
		// external-access string when it is missing.
		final boolean isExternalApiEnabled = Build.VERSION.SDK_INT < 28 ? NfcUtils.isFelicaAppInstalled(aContext) : false;
		String message;

		if (isExternalApiEnabled) {
			message = buildErrorMessage(msg, aContext.getApplicationContext(), ClientFactory.StorageMode.EXTERNAL);

		} else {
			message = (msg == null) ? null : msg.reference;
			if (message == null) {
				final int resId = R.string.error_general_felica_access_by_external;
				message = aContext.getString(resId);
			}
		}

		showDialog(aContext, message, null);
	}

	public static void showDialog(FragmentActivity aContext, String aErrorMessage, SerializableDialogDismissListener aDialogDismisslistener)
	{
		// A null message shows no dialog. The dismiss listener is set only when one is given.
		if (aErrorMessage != null) {
			final DialogParams params = new DialogParams();
			params.message = aErrorMessage;
			params.positiveLabel = aContext.getString(R.string.dialog_button_ok);

			if (aDialogDismisslistener != null) {
				params.dismissListener = aDialogDismisslistener;
			}
			StandardAlertDialogFragment.showDialog(aContext, params);
		}
	}

	public static void showInternalError(TransactionState msg, FragmentActivity aActivity, SerializableDialogDismissListener aDialogListener)
	{
		// Uses the INTERNAL storage digit in the log code.
		final String errorMessage = buildErrorMessage(msg, aActivity, ClientFactory.StorageMode.INTERNAL);
		showDialog(aActivity, errorMessage, aDialogListener);
	}

	/**
	 * Finds the cached card by Edy number and replaces its history with the converted list. An
	 * empty history sets recordIndex from the account balance. Otherwise the first entry is taken
	 * as the latest: its trade number goes to executionId and its balance to recordIndex.
	 */
	public static void applyTradeHistory(FssGetFssResultResultBean aResultBean)
	{
		final String edyNumber = aResultBean.getEdyNo();

		final CardDetails cardState = ApplicationShareInfo.getInstance().getEntry(edyNumber).cardDetails;
		final List<EdyHistoryEntry> aTradeHistory = aResultBean.getTradeHistoryList();

		ArrayList<Transaction> convertedHistoryList = new ArrayList<Transaction>();

		for (EdyHistoryEntry tradeHistoryEntry : aTradeHistory) {
			convertedHistoryList.add(convertTradeLog(tradeHistoryEntry));
		}

		cardState.historyList = convertedHistoryList;

		if (aTradeHistory.isEmpty()) {
			cardState.recordIndex = (int) aResultBean.getBalance();

		} else {
			final EdyHistoryEntry latestHistoryEntry = aTradeHistory.get(0);

			cardState.executionId = (int) latestHistoryEntry.getTradeNo();
			latestHistoryEntry.getTradeNo();
			cardState.recordIndex = (int) latestHistoryEntry.getBalance();
		}
	}
}
