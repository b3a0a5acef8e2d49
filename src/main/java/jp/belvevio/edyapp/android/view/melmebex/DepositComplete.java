/*
 * Screen shown when a deposit completes. It tracks the screen, renders two HTML-formatted
 * messages, and loads a notice image whose URL comes from the APP_CLOSE_NOTIFICATION remote config
 * value parsed as JSON. The close button and the notice image each get a listener that receives
 * this activity. Back starts the top page and then finishes this screen.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import app.analytics.params.Analytics;
import app.crashlytics.aspect.CrashlyticsAspect;
import base.BaseActivity;
import app.config2.RemoteConfigAppCloseJson;
import app.config2.NoticeKey;
import app.melmebex.DepositCompleteCloseListener;
import app.melmebex.DepositCompleteNoticeListener;
import image.ImageLoader;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import aspect.ActivityAspect;
import toppage.TopPageParams;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * 預入完了のアクティビティ
 */
public class DepositComplete extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateSignature;
    public static final Invocation.InvocationTarget onBackPressedSignature;

    static {
        final SignatureFactory factory = new SignatureFactory(DepositComplete.class, "DepositComplete.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.DepositComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedSignature = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.DepositComplete", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        // Logs the back press to Crashlytics before navigating.
        final Invocation joinPoint = SignatureFactory.createInvocation(onBackPressedSignature, this, this);
        CrashlyticsAspect.aspectOf();
        CrashlyticsAspect.logOnBackPressed(joinPoint);

        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        // Unlike ChargeSettingComplete, this screen finishes itself after starting the top page.
        finish();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        Analytics.trackScreen(null, "[Android_app]copysetting:comp", null);

        setContentView(R.layout.activity_deposit_complete);

        final TextView messageLabel = findViewById(R.id.message_label);
        // The message strings hold HTML markup, which fromHtml in legacy mode turns into styled
        // text.
        messageLabel.setText(Html.fromHtml(getString(R.string.deposit_complete_message1), Html.FROM_HTML_MODE_LEGACY));

        final TextView messageLabel2 = findViewById(R.id.message_label2);
        messageLabel2.setText(Html.fromHtml(getString(R.string.deposit_complete_message2), Html.FROM_HTML_MODE_LEGACY));

        final String noticeMessage = NoticeKey.APP_CLOSE_NOTIFICATION.getValueAsString();
        // The notice settings arrive as a JSON string from remote config and are parsed into
        // RemoteConfigAppCloseJson.
        final RemoteConfigAppCloseJson noticeMessageJson = RemoteConfigAppCloseJson.Companion.fromJson(noticeMessage);

        final String imageUrl = noticeMessageJson.getDeviceMigrationImage();
        // The image is loaded only for a non-null, non-empty URL; otherwise the ImageView keeps
        // whatever the layout gives it.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageView notice = findViewById(R.id.notice);

            ImageLoader.with(this).load(imageUrl).into(notice);
        }

        final Button closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new DepositCompleteCloseListener(this));

        // This is the same view as the notice image, and its click listener is set even when no
        // image URL was configured.
        final ImageView noticeButton = findViewById(R.id.notice);
        noticeButton.setOnClickListener(new DepositCompleteNoticeListener(this));
    }
}
