/*
 * Opens and closes the collapsible notice area on the agreement screen when its header text is
 * tapped. A tap first passes a repeat-tap check against the last-click time shared through
 * ClickTimeStore. An accepted tap is reported to CrashReporter. The header's right-hand arrow icon
 * is then swapped, and the area, the ScrollView and the remembered positions go to
 * ViewHelpers.toggleCollapse. Any Throwable is handed to ErrorReporter instead of leaving the
 * click handler.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import util.ClickGuard;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 開閉ボタンタップです。
 */
class AccordionClickListener implements View.OnClickListener {

    /** onClick実行時のジョインポイント情報 */
    private static final JoinPoint.StaticPart onClickStaticPart;

    /** クリック前のView()の位置(親のView基準:縦) */
    private int contentTop;

    /** ScrollView 位置(縦) */
    private int scrollY;

    /** 呼び出し元 */
    final UserInformationRegistrationAgreement owner;

    static {
        // Built once when the class loads; the same static part describing the onClick execution
        // is reused for every join point created in onClick.
        Factory factory = new Factory("UserInformationRegistrationAgreement.java", AccordionClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationAgreement$1",
                "android.view.View", "v", "", "void"), 140);
    }

    AccordionClickListener(UserInformationRegistrationAgreement agreement) {
        owner = agreement;
    }

    /**
     * 開閉ボタンタップ
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Wraps this listener and the tapped view so the crash aspect receives the click context.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 連続タップを防止する
            if (ClickGuard.isClickable(ClickTimeStore.getLastClickTime())) {
                // The time is recorded before any other work, so a further tap arriving meanwhile
                // is judged against this one.
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.beforeOnClick(proceedingJoinPoint);
                final ScrollView scrollView = (ScrollView) owner.findViewById(R.id.scrollView1);
                final LinearLayout openAccordion = (LinearLayout) owner.findViewById(R.id.ura_ll_notice1area);
                // A visible area is about to close, so only the plain icon is set and the
                // positions stored at the last opening tap are kept.
                if (openAccordion.getVisibility() == View.VISIBLE) {
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_accordion, 0);
                } else {
                    // クリック前のID指定したViewの位置を動的に取得します
                    contentTop = ((View) v.getParent()).getTop() + v.getTop();

                    scrollY = scrollView.getScrollY();
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_accordion_on, 0);
                }
                // Both branches reach this call, which receives whatever contentTop and scrollY
                // this listener currently holds.
                ViewHelpers.toggleCollapse(openAccordion, scrollView, contentTop, scrollY);
            } else {
                // 前回タップ時刻が現在より後になっている場合は補正する
                long currentTimeMillis = System.currentTimeMillis();
                // A stored time later than now, e.g. after the clock moved backward, is rewritten
                // to 500 ms before now: now 10,000 gives 9,500.
                if (currentTimeMillis < ClickTimeStore.getLastClickTime()) {
                    ClickTimeStore.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            // Failures above, such as a missing view or a failed cast, end here.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
