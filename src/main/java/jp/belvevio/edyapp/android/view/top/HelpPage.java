/*
 * Shows the help menu. The HelpExtras model is rebuilt from the intent's TRANSITION_PARAMETER
 * unless the saved state holds one under SAVED_KEY_MODEL. Four help buttons then each get a
 * topmenu click listener constructed with this activity.
 */
package jp.belvevio.edyapp.android.view.top;

import model.HelpExtras;

import app.click.topmenu.HelpDialogClick;
import app.click.topmenu.HelpMessageClick;
import app.click.topmenu.HelpOnlineBalanceClick;
import app.click.topmenu.HelpRPointCardClick;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class HelpPage extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    /**
     * params may be null when the intent carries no TRANSITION_PARAMETER; nothing in this class
     * dereferences it, so a missing extra does not fail in onCreate.
     */
    public HelpExtras model;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(HelpPage.class, "HelpPage.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.HelpPage", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The aspect is notified before super.onCreate.
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_current_view);

        // Params are read from the intent unless a model was saved under SAVED_KEY_MODEL, in which
        // case the model comes from the saved state instead.
        if (savedInstanceState == null
                || savedInstanceState.getSerializable("SAVED_KEY_MODEL") == null) {
            model = new HelpExtras();
            model.params =
                    (HelpExtras.HelpParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        } else {
            model = 
                    (HelpExtras) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        final Button onlineBalanceHelpButton = findViewById(R.id.btn_online_balance_help);
        final Button pushHelpButton = findViewById(R.id.btn_push_help);
        final Button dialogHelpButton = findViewById(R.id.btn_dialog_help);
        final Button rPointHelpButton = findViewById(R.id.btn_r_point_card_help);

        /* 各ボタン：クリック動作を追加 */
        onlineBalanceHelpButton.setOnClickListener(new HelpOnlineBalanceClick(this));
        pushHelpButton.setOnClickListener(new HelpMessageClick(this));
        // HelpPage.this and this are the same object here, because the call is made directly
        // inside onCreate.
        dialogHelpButton.setOnClickListener(new HelpDialogClick(HelpPage.this));
        rPointHelpButton.setOnClickListener(new HelpRPointCardClick(this));
    }

}
