/*
 * Shows an account-select screen whose texts and login button carry the userName from the
 * transition parameter, and hands this activity to the listener classes for login, other id,
 * privacy and help. RakutenIdSelectCallback handles the reply to the link request: on success it
 * saves login info, marks the session logged in and opens RppUpDownInput with linkFlg true; on
 * error it shows a dialog. openRppEdyLink switches to the manual-entry RppEdyLink screen with the
 * same parameter. The model comes from the intent on first creation and from the saved bundle
 * afterwards.
 */
package jp.belvevio.edyapp.android.view.rpp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import jp.auth.sso.client.ui.account.SsoAccountHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import session.SessionHelper;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;
import jp.belvevio.edyapp.android.listener.rpp.HelpClickListener;
import jp.belvevio.edyapp.android.listener.rpp.LoginClickListener;
import jp.belvevio.edyapp.android.listener.rpp.OtherIdClickListener;
import jp.belvevio.edyapp.android.listener.rpp.PrivacyClickListener;
import jp.belvevio.edyapp.android.model.rpp.EdyLinkIdSelectModel;
import jp.belvevio.edyapp.android.model.rpp.EdyLinkModel;
import jp.belvevio.edyapp.android.model.rpp.UpDownInputModel;
import jp.belvevio.edyapp.android.task.edyonline.EdyOnlineShowCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 *  Edyへの楽天IDリンク画面 - 楽天ID選択画面
 *
 */
public class RppEdyLinkRakutenIdSelect extends AppCompatActivity {

    /**
     * Holds the transition parameter, whose userName, rakutenId and password are read by onCreate
     * and the callback.
     */
    public EdyLinkIdSelectModel model;

    public RppEdyLinkRakutenIdSelect() {
        super();
    }

    public static class RakutenIdSelectCallback implements EdyOnlineShowCallback {
        public RakutenIdSelectCallback(LoginClickListener listener) {
        }

        @Override
        public void onSuccess(final FragmentActivity activity, final EdyOnlineShowResultBean bean, final String addr) {
            final RppEdyLinkRakutenIdSelect activityRppEdyLinkRakutenIdSelect = (RppEdyLinkRakutenIdSelect) activity;
            // The login is saved under the point account returned in the bean, together with the
            // password carried in the transition parameter.
            SsoAccountHelper.saveLoginInfo(
                    activityRppEdyLinkRakutenIdSelect, bean.getPointAccount(), activityRppEdyLinkRakutenIdSelect.model.transitionParameter.password, null);
            SessionHelper.setLoggedIn(activityRppEdyLinkRakutenIdSelect, true);
            EdyLinkIdSelectModel.TransitionParameter param = activityRppEdyLinkRakutenIdSelect.model.transitionParameter;
            UpDownInputModel.TransitionParameter nextParam = new UpDownInputModel.TransitionParameter();
            ArgsMapper.copy(param, nextParam);
            nextParam.addr = addr;
            // rakutenId for the next screen comes from the transition parameter, not the bean, and
            // linkFlg is true here where RppEdyLink passes false.
            nextParam.rakutenId = param.rakutenId;
            nextParam.linkFlg = true;
            nextParam.balance = bean.getBalance();
            nextParam.maxDown = bean.getMaxDown();
            nextParam.maxUp = bean.getMaxUp();
            nextParam.minDown = bean.getMinDown();
            nextParam.minUp = bean.getMinUp();
            nextParam.requestCode = 0;
            RppUpDownInput.open(activityRppEdyLinkRakutenIdSelect, nextParam);
            activityRppEdyLinkRakutenIdSelect.finish();
        }

        @Override
        public void onError(final FragmentActivity activity, final ApiResponse bean) {
            // Only the dialog is shown; the screen and its model are left unchanged.
            ResponseErrorHandler.showErrorDialog(activity, bean, null, null);
            return;
        }
    }

    /**
     * Copies this screen's parameter into an EdyLinkModel parameter with requestCode 0, starts
     * RppEdyLink with it and finishes this screen.
     */
    public static void openRppEdyLink(RppEdyLinkRakutenIdSelect activity) {
        EdyLinkIdSelectModel.TransitionParameter param = activity.model.transitionParameter;
        EdyLinkModel.TransitionParameter nextParam = new EdyLinkModel.TransitionParameter();
        ArgsMapper.copy(param, nextParam);
        nextParam.requestCode = 0;
        Intent intent = new Intent(activity, RppEdyLink.class);
        intent.putExtra("TRANSITION_PARAMETER", nextParam);
        activity.startActivityForResult(intent, nextParam.requestCode);
        activity.finish();
    }

    public static JoinPoint.StaticPart rakutenIdSelectTrace;

    static {
        Factory factory;
        rakutenIdSelectTrace = (factory = new Factory("RppEdyLinkRakutenIdSelect.java", RppEdyLinkRakutenIdSelect.class)).makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppEdyLinkRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 52);
    }

    public void onCreate(Bundle savedInstanceState) {
        JoinPoint actionAspectJTrace = Factory.makeJP(rakutenIdSelectTrace, this, this, savedInstanceState);
        EventTracker.aspectOf().beforeOnCreate(actionAspectJTrace);

        // The page view is recorded only on first creation.
        if (savedInstanceState == null) {
            AppUtils.trackPage("[Android_app]reo:sso", null, null);
        }

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.redy_online_rakuten_id_select);

        final EdyLinkIdSelectModel.TransitionParameter param;
        if (savedInstanceState == null) {
            param = (EdyLinkIdSelectModel.TransitionParameter) this.getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new EdyLinkIdSelectModel();
            model.transitionParameter = param;

            if (!AppUtils.isServiceReady(this)) {
                AppUtils.prepareService(this);
                AppUtils.startService(this);
            }
        } else {
            this.model = (EdyLinkIdSelectModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            // On recreation param is taken from the restored model, so userName is available on
            // both paths.
            param = this.model.transitionParameter;
        }

        // The same userName fills the welcome text, the other-id text and the login button label
        // through format strings.
        final String id = param.userName;

        TextView welcomeTv = (TextView) findViewById(R.id.rpp_idsel_tv_welcome);
        welcomeTv.setText(this.getString(R.string.SsoTxtId_welcome, id));
        TextView otherTv = (TextView) findViewById(R.id.rpp_idsel_tv_other);
        otherTv.setText(this.getString(R.string.SsoTxtId_other, id));

        Button loginBtn = (Button) findViewById(R.id.rpp_idsel_btn_login);
        loginBtn.setText(this.getString(R.string.btn_login_with_username, id));

        TextView otherLink = (TextView) findViewById(R.id.rpp_idsel_link_other);
        TextView privacyLink = (TextView) findViewById(R.id.rpp_idsel_link_privacy);
        TextView helpLink = (TextView) findViewById(R.id.rpp_idsel_link_help);

        TextView privacyTv = (TextView) this.findViewById(R.id.rpp_idsel_tv_privacy);
        // The privacy link view is hidden and the HTML privacy text with the ufs path is shown
        // instead; the hidden link still gets its click listener below.
        privacyLink.setVisibility(View.GONE);
        privacyTv.setVisibility(View.VISIBLE);
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        String ufsPath = AppUtils.getUfsPath(this);
        String okUrlEnc = this.getString(R.string.rakutenPrivacyLink, ufsPath);
        privacyTv.setText(Html.fromHtml(okUrlEnc));

        // 楽天IDログイン
        loginBtn.setOnClickListener(new LoginClickListener(this));

        // ID変更
        otherLink.setOnClickListener(new OtherIdClickListener(this));

        // プライバシーポリシー
        privacyLink.setOnClickListener(new PrivacyClickListener(this));

        // ヘルプ
        helpLink.setOnClickListener(new HelpClickListener(this));

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads on recreation, which also restores the parameter used
        // for the labels.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }
}
