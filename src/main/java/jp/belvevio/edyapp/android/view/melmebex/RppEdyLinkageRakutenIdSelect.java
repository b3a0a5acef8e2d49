/*
 * Shows the account name passed in by the launching intent and lets the user link the card to that
 * account or pick another one. The params live in model, which is read from the intent on a fresh
 * launch, restored from the saved bundle after recreation, and written back in
 * onSaveInstanceState. Tapping login with a non-empty secret links through PasswordChargeApi, and
 * LinkageCallback then opens the deposit or amount confirmation screen depending on depositFlow.
 * Tapping login without a secret, or tapping the other-account link, forwards the card key to
 * RppEdyLinkage and closes this screen.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import id.LinkageFlow;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.android.model.melmebex.AmountConfirmArgs;
import jp.belvevio.edyapp.android.model.melmebex.RppEdyLinkageArgs;
import jp.belvevio.edyapp.android.model.melmebex.RppLinkageRakutenIdArgs;
import jp.belvevio.edyapp.android.model.melmebex.TransitionModel;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogCallback;
import xb.ChargeTokenHelper;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import app.charge.UrlLauncher;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

public class RppEdyLinkageRakutenIdSelect extends AppCompatActivity {

    /**
     * Extra key shared by start, which writes it, and onCreate, which reads it; both sides must
     * use the same string.
     */
    private static final String TRANSITION_PARAMETER = "TRANSITION_PARAMETER";

    /**
     * Bundle key for model; onSaveInstanceState writes it and onCreate reads it only when
     * savedInstanceState is non-null.
     */
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";
    
    /**
     * Read by every click handler and by LinkageCallback through activity.model, so it must be set
     * before any of them run.
     */
    RppLinkageRakutenIdArgs model;

    @Override
    @SiteCatalyst(
            pageName = "[Nok_app]mobile_migration:input_rid",
            channel = "mobile_migration"
    )
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_change_rakuten_id_select);

        // A fresh launch takes params from the intent; on recreation the intent is not read again
        // and the saved model is used instead.
        if (savedInstanceState == null) {
            RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams in
                    = (RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams) getIntent().getSerializableExtra(TRANSITION_PARAMETER);

            model = new RppLinkageRakutenIdArgs();
            model.params = in;
        } else {
            model = (RppLinkageRakutenIdArgs) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
        }

        // Params must be non-null: if the intent lacked the extra, in.accountName throws
        // NullPointerException here.
        RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams in = model.params;

        String rakutenId = in.accountName;

        TextView tvWelcome = (TextView)findViewById(R.id.mch_idsel_tv_welcome);
        // The same account name is formatted into the welcome text, the other-account text and the
        // login button label.
        String tvWelcomeText = getString(R.string.SsoTxtId_welcome, rakutenId);
        tvWelcome.setText(tvWelcomeText);

        TextView tvOther   = (TextView)findViewById(R.id.mch_idsel_tv_other);
        String tvOtherText   = getString(R.string.SsoTxtId_other, rakutenId);
        tvOther.setText(tvOtherText);

        Button  btnLogin = (Button)findViewById(R.id.mch_idsel_btn_login);
        String btnLoginText = getString(R.string.btn_login_with_username, rakutenId);
        btnLogin.setText(btnLoginText);

        TextView linkOther   = (TextView)findViewById(R.id.mch_idsel_link_other);
        TextView linkPrivacy = (TextView)findViewById(R.id.mch_idsel_link_privacy);
        TextView linkHelp    = (TextView)findViewById(R.id.mch_idsel_link_help);

        TextView tvPrivacy = (TextView) findViewById(R.id.mch_idsel_tv_privacy);

        getApplicationContext();
        // The privacy link view is hidden and tvPrivacy shows the link instead; LinkMovementMethod
        // makes links in its HTML text clickable.
        linkPrivacy.setVisibility(View.GONE);
        tvPrivacy.setVisibility(View.VISIBLE);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy URL from AppUtils is the format argument of the string resource, and the
        // result is parsed as HTML.
        tvPrivacy.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));

        btnLogin.setOnClickListener(
            new View.OnClickListener() {
                @SiteCatalyst(
                        pageName = "[Nok_app]mobile_migration:input_rid",
                        channel = "mobile_migration",
                        action = "migration_input_rid"
                )
                @Override
                public void onClick(View v) {
                    RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams in = model.params;
                    String userId = in.accountName;
                    String secret = in.secret;
                    // A stored secret allows linking directly from here; an empty or missing one
                    // sends the user to the RppEdyLinkage screen.
                    if (!StringUtil.isEmpty(secret)) {
                        // This path returns without finishing, because LinkageCallback later casts
                        // this activity, reads its model and finishes it itself.
                        LinkageFlow.prepare(RppEdyLinkageRakutenIdSelect.this);
                        // The result comes back through ActionCallback into LinkageCallback's
                        // onAuthSuccess or onAuthFailure.
                        PasswordChargeApi.link(RppEdyLinkageRakutenIdSelect.this, new LinkageFlow.ActionCallback(RppEdyLinkageRakutenIdSelect.this, new LinkageCallback()), in.accountId, in.getCardKey(), userId, secret);
                        return;
                    }
                    RppEdyLinkageArgs.RppEdyLinkageParams out = new RppEdyLinkageArgs.RppEdyLinkageParams();
                    // Shared fields are copied first; depositFlow and accountName are then set
                    // explicitly, so their values replace whatever the copy wrote.
                    ArgsMapper.copy(in, out);
                    out.depositFlow = in.depositFlow;
                    out.accountName = in.getCardKey(); // the card's IDm (accountName here names the member's account)

                    RppEdyLinkage.start(RppEdyLinkageRakutenIdSelect.this, out);
                    // Finishing removes this screen, so going back from RppEdyLinkage does not
                    // return here.
                    finish();
                }
            }
        );

        linkOther.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same forwarding as the no-secret login path, but without the secret check,
                    // so choosing another account always goes through RppEdyLinkage.
                    RppEdyLinkageArgs.RppEdyLinkageParams out = new RppEdyLinkageArgs.RppEdyLinkageParams();
                    ArgsMapper.copy(model.params, out);
                    out.depositFlow = model.params.depositFlow;
                    out.accountName = model.params.getCardKey(); // the card's IDm (accountName here names the member's account)

                    RppEdyLinkage.start(RppEdyLinkageRakutenIdSelect.this, out);
                    finish();
                }
            }
        );

        linkPrivacy.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rakutenPrivacyUrl  = getString(R.string.SsoTxtId_privacy_url);
                    UrlLauncher.openUrlWithDialog(RppEdyLinkageRakutenIdSelect.this, rakutenPrivacyUrl, (DialogCallback) null);
                }
            }
        );

        linkHelp.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help URL comes from a string resource and is opened through UrlLauncher
                    // with no dialog callback.
                    String rakutenIdHelpUrl = getString(R.string.SsoTxtId_help_url);
                    UrlLauncher.openUrlWithDialog(RppEdyLinkageRakutenIdSelect.this, rakutenIdHelpUrl, (DialogCallback) null);
                }
            }
        );
    }

    /**
     * Holds no state of its own; each call casts the given activity to this class, so it works
     * only when fa is this activity.
     */
    static final class LinkageCallback implements LinkageFlow.Listener {

        private LinkageCallback() {}

        @Override
        public void onAuthSuccess(FragmentActivity fa, EdyOnlineShowResultBean result, String token) {
            RppEdyLinkageRakutenIdSelect activity = (RppEdyLinkageRakutenIdSelect) fa;
            RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams in = activity.model.params;

            // The point account and the secret are saved before any navigation, and on both
            // branches.
            ChargeTokenHelper.saveChargeInfo(activity, result.getPointAccount(), in.secret, null);

            // The open dialog is dismissed before the next screen starts.
            FragmentDialogLauncher.dismiss(activity);
            if (in.depositFlow) {
                TransitionModel.TransitionParameter out = new TransitionModel.TransitionParameter();
                ArgsMapper.copy(in, out);
                out.token = token;
                out.userId = in.accountName;
                // The deposit confirmation opens with skipConfirm true and request code 0, and
                // carries the link token and the account name as userId.
                out.skipConfirm = true;
                out.requestCode = 0;
                DepositAmountConfirm.start(activity, out);
                activity.finish();
            } else {
                AmountConfirmArgs.AmountConfirmBase out = new AmountConfirmArgs.AmountConfirmBase();
                ArgsMapper.copy(in, out);
                // the link's token goes with the move (the confirmation sends its message as the auth token);
                // the confirmation has no skip or finish setting (skipConfirm, finishOnResult)
                out.message = token;
                out.requestCode = 0;

                AmountConfirmArgs.AmountConfirmDetails details = new AmountConfirmArgs.AmountConfirmDetails();
                // Limits, balance and point account come from the link result rather than from the
                // incoming params.
                details.maxDown = result.getMaxDown();
                details.minDown = result.getMinDown();
                details.balance = result.getBalance();
                details.rakutenId = result.getPointAccount();
                AmountConfirmArgs.start(activity, out, details);
                activity.finish();
            }
        }

        @Override
        public void onAuthFailure(FragmentActivity fa, ApiResponse error) {
            // Failure only shows an error dialog; the activity stays open, so the user can tap
            // login again.
            ResponseErrorHandler.showErrorDialog(fa, error, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model is stored after super, under SAVED_KEY_MODEL, for the restore branch in
        // onCreate.
        outState.putSerializable(SAVED_KEY_MODEL, model);
    }

    public static void start(Activity from, RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams model) {
        Intent intent = new Intent(from, RppEdyLinkageRakutenIdSelect.class);
        intent.putExtra(TRANSITION_PARAMETER, model);
        // The params' requestCode is passed to startActivityForResult, so the caller's
        // onActivityResult can tell this screen's result apart.
        from.startActivityForResult(intent, model.requestCode);
    }
}
