/*
 * Handles a service-link click on the auto-charge settings screen by either opening the
 * user-information delete confirmation or offering the common service URL, depending on the
 * transition's info field. It passes the static join point to SdkInitializer.initialize first,
 * uses DoubleTapAspect.lastClickTime to drop rapid repeat clicks, and reports any Throwable to
 * ErrorReporter.
 */
package app.autocharge2;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.model2.BaseRecord;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteConfirm;
import model.DetailHolder;
import payment.model.ChargeSetting;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import model.DeleteConfirmModel;

public final class AutoChargeServiceClickListener implements View.OnClickListener {
    public final AutoChargeSetting setting;
    /**
     * Only its info field is read, to pick the branch; the data sent onward comes from the
     * screen's model instead.
     */
    public final DetailHolder.DetailBody transition;

    public AutoChargeServiceClickListener(AutoChargeSetting setting, DetailHolder.DetailBody transition) {
        super();
        this.setting = setting;
        this.transition = transition;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {

        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                DetailHolder.DetailBody transition = this.transition;
                AutoChargeSetting setting = this.setting;
                if(transition.info == ChargeSetting.SERVICE_CREDIT_CARD_CHARGE) {
                    // In the credit-card charge case a fresh DeleteConfirmData is filled by
                    // BaseRecord.copyFrom from the screen's current settingModel body and passed
                    // to UserInformationDeleteConfirm.start along with the screen.
                    DetailHolder.DetailBody body = setting.settingModel.body;
                    DeleteConfirmModel.DeleteConfirmData requestBody = new DeleteConfirmModel.DeleteConfirmData();
                    BaseRecord.copyFrom(body, requestBody);
                    UserInformationDeleteConfirm.start(setting, requestBody);
                }
                else {
                    // Every other info value opens the common service URL string resource through
                    // UrlLauncher's dialog, with null for its third argument.
                    UrlLauncher.openUrlWithDialog(setting, setting.getString(R.string.common_service_url), null);
                }

                return;
            }
            {
                long now = System.currentTimeMillis();
                if(now >= DoubleTapAspect.lastClickTime) {
                    return;
                }

                DoubleTapAspect.lastClickTime = now - 500L;
            }

        }
        catch(Throwable e) {
            ErrorReporter.getInstance().report(e);
        }


    }

    /**
     * Built once at class load by the static block below and wrapped with each click's arguments.
     */
    public static final Invocation.InvocationTarget joinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(AutoChargeServiceClickListener.class, "AutoChargeSetting.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting$9", "android.view.View", "v", "void"));
    }
}
