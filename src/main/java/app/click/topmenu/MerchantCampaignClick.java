/*
 * Leaves the merchant list for the campaign screen on tap and logs an analytics event on the way.
 * onClick gates on DoubleTapAspect.lastClickTime and delegates to the static openCampaign.
 * openCampaign reads edyNo from the activity model and the caller app from ApplicationShareInfo,
 * and tracks the event. It then starts Campaign with a Payload, sets result code 1010 and finishes
 * the list activity.
 */
package app.click.topmenu;

import android.content.Intent;
import android.view.View;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.edy.model.PayloadHolder;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;

/**
 * 「キャンペーン」ボタンのクリックリスナー
 */
public final class MerchantCampaignClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    public final EdyMerchantListActivity activity;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(MerchantCampaignClick.class, "EdyMerchantListActivity.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity$2", "android.view.View",
                "view", "void"));
    }

    public MerchantCampaignClick(EdyMerchantListActivity activity) {
        this.activity = activity;
    }

    /**
     * キャンペーン画面を開く
     *
     * @param view 表示要素
     */
    public static final void openCampaign(MerchantCampaignClick click, View view) {
        String edyNo = click.activity.model.info.edyNo;
        ApplicationShareInfo instance = ApplicationShareInfo.getInstance();
        EdyMerchantListActivity edyMerchantListActivity = click.activity;
        // getTaskInfo must return a non-null object for this activity, because its app field is
        // read directly.
        String caller = instance.getTaskInfo(edyMerchantListActivity).app;
        AnalyticsParams aparam = new AnalyticsParams();
        aparam.putCallerApp(caller);
        aparam.putEdyNo(edyNo);
        Analytics.trackWithParams("[Edy_Android_app]top", null, aparam, "top_menu_campaign");
        PayloadHolder.Payload param = new PayloadHolder.Payload();
        // This is the same field as edyNo above; it is passed to Campaign in the payload's message
        // slot.
        param.message = edyMerchantListActivity.model.info.edyNo;
        ViewHelpers.startFadeIn(edyMerchantListActivity, view);
        Campaign.start(edyMerchantListActivity, param);
        // Result 1010 with an empty Intent is set before finish, so an activity that started this
        // list for a result receives that code. The coupon and stamp rally listeners finish
        // without setting a result.
        edyMerchantListActivity.setResult(1010, new Intent());
        edyMerchantListActivity.finish();
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, view));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                openCampaign(this, view);
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
