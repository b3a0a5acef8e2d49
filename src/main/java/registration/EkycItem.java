/*
 * Supplies the eKYC row of the service registration status screen as a RegistrationItem. Every
 * method reads the auth status and completed-device flag from state.state on each call, so results
 * follow whatever that object currently holds and nothing is cached. isAvailable, getIconRes,
 * getImageRes and getDescription sort the same status and device pairs into branches. launch
 * either opens the IdVerify screen or fills a DialogParams through EkycDialogs and shows it with
 * StandardAlertDialogFragment.showReplacing.
 */
package registration;

import payment.model.ChargeSetting;

import app.dialog.StandardAlertDialogFragment;
import params.DialogParams;
import app.ekyc.EkycState;
import app.ekyc.EkycDialogs;
import idverifymodel.IdVerifyModel;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.view.idverify.IdVerify;
import jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus;

public final class EkycItem implements RegistrationItem {
    public final Context context;
    /**
     * Read through on every call; this item never writes to it.
     */
    public final EkycState state;

    public EkycItem(Context context, EkycState state) {
        this.context = context;
        this.state = state;
    }

    @Override
    public boolean isAvailable() {
        RcashEkycGetEkycAuthResultBean.EkycAuthStatus status = state.state.ekycAuthStatus;
        RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice device = state.state.isEkycCompletedDevice;
        // Statuses that need user action are shown only when the charge reason is BANK_CHARGE; for
        // example REJECTED on a NOT_COMPLETED_DEVICE with any other reason gives false.
        if (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED
                || status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED
                || (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED
                && device == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE)
                || (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED
                && device == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE)
                || status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.BLOCKED) {
            return state.state.reason == ChargeSetting.BANK_CHARGE;
        }
        // APPLYING on a not-completed device is shown whatever the reason; any other pair, such as
        // REJECTED on a completed device, gives false.
        return status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING
                && device == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE;
    }

    @Override
    public String getTitle() {
        // The title does not depend on the status.
        return context.getString(2131755349);
    }

    @Override
    public int getIconRes() {
        RcashEkycGetEkycAuthResultBean.EkycAuthStatus status = state.state.ekycAuthStatus;
        RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice device = state.state.isEkycCompletedDevice;
        // BLOCKED is not in this group, so it falls through to its own icon below.
        if (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED
                || status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED
                || (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED
                && device == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE)
                || (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED
                && device == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE)) {
            return 2131099707;
        } else if (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING
                && device == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            return 2131099933;
        } else if (status == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.BLOCKED) {
            // BLOCKED gets its own icon whatever the device flag.
            return 2131099719;
        }
        // Unmatched pairs, such as REJECTED on a completed device, share the icon of the first
        // group.
        return 2131099707;
    }

    @Override
    public void launch(ServiceRegistrationStatus activity) {
        // Each call builds a fresh DialogParams; one EkycDialogs call fills it for the chosen
        // status before it is shown.
        final DialogParams params = new DialogParams();
        RcashEkycGetEkycAuthResultBean.EkycAuthStatus eKycAuthStatus = state.state.ekycAuthStatus;
        RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice isEkycCompletedDevice = state.state.isEkycCompletedDevice;

        // Branch order matters only where status alone decides: DEVICE_UNCONFIRMED and BLOCKED
        // open their dialogs whatever the device flag.
        if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED) {
            // eKYCが未申請の場合、本人確認画面の表示
            IdVerify.start(activity, new IdVerifyModel.IdVerifyParams());
            // Returns before showReplacing because this branch opens a screen instead of a dialog,
            // so params stays unused.
            return;
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED) {
            EkycDialogs.showUnconfirmed(params, activity);
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED && isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            EkycDialogs.showReconfirmation(params, activity);
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING
                && isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            EkycDialogs.showApplying(params, activity);
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED
                && isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            EkycDialogs.showRejected(params, activity);
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.BLOCKED) {
            EkycDialogs.showBlocked(params, activity);
        } else {
            // 異常状態の場合は、dialog表示は行わない
            return;
        }
        // Reached only after one EkycDialogs call has filled params; showReplacing is given the
        // activity and those params.
        StandardAlertDialogFragment.showReplacing(activity, params);
    }

    @Override
    public int getImageRes() {
        RcashEkycGetEkycAuthResultBean.EkycAuthStatus eKycAuthStatus = state.state.ekycAuthStatus;
        RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice isEkycCompletedDevice = state.state.isEkycCompletedDevice;
        // Unlike getIconRes, REJECTED is left out of this group so that it gets its own image
        // below.
        if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED ||
                eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED ||
                (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED && isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE)) {
            return 2131231045;
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING &&
                isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            return 2131231042;
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED &&
                isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            return 2131231046;
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.BLOCKED) {
            return 2131231043;
        }
        // The fallback equals the first branch, so unlisted pairs look like the unapplied case.
        return 2131231045;
    }

    @Override
    public String getDescription() {
        RcashEkycGetEkycAuthResultBean.EkycAuthStatus eKycAuthStatus = state.state.ekycAuthStatus;
        RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice isEkycCompletedDevice = state.state.isEkycCompletedDevice;
        // Starts at the same value the first branch sets, so any unmatched pair, for example
        // RECONFIRMATION_REQUIRED on a completed device, gets that text.
        int resourceId = 2131756420;
        if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED ||
                eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED ||
                (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED && isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE)) {
            resourceId = 2131756420;
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING &&
                isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            resourceId = 2131756417;
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED &&
                isEkycCompletedDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
            resourceId = 2131756419;
        } else if (eKycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.BLOCKED) {
            resourceId = 2131756418;
        }
        // Resolved through the Context held since construction, so the text follows that Context's
        // resources.
        return context.getString(resourceId);
    }

    @Override
    public String getValue() {
        // Returned for every status, unlike the description above.
        return context.getString(2131756571);
    }
}
