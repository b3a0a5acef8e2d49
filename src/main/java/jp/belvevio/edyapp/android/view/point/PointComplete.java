/*
 * Shows the result of a point linkage: a title built from the detail's code and an HTML-rendered
 * label, then a return to the top page by back key or button. On first creation only the detail
 * arrives, as the "TRANSITION_PARAMETER" intent extra that PointConfirm's result listener fills.
 * On recreation the whole holder is read from the bundle key that onSaveInstanceState writes. The
 * button listener calls onBackPressed instead of navigating itself, so both exits share one aspect
 * call and one navigation.
 */
package jp.belvevio.edyapp.android.view.point;

import app.analytics.params.Analytics;

import aspect.ClickAspect;

import backpress.BackPressAspect;

import base.BaseActivity;

import aspect.ActivityAspect;

import app.aspect.DoubleTapAspect;

import point.model.PointDetailHolder;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import toppage.TopPageParams;

import app.charge.AppUtils;
import util.TimeUtils;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class PointComplete extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public static final Invocation.InvocationTarget onBackPressedJoinPoint;
    /**
     * One key for both onSaveInstanceState and the restore branch of onCreate. If the two differ,
     * the restore finds nothing and model.detail cannot be read.
     */
    private static final String SAVE_INSTANCE_POINT_COMPLETE = "SAVE_INSTANCE_POINT_COMPLETE";

    /**
     * Serializable holder that is saved across recreation; its detail supplies the title code and
     * the label text.
     */
    public PointDetailHolder model;

    static {
        SignatureFactory factory = new SignatureFactory(PointComplete.class,
                "PointComplete.java");
        onCreateJoinPoint = factory
                .createMethodExecution(
                        factory.parseMethod("4",
                                "onCreate",
                                "jp.belvevio.edyapp.android.view.point.PointComplete",
                                "android.os.Bundle",
                                "savedInstanceState",
                                "void")
                );
        onBackPressedJoinPoint = factory
                .createMethodExecution(
                        factory.parseMethod("1",
                                "onBackPressed",
                                "jp.belvevio.edyapp.android.view.point.PointComplete",
                                "",
                                "",
                                "void")
                );
    }

    @Override
    public final void onBackPressed() {
        final Invocation joinPoint = SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this);
        BackPressAspect.aspectOf().handleBackPressed(joinPoint);
        // Starts the top page with a fresh transition, then finishes so this screen is not left on
        // the back stack under it.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(
                SignatureFactory.makeJoinPointWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_complete);

        Button topButton = (Button) findViewById(R.id.btn_point_complete_apptop);
        // The listener is registered before the model is built; it only needs the activity, not
        // the model.
        topButton.setOnClickListener(new OnClickAppTopListener(this));

        // 遷移時に初期化を行う
        if (null == savedInstanceState) {
            // 画面遷移タグを送信
            Analytics.sendPageTag(null, "[Android_app]pointset:comp", null);
            // Only the detail travels in the intent, so a new holder is built around it here. The
            // restore branch reads back the whole holder instead.
            final PointDetailHolder.PointDetailInfo detail = (PointDetailHolder.PointDetailInfo) getIntent()
                .getSerializableExtra("TRANSITION_PARAMETER");
            model = new PointDetailHolder();
            model.detail = detail;
        } else {
            // 画面復帰時に初期化をする
            model = (PointDetailHolder) savedInstanceState.getSerializable(SAVE_INSTANCE_POINT_COMPLETE);
        }

        final TextView titleView = (TextView) findViewById(R.id.text_point_complete_title_label);
        final TextView labelInfoText = (TextView) findViewById(R.id.text_point_complete_label_info);

        // The resource format string receives the detail's code as its one argument.
        final String title = String
            .format(getString(R.string.native_confirm_check_format), model.detail.code);
        final String info = model.detail.label;


        // When AppUtils.isEmpty reports the label empty, the view is cleared instead of parsing
        // it. Otherwise the label is read as HTML, so its markup shows as styling.
        if (!AppUtils.isEmpty(info)) {
            labelInfoText.setText(Html.fromHtml(info));
        } else {
            labelInfoText.setText("");
        }
        titleView.setText(title);
    }

    /**
     * このwidgetでクリックされたら起動
     */
    public static final class OnClickAppTopListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget onClickJoinPoint;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickAppTopListener.class,
                    "PointComplete.java");
            onClickJoinPoint = factory
                    .createMethodExecution(
                            factory.parseMethod("1",
                                    "onClick",
                                    "jp.belvevio.edyapp.android.view.point.PointComplete$OnClickAppTopListener",
                                    "android.view.View",
                                    "v",
                                    "void")
                    )
            ;
        }

        public final WeakReference<PointComplete> activityRef;

        public OnClickAppTopListener(final PointComplete activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(final View v) {
            ClickAspect.beforeClick(SignatureFactory.makeJoinPointWithArg(onClickJoinPoint, this, this, v));
            try {
                // 連打防止: 前回のクリックから一定時間経過している場合のみ処理する
                if (TimeUtils.isIntervalPassed(DoubleTapAspect.lastClickTime)) {
                    // Stamps the shared click time before acting, so a repeat tap inside the
                    // interval falls into the else branch.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    final PointComplete activity = activityRef.get();
                    if (null != activity) {
                        // Reuses onBackPressed, so the button passes through the same back-press
                        // aspect call, top-page start and finish() as the system back key.
                        activity.onBackPressed();
                    }
                } else {
                    // 端末時刻が巻き戻った場合は基準時刻を補正
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // A clock set back below the stamp moves the stamp to 500 ms before now.
                        // For example, a stamp of 9,000 and a current time of 2,000 give a stamp
                        // of 1,500.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Errors are recorded and swallowed rather than thrown from the click handler.
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, into the same bundle that onCreate later receives as
        // savedInstanceState.
        outState.putSerializable(SAVE_INSTANCE_POINT_COMPLETE, model);
    }

}
