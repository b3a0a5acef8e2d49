/*
 * Redeems one gift when its row button is tapped. onClick reports the click, drops taps that come
 * too soon after the last accepted one, and runs performClick. performClick reaches the fragment
 * through the adapter's listener, picks the step object that drives the touch screens, logs
 * analytics and starts RedemptionLauncher with a GiftChargeCallback. Any Throwable from this path
 * is reported rather than thrown to the view.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dialog3.NoticeStep;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.crash.ErrorReporter;
import app.aspect.DoubleTapAspect;
import gifttype.GiftDisplayFilter;
import app.charge.NfcUtils;
import app.charge.ViewHelpers;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;
import redemption.RedemptionLauncher;
import app.edy.errors.ApplicationShareInfo;
import app.dialog3.DialogStep;
import app.dialog3.ErrorStep;
import tracking.ClickTracker;

/**
 * ギフト受け取りアイテムクリックリスナ
 */
public final class GiftItemClickListener implements View.OnClickListener {

    /** onClickの呼び出し情報 */
    public static final Invocation.InvocationTarget ON_CLICK_PART;

    /** ギフト受け取りアダプタ */
    public final GiftChargeFragment.GiftListAdapter adapter;

    /** ギフト情報 */
    public final GiftShowResultBean.GiftInfo info;

    static {
        SignatureFactory factory;
        // Describes the click method once for the class; each onClick wraps it with the clicked
        // view into an Invocation for ClickTracker.
        ON_CLICK_PART = (factory = new SignatureFactory(GiftItemClickListener.class, "GiftChargeFragment.java"))
                .makeStaticPart(factory.makeMethodSig("1", "onClick",
                        "jp.belvevio.edyapp.android.view.gift.GiftChargeFragment$GiftListAdapter$1",
                        "android.view.View", "view", "void"));
    }

    /**
     * ギフト受け取りアイテムクリックリスナコンストラク。
     *
     * @param adapter  ギフト受け取りアダプタ
     * @param info     ギフト情報
     */
    public GiftItemClickListener(final GiftChargeFragment.GiftListAdapter adapter,
            final GiftShowResultBean.GiftInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    /**
     * クリック時のギフト受け取り処理。
     *
     * @param clickListener クリックされたリスナ
     */
    public static void performClick(final GiftItemClickListener clickListener) {
        GiftChargeFragment.GiftListAdapter adapter = clickListener.adapter;
        GiftChargeFragment.GiftItemListener listener = adapter.listener;
        // An adapter built without a listener makes the button do nothing. GiftChargeFragment
        // always passes a GiftItemFragmentListener, which the cast below relies on.
        if (listener == null) {
            return;
        }

        GiftChargeFragment.GiftItemFragmentListener fragmentListener =
                (GiftChargeFragment.GiftItemFragmentListener) listener;
        GiftShowResultBean.GiftInfo info = clickListener.info;

        // 保留中のEdy番号を設定する
        TopPage.setPendingEdyNo(info.getEdyNo());

        GiftChargeFragment fragment = fragmentListener.fragmentRef.get();
        int zero = GiftChargeFragment.zero;
        FragmentActivity activity = fragment.requireActivity();

        // Edy番号
        String edyNo = info.getEdyNo();

        // isSdk decides the step class: a registered card gets ErrorStep and any other card gets
        // NoticeStep. showError is called on that object at once, and the same object then goes
        // into the callback for the later notice, info and caution screens.
        boolean isSdk = NfcUtils.isCardRegistered(edyNo);

        // 解析
        DialogStep action;
        // Only the NORMAL filter logs the detail action with the calling app and the Edy number;
        // both branches log the redemption_process event.
        if (adapter.type == GiftDisplayFilter.NORMAL) {
            AnalyticsParams aParams = new AnalyticsParams();
            aParams.putCallerApp(
                    ApplicationShareInfo.getInstance().getTaskInfo(activity).app);
            aParams.putEdyNo(edyNo);
            Analytics.trackAction(
                    "[Android_app]gift:detail",
                    null,
                    aParams,
                    "gift_redemption_action");

            // 開始解析
            Analytics.trackEvent(
                    null,
                    "[Android_app]gift:redemption_process",
                    null);

            action = isSdk
                    ? new ErrorStep()
                    : new NoticeStep();
            action.showError(activity);
        } else {

            // 開始解析
            Analytics.trackEvent(
                    null,
                    "[Android_app]gift:redemption_process",
                    null);

            action = isSdk
                    ? new ErrorStep()
                    : new NoticeStep();
            action.showError(activity);
        }

        // ギフト受け取り処理
        RedemptionLauncher.launch(
                activity,
                info,
                new GiftChargeFragment.GiftChargeCallback(
                        fragment,
                        ((GiftChargeFragment.GiftListAdapter) fragment.giftListView.getAdapter()).gifts.size(),
                        action));
    }

    @Override
    public void onClick(final View view) {
        // The click is reported before the double-tap check, so dropped taps are reported too.
        ClickTracker.beforeClick(SignatureFactory.makeInvocation(ON_CLICK_PART, this, this, view));
        try {
            // 連打防止
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                performClick(this);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // If the clock is now earlier than the stored time, the stored time is moved to
                // 500 ms before now so that it no longer lies in the future; for example, a stored
                // 10000 with now at 8000 becomes 7500.
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            // Errors are passed to ErrorReporter and not rethrown, so a failed redemption start
            // does not crash the app.
            ErrorReporter.getInstance().report(e);
        }
    }

}
