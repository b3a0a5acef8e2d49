/*
 * Supplies the My Page registration row of the status screen as a RegistrationItem, keyed only on
 * state.state.registrationStatus. The row is offered, and launch acts, only while that status is
 * UNREGISTERED; then launch starts MypageRegist with a plain Intent.
 */
package registration;

import app.ekyc.EkycState;

import android.content.Context;
import android.content.Intent;

import jp.belvevio.edyapp.android.view.mypage.MypageRegist;
import jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus;

import reflect.signature.Invocation;

public final class MypageItem implements RegistrationItem {
    public final Context context;
    public final EkycState state;

    public MypageItem(Context context, EkycState state) {
        this.context = context;
        this.state = state;
    }

    @Override
    public boolean isAvailable() {
        // Every status other than UNREGISTERED hides the row.
        switch (state.state.registrationStatus) {
            case UNREGISTERED:
                return true;

            default:
                return false;
        }
    }

    @Override
    public String getTitle() {
        return context.getString(2131755350);
    }

    @Override
    public int getIconRes() {
        // With only a default branch, the icon, image and description never depend on the status.
        switch (state.state.registrationStatus) {
            default:
                return 2131099707;
        }
    }

    @Override
    public void launch(ServiceRegistrationStatus activity) {
        switch (state.state.registrationStatus) {
            case UNREGISTERED: {
                // Reading the field initializes MypageRegist.
                Invocation.InvocationTarget invocation = MypageRegist.onCreateSite;
                // The Intent carries no extras, so MypageRegist gets nothing from the state.
                activity.startActivity(new Intent(activity, MypageRegist.class));
                break;
            }

            // Other statuses do nothing, so a tap on a registered row has no effect.
            default:
                break;
        }
    }

    @Override
    public int getImageRes() {
        switch (state.state.registrationStatus) {
            default:
                return 2131231119;
        }
    }

    @Override
    public String getDescription() {
        int resourceId;
        switch (state.state.registrationStatus) {
            default:
                resourceId = 2131756421;
                break;
        }
        return context.getString(resourceId);
    }

    @Override
    public String getValue() {
        return context.getString(2131756572);
    }
}
