/*
 * Shows the result of a point switch: the issuer name in the header, an optional title, an
 * optional HTML info block, and a button handled by PointSwitchingCompleteClickListener. The model
 * comes from the "TRANSITION_PARAMETER" extra on first creation and from the "SAVED_KEY_MODEL"
 * bundle entry after a restart. onSaveInstanceState writes it under that same key, so the two must
 * stay in step. Back does not return to the confirm screen: it opens the top page and finishes
 * this activity.
 */
package jp.belvevio.edyapp.android.view.point;

import app.charge.AppUtils;

import point.model.PointRequestHolder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import aspect.ActivityAspect;

import app.crashlytics.aspect.CrashlyticsAspect;

import app.pointselect.auth.PointSwitchingCompleteClickListener;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class PointSwitchingComplete extends BaseActivity {
    /**
     * Request info shown on screen; set in onCreate and saved across restarts.
     */
    public PointRequestHolder model;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Records the onCreate invocation before any setup, using the join point built in the
        // static block.
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_pointselect_info);
        
        if (savedInstanceState != null) {
            model = (PointRequestHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            // Dereferences the restored model so a missing bundle entry fails here with
            // NullPointerException instead of at the first field read.
            model.getClass();
        } else {
            model = new PointRequestHolder();
            Intent intent = getIntent();
            // PointChangeCallback.onSuccess puts this info into the launching intent.
            PointRequestHolder.PointRequestInfo info = (PointRequestHolder.PointRequestInfo) intent.getSerializableExtra("TRANSITION_PARAMETER");
            model.detail = info;
        }
        
        TextView headerView = (TextView) findViewById(R.id.labelHead);
        // detail.code is filled by onSuccess with the target point issuer name and fills the
        // format's placeholder.
        String headerString = getString(R.string.pointselect_confirm_head, model.detail.code);
        headerView.setText(headerString);
        
        TextView labelTitleView = (TextView) findViewById(R.id.labelTitle);
        String author1 = model.detail.label;
        // The title row is hidden when AppUtils.isEmpty reports the label empty.
        if (!AppUtils.isEmpty(author1)) {
            labelTitleView.setText(author1);
            labelTitleView.setVisibility(View.VISIBLE);
        } else {
            labelTitleView.setVisibility(View.GONE);
        }
        
        // first, second and third are joined into one HTML string. A null part is skipped, so the
        // result is empty when all parts are missing.
        StringBuilder builder = new StringBuilder(1024);
        TextView infoView = (TextView) findViewById(R.id.authInfo);
        builder.append(model.detail.first == null ? "" : model.detail.first);
        builder.append(model.detail.second == null ? "" : model.detail.second);
        builder.append(model.detail.third == null ? "" : model.detail.third);
        String info = builder.toString();
        // Lets links inside the HTML text respond to taps.
        infoView.setMovementMethod(LinkMovementMethod.getInstance());
        // For example, first "<b>A</b>", second null and third "B" give "<b>A</b>B" rendered as
        // HTML; when all three are null the view is cleared and hidden.
        if (!AppUtils.isEmpty(info)) {
            infoView.setText(Html.fromHtml(info));
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setText("");
            infoView.setVisibility(View.GONE);
        }
        
        Button btn = (Button) findViewById(R.id.permitButton);
        btn.setOnClickListener(new PointSwitchingCompleteClickListener(this));
    }
    
    @Override
    public final void onBackPressed() {
        Invocation invocation = SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this);
        CrashlyticsAspect aspect = CrashlyticsAspect.getInstance();
        aspect.getClass();
        // Logs the back press before navigating away.
        CrashlyticsAspect.logOnBackPressed(invocation);
        
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        // Goes to the top page instead of the previous screen; finish then closes this activity.
        TopPage.startTopPage(this, transition, false);
        finish();
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads on restore, so the model must be Serializable.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }
    
    /**
     * Join points built once in the static block and used to record the onCreate and onBackPressed
     * calls.
     */
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public static final Invocation.InvocationTarget onBackPressedJoinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(PointSwitchingComplete.class, "PointSwitchingComplete.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.point.PointSwitchingComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.point.PointSwitchingComplete", "", "", "void"));
    }
}
