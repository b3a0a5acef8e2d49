/*
 * Leaves the merchant list for the stamp rally game on tap. onClick applies the shared
 * DoubleTapAspect.lastClickTime gate and calls the static openStampRally. openStampRally tracks an
 * event with the caller app and edyNo, and fades the tapped view. It fills a GameParams from
 * ApplicationShareInfo and the list screen's ScreenInfo, launches Game with it and finishes the
 * list activity.
 */
package app.click.topmenu;

import android.view.View;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.NfcUtils;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;
import app.game.GameExtras;
import model.ScreenState;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.game.Game;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;

/**
 * 「スタンプラリー」ボタンのクリックリスナー
 */
public final class MerchantStampRallyClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    public final EdyMerchantListActivity activity;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(MerchantStampRallyClick.class, "EdyMerchantListActivity.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity$4", "android.view.View",
                "view", "void"));
    }

    public MerchantStampRallyClick(EdyMerchantListActivity activity) {
        this.activity = activity;
    }

    /**
     * スタンプラリー画面を開く
     *
     * @param view 表示要素
     */
    public static final void openStampRally(MerchantStampRallyClick click, View view) {
        // This line throws if the activity's model or info is null; the catch in onClick reports
        // it before any event is sent.
        String edyNo = click.activity.model.info.edyNo;
        ApplicationShareInfo instance = ApplicationShareInfo.getInstance();
        EdyMerchantListActivity edyMerchantListActivity = click.activity;
        // getTaskInfo must return non-null for this activity, because its app field is read
        // directly.
        String caller = instance.getTaskInfo(edyMerchantListActivity).app;
        AnalyticsParams aparam = new AnalyticsParams();
        aparam.putCallerApp(caller);
        aparam.putEdyNo(edyNo);
        Analytics.trackWithParams("[Edy_Android_app]top", null, aparam, "top_menu_stamprally");
        ViewHelpers.startFadeIn(edyMerchantListActivity, view);
        GameExtras.GameParams param = new GameExtras.GameParams();
        // stampEnabled is true only when listActive returns at least one entry.
        param.stampEnabled = !ApplicationShareInfo.getInstance().listActive().isEmpty();
        NfcUtils.isFelicaAppInstalled(edyMerchantListActivity);
        // The home button setting and Edy number come from the list screen's parameters and are
        // handed on unchanged.
        ScreenState.ScreenInfo merchantParams = edyMerchantListActivity.model.info;
        param.showHome = merchantParams.showBadge;
        param.edyNo = merchantParams.edyNo;
        // Game.launch receives the filled params and finish follows. As with the coupon listener,
        // no result is set first.
        Game.launch(edyMerchantListActivity, param);
        edyMerchantListActivity.finish();
    }

    @Override
    public final void onClick(View view) {
        // This call is outside the try, so an exception while recording the call escapes onClick
        // and skips the tap check.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, view));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // This call runs inside the try, so exceptions from listActive, the NFC check or
                // the launch are reported rather than thrown.
                openStampRally(this, view);
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    // Example: the stored time is 20,000 while now is 19,200 after a clock change,
                    // so the stamp becomes 18,700.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
