/*
 * Displays three counter values from a UsageCounters object, each formatted through a shared
 * number format, and logs a completion event only on first creation. On a fresh start the counters
 * come from the intent extra TRANSITION_PARAMETER. After recreation they come from the saved
 * UsageStats model, which onSaveInstanceState writes back under SAVED_KEY_MODEL. The back key
 * sends the user to the top page and finishes the activity, and the on-screen button gets a
 * BackPressClickListener bound to this activity.
 */
package jp.belvevio.edyapp.android.view.rpp;

import app.analytics.params.Analytics;
import app.charge.AppUtils;
import aspect.ActivityAspect;
import app.crashlytics.aspect.CrashlyticsAspect;
import app.model.store.UsageStats;
import app.model.store.UsageStats.UsageCounters;
import app.rpp.BackPressClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

/**
 * 上下限変更完了画面
 */
public class RppUpDownComplete extends BaseActivity {
    public static final InvocationTarget onBackPressedJoinPoint;
    public static final InvocationTarget onCreateJoinPoint;
    static {
        final SignatureFactory factory = new SignatureFactory(RppUpDownComplete.class, "RppUpDownComplete.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.createMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createMethodExecution(factory.createMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        CrashlyticsAspect.aspectOf().logOnBackPressed(SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this));
        // The top page is started and then this activity is finished, so this screen is dropped
        // rather than left underneath the top page.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    /**
     * 保持キー
     */
    public static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    /**
     * 上下限変更結果モデル
     */
    public UsageStats upDownModel;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this,
                savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpp_updown_complete);

        final UsageCounters counters;

        // A null bundle means first creation: the event is logged and a fresh model is built
        // around the counters from the intent.
        if (null == savedInstanceState) {
            Analytics.logEvent(null, "[Android_app]reo:comp", null);

            upDownModel = new UsageStats();

            final Intent intent = getIntent();
            counters = (UsageCounters) intent.getSerializableExtra("TRANSITION_PARAMETER");

            upDownModel.counters = counters;
        } else {
            upDownModel = (UsageStats) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
            // The counters are taken from the restored model, so the display code below uses the
            // same variable in both branches.
            counters = upDownModel.counters;
        }

        final TextView thirdCountView = (TextView) findViewById(R.id.third_count);
        final TextView firstCountView = (TextView) findViewById(R.id.first_count);
        final TextView secondCountView = (TextView) findViewById(R.id.second_count);

        // NumberFormatにより数値を書式化して表示
        thirdCountView.setText(AppUtils.numberFormat.format(Integer.parseInt(Long.toString(counters.thirdCount))));
        firstCountView.setText(AppUtils.numberFormat.format(Integer.parseInt(Long.toString(counters.firstCount))));
        secondCountView.setText(AppUtils.numberFormat.format(Integer.parseInt(Long.toString(counters.secondCount))));

        // 戻るボタン
        final Button nextButton = (Button) findViewById(R.id.back_button);
        nextButton.setOnClickListener(new BackPressClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the whole model lets onCreate restore the counters without reading the intent
        // again.
        outState.putSerializable(SAVED_KEY_MODEL, upDownModel);
    }
}
