package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import c.b.c.i_2;

import androidx.fragment.app.FragmentActivity;

import j.b.a.b.c.b.ErrorDialog;
import ra.DialogShower;
import dialog.ProgressHelper;
import j.b.a.b.c.f.h.DialogListener;
import j.b.a.b.c.h.ParamBinder;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import edy.net.request.ApiResponse;
import app.charge.AppUtils;
import j.b.a.b.c.m.ResultHandler;
import j.b.a.b.c.m.ResultType;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import j.b.a.b.f.a.CardInfo;
import j.b.a.b.f.c.ChargeType;
import j.b.a.b.f.f.CardOperations;
import j.b.a.b.f.f.ContextPreparer;
import j.b.a.b.g.h.q.b.CompleteModel;
import j.b.a.b.g.h.q.b.InfoConfirmModel;
import j.b.a.b.g.h.q.b.InfoConfirmNewModel;
import j.b.a.b.g.h.q.b.RakutenIdInputModel;
import j.b.a.b.g.h.q.b.RakutenIdSelectModel;
import j.b.a.b.g.h.q.b.SelectCardModel;
import j.b.a.b.j.g.w.b.HelpLinkClickListener;
import j.b.a.b.j.g.w.b.LoginClickListener;
import j.b.a.b.j.g.w.b.OtherLinkClickListener;
import j.b.a.b.j.g.w.b.PrivacyLinkClickListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import j.a.a.c.f.n.CardListHelper;

/**
 * 楽天ID選択画面
 */
public class ChargeConfigRakutenIdSelect extends i_2 {

    public static JoinPoint.StaticPart onCreateJoinPoint;

    public RakutenIdSelectModel model;

    static {
        Factory joinPointFactory = new Factory("ChargeConfigRakutenIdSelect.java", ChargeConfigRakutenIdSelect.class);
        // This static part describes onCreate(Bundle). It is built once per class and reused for
        // every tracked onCreate call.
        onCreateJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 85);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The join point is tracked before super.onCreate, so the event is recorded even if setup
        // below throws.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, bundle);
        EventTracker.getInstance().trackEvent(joinPoint);
        super.onCreate(bundle);
        setContentView(R.layout.charge_setting_rakuten_id_select);
        RakutenIdSelectModel.Params params;
        // A null bundle means a fresh start, so params come from the intent extra. On recreation
        // the whole saved model is restored, including card fields set by the callbacks. Params
        // must not be null, because rakutenId is read from it unconditionally.
        if (bundle == null) {
            params = (RakutenIdSelectModel.Params) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new RakutenIdSelectModel();
            this.model.params = params;
        } else {
            this.model = (RakutenIdSelectModel) bundle.getSerializable("SAVED_KEY_MODEL");
            params = this.model.params;
        }
        // The same stored ID fills the welcome text, the "other" text and the login button label.
        String rakutenId = params.rakutenId;
        TextView welcomeText = (TextView) findViewById(R.id.csidsel_tv_welcome);
        welcomeText.setText(getString(R.string.SsoTxtId_welcome, rakutenId));
        TextView otherText = (TextView) findViewById(R.id.csidsel_tv_other);
        otherText.setText(getString(R.string.SsoTxtId_other, rakutenId));
        Button button = (Button) findViewById(R.id.csidsel_btn_login);
        button.setText(getString(R.string.btn_login_with_username, rakutenId));
        TextView otherLink = (TextView) findViewById(R.id.csidsel_link_other);
        TextView privacyLink = (TextView) findViewById(R.id.csidsel_link_privacy);
        TextView helpLink = (TextView) findViewById(R.id.csidsel_link_help);
        TextView privacyText = (TextView) findViewById(R.id.csidsel_tv_privacy);
        getApplicationContext();
        // The plain privacy link is hidden (GONE) and the HTML privacy text is shown (VISIBLE)
        // instead. LinkMovementMethod makes the links inside that HTML clickable.
        privacyLink.setVisibility(8);
        privacyText.setVisibility(0);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getAppName(this))));
        button.setOnClickListener(new LoginClickListener(this));
        otherLink.setOnClickListener(new OtherLinkClickListener(this));
        privacyLink.setOnClickListener(new PrivacyLinkClickListener(this));
        helpLink.setOnClickListener(new HelpLinkClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The model is saved whole so that onCreate can restore params and card fields after
        // recreation.
        bundle.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Opens ID input with the given ID and request code 0, then finishes this screen, so going
     * back does not return here.
     */
    public static void openRakutenIdInput(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect, String rakutenId) {
        RakutenIdInputModel.Params params = new RakutenIdInputModel.Params();
        ParamBinder.copyFields(chargeConfigRakutenIdSelect.model.params, params);
        params.rakutenId = rakutenId;
        params.requestCode = 0;
        // Reading the static field initializes the target screen's class
        JoinPoint.StaticPart inputJoinPoint = ChargeConfigRakutenIdInput.joinPointStaticPart;
        Intent intent = new Intent(chargeConfigRakutenIdSelect, ChargeConfigRakutenIdInput.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        chargeConfigRakutenIdSelect.startActivityForResult(intent, params.requestCode);
        chargeConfigRakutenIdSelect.finish();
    }

    /**
     * cardIndex selects the card within arrayList. The session and credential fields are assigned
     * after copyFields, so these values win over whatever it copied.
     */
    public static void openInfoConfirmNewWithCard(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> arrayList, int cardIndex, String rakutenId) {
        InfoConfirmNewModel.Params params = new InfoConfirmNewModel.Params();
        ParamBinder.copyFields(chargeConfigRakutenIdSelect.model.params, params);
        params.chargeType = ChargeType.RAKUTEN_CREDIT_CARD_CHARGE;
        params.loginId = chargeConfigRakutenIdSelect.model.params.loginId;
        params.password = chargeConfigRakutenIdSelect.model.params.password;
        params.sessionId = chargeConfigRakutenIdSelect.model.params.sessionId;
        params.requestCode = chargeConfigRakutenIdSelect.model.params.requestCode;
        params.cardList = arrayList;
        params.rakutenId = rakutenId;
        params.sessionKey = chargeConfigRakutenIdSelect.model.params.sessionKey;
        // storedRakutenId keeps the ID this screen was opened with, while rakutenId carries the ID
        // passed in by the caller.
        params.storedRakutenId = chargeConfigRakutenIdSelect.model.params.rakutenId;
        params.fromRakutenId = true;
        // The progress indicator is hidden before the next screen starts and this one finishes.
        ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
        ChargeConfigInfoConfirmNew.start(chargeConfigRakutenIdSelect, params, cardIndex);
        chargeConfigRakutenIdSelect.finish();
    }

    /**
     * Same hand-off as openInfoConfirmNewWithCard, but without a card index, so the user picks the
     * card on the next screen.
     */
    public static void openSelectCard(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> arrayList, String rakutenId) {
        SelectCardModel.Params params = new SelectCardModel.Params();
        ParamBinder.copyFields(chargeConfigRakutenIdSelect.model.params, params);
        params.storedRakutenId = chargeConfigRakutenIdSelect.model.params.rakutenId;
        params.sessionId = chargeConfigRakutenIdSelect.model.params.sessionId;
        params.requestCode = chargeConfigRakutenIdSelect.model.params.requestCode;
        params.cardList = arrayList;
        params.rakutenId = rakutenId;
        params.sessionKey = chargeConfigRakutenIdSelect.model.params.sessionKey;
        params.fromRakutenId = true;
        ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
        ChargeConfigSelectCard.start(chargeConfigRakutenIdSelect, params);
        chargeConfigRakutenIdSelect.finish();
    }

    /**
     * Builds the card details from the model's stored token, index and key. Unlike the other open
     * methods, this one does not call finish().
     */
    public static void openComplete(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect) {
        CompleteModel.Params params = new CompleteModel.Params();
        ParamBinder.copyFields(chargeConfigRakutenIdSelect.model.params, params);
        RakutenIdSelectModel rakutenIdSelectModel = chargeConfigRakutenIdSelect.model;
        CardInfo.Details details = new CardInfo.Details();
        details.cardToken = rakutenIdSelectModel.cardToken;
        details.cardIndex = rakutenIdSelectModel.cardIndex;
        details.cardKey = rakutenIdSelectModel.cardKey;
        params.cardInfo = details;
        params.showSuccess = true;
        // Request code 0 here, regardless of the request code held in params.
        params.requestCode = 0;
        ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
        ChargeConfigComplete.start(chargeConfigRakutenIdSelect, params);
    }

    /**
     * Every callback casts or uses the screen context as this activity, so it must only be passed
     * to card operations started from this screen.
     */
    public static class CardInfoCallback implements CardOperations.Listener {
        @Override
        public void onCancel(FragmentActivity screenContext) {
            // Cancel only hides the progress indicator. The user stays on this screen.
            ProgressHelper.hideProgress(screenContext);
        }

        @Override
        public void onDismiss(FragmentActivity screenContext) {
        }

        @Override
        public void onError(FragmentActivity screenContext, ServerRequest<?, ?> serverRequest) {
        }

        @Override
        public void onUuCardInfo(FragmentActivity screenContext, ChargeGetUuCardInfoResultBean chargeGetUuCardInfoResultBean, String cardToken, String cardKey, int cardIndex, String note, String remark, boolean flag) {
            ChargeType chargeType = ChargeType.RAKUTEN_CREDIT_CARD_CHARGE;
            // The cast assumes the callback was registered by this activity. Any other context
            // throws ClassCastException.
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = (ChargeConfigRakutenIdSelect) screenContext;
            RakutenIdSelectModel rakutenIdSelectModel = chargeConfigRakutenIdSelect.model;
            // Card fields go into the model rather than locals so that openComplete and the
            // auto-charge request can read them later, and so they are saved in
            // onSaveInstanceState.
            rakutenIdSelectModel.cardNumber = chargeGetUuCardInfoResultBean.getCreditCardNo();
            rakutenIdSelectModel.cardToken = cardToken;
            rakutenIdSelectModel.cardKey = cardKey;
            rakutenIdSelectModel.cardIndex = cardIndex;
            chargeGetUuCardInfoResultBean.isFirstAuthInformation();
            RakutenIdSelectModel.Params params = rakutenIdSelectModel.params;
            if (!chargeGetUuCardInfoResultBean.isFirstAuthInformation()) {
                // Charge params are stored and the charge is reported finished before moving to
                // confirmation.
                AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, params.loginId, params.password, params.sessionId, params.sessionKey);
                CardListHelper.notifyChargeFinished(screenContext, params.sessionId, params.sessionKey, null);
                InfoConfirmModel.Params params2 = new InfoConfirmModel.Params();
                RakutenIdSelectModel.Params params3 = chargeConfigRakutenIdSelect.model.params;
                ParamBinder.copyFields(params3, params2);
                params2.cardToken = chargeConfigRakutenIdSelect.model.cardToken;
                params2.cardIndex = chargeConfigRakutenIdSelect.model.cardIndex;
                params2.chargeType = chargeType;
                params2.cardNumber = chargeConfigRakutenIdSelect.model.cardNumber;
                params2.sessionId = params3.sessionId;
                // The confirmation screen is started with the caller's request code, and this
                // screen then finishes.
                params2.requestCode = params3.requestCode;
                params2.cardKey = chargeConfigRakutenIdSelect.model.cardKey;
                params2.fromRakutenId = true;
                ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
                // Reading the static field initializes the target screen's class
                JoinPoint.StaticPart confirmJoinPoint = ChargeConfigInfoConfirm.joinPointStaticPart;
                Intent intent = new Intent(chargeConfigRakutenIdSelect, ChargeConfigInfoConfirm.class);
                intent.putExtra("TRANSITION_PARAMETER", params2);
                chargeConfigRakutenIdSelect.startActivityForResult(intent, params2.requestCode);
                chargeConfigRakutenIdSelect.finish();
                return;
            }
            // The request runs on the application context so it does not hold the activity. The
            // callback keeps only a weak reference.
            AppUtils.startCardInfoRequest(screenContext.getApplicationContext(), new ChargeMethodCallback(chargeConfigRakutenIdSelect), params.loginId, params.password, chargeType, params.sessionId, cardToken, cardKey, cardIndex, "");
        }

        @Override
        public void onCardTokenList(FragmentActivity screenContext, ChargeGetCardTokenListResultBean chargeGetCardTokenListResultBean, String rakutenId, String text, long number, String note, String remark, boolean flag, String detail) {
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = (ChargeConfigRakutenIdSelect) screenContext;
            RakutenIdSelectModel.Params params = chargeConfigRakutenIdSelect.model.params;
            String loginId = params.loginId;
            String password = params.password;
            String sessionId = params.sessionId;
            String sessionKey = params.sessionKey;
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> uucCardList = chargeGetCardTokenListResultBean.getUucCardList();
            int uucCount = CardListHelper.countUucCards(uucCardList);
            if (uucCount == 1) {
                int uucIndex = CardListHelper.getFirstUucCardIndex(uucCardList);
                AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, loginId, password, sessionId, sessionKey);
                ChargeConfigRakutenIdSelect.openInfoConfirmNewWithCard(chargeConfigRakutenIdSelect, uucCardList, uucIndex, rakutenId);
            } else if (uucCount > 1) {
                AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, loginId, password, sessionId, sessionKey);
                ChargeConfigRakutenIdSelect.openSelectCard(chargeConfigRakutenIdSelect, uucCardList, rakutenId);
            } else {
                int tokenCount = CardListHelper.countCardTokens(uucCardList);
                if (tokenCount == 1) {
                    int tokenIndex = CardListHelper.getFirstCardTokenIndex(uucCardList);
                    AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, loginId, password, sessionId, sessionKey);
                    ChargeConfigRakutenIdSelect.openInfoConfirmNewWithCard(chargeConfigRakutenIdSelect, uucCardList, tokenIndex, rakutenId);
                } else if (tokenCount > 1) {
                    AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, loginId, password, sessionId, sessionKey);
                    ChargeConfigRakutenIdSelect.openSelectCard(chargeConfigRakutenIdSelect, uucCardList, rakutenId);
                } else if (uucCardList == null || uucCardList.size() < 1) {
                    AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, loginId, password, sessionId, sessionKey);
                    // Index -1 is passed because there is no card to point at, and the list passed
                    // on may be null here.
                    ChargeConfigRakutenIdSelect.openInfoConfirmNewWithCard(chargeConfigRakutenIdSelect, uucCardList, -1, rakutenId);
                } else {
                    AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, loginId, password, sessionId, sessionKey);
                    // The list is non-empty but has no UUC card and no card token, so the choice
                    // is left to the selection screen.
                    ChargeConfigRakutenIdSelect.openSelectCard(chargeConfigRakutenIdSelect, uucCardList, rakutenId);
                }
            }
        }
    }

    public static class ErrorDialogListener implements DialogListener {
        public ErrorDialogListener() {
        }

        @Override
        public void onPositiveClick(FragmentActivity screenContext, DialogInterface dialogInterface) {
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = (ChargeConfigRakutenIdSelect) screenContext;
            RakutenIdSelectModel.Params params = chargeConfigRakutenIdSelect.model.params;
            AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, params.loginId, params.password, params.sessionId, params.sessionKey);
            CardListHelper.notifyChargeFinished(screenContext, params.sessionId, params.sessionKey, null);
            ChargeConfigRakutenIdSelect.openComplete(chargeConfigRakutenIdSelect);
        }
    }

    /**
     * The activity is held weakly so that a pending request does not keep a destroyed screen in
     * memory.
     */
    public static class ChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdSelect> selectRef;

        public ChargeMethodCallback(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect) {
            this.selectRef = new WeakReference<>(chargeConfigRakutenIdSelect);
        }

        @Override
        public void onStart(Context context, edy.net.request.ApiRequest serverRequestBean, ApiAsyncTask serverRequest) {
            ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBean) serverRequestBean;
        }

        @Override
        public void onSuccess2(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) serverResponse;
            ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBean) serverRequestBean;
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = this.selectRef.get();
            // The request can outlive the screen. If the activity was collected or is finishing,
            // the response is dropped and no further screen is opened.
            if (chargeConfigRakutenIdSelect != null && !chargeConfigRakutenIdSelect.isFinishing()) {
                RakutenIdSelectModel rakutenIdSelectModel = chargeConfigRakutenIdSelect.model;
                if (rakutenIdSelectModel != null) {
                    // The context is prepared before the auto-charge check and the ID lookups
                    // below read from it.
                    ContextPreparer.prepare(context);
                    RakutenIdSelectModel.Params params = rakutenIdSelectModel.params;
                    String loginId = params.loginId;
                    String password = params.password;
                    // When auto charge must be set, the complete screen is opened only after
                    // AutoChargeSetCallback succeeds. Otherwise it opens right away.
                    if (AppUtils.needsAutoChargeSet(context)) {
                        // The auto-charge request uses the card token, key and index stored in the
                        // model by onUuCardInfo.
                        AppUtils.startAutoChargeSet(chargeConfigRakutenIdSelect.getApplicationContext(), new AutoChargeSetCallback(chargeConfigRakutenIdSelect), loginId, password, ChargeType.RAKUTEN_CREDIT_CARD_CHARGE, AppUtils.getUserId(context), AppUtils.getDeviceId(context), AppUtils.getAppId(context), "", rakutenIdSelectModel.cardToken, rakutenIdSelectModel.cardKey, rakutenIdSelectModel.cardIndex);
                        return;
                    }
                    AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, loginId, password, params.sessionId, params.sessionKey);
                    CardListHelper.notifyChargeFinished(chargeConfigRakutenIdSelect, params.sessionId, params.sessionKey, null);
                    ChargeConfigRakutenIdSelect.openComplete(chargeConfigRakutenIdSelect);
                }
            }
        }

        @Override
        public void onFailure(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) serverResponse;
            ChargeSetChargeMethodRequestBean chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBean) serverRequestBean;
            ResultHandler.handleResult(this.selectRef.get(), chargeSetChargeMethodResultBean, null, null);
        }
    }

    /**
     * Second step after the charge method is set. On success, it saves the charge type and then
     * completes.
     */
    public static class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdSelect> selectRef;

        public AutoChargeSetCallback(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect) {
            this.selectRef = new WeakReference<>(chargeConfigRakutenIdSelect);
        }

        @Override
        public void onStart(Context context, edy.net.request.ApiRequest serverRequestBean, ApiAsyncTask serverRequest) {
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) serverRequestBean;
        }

        @Override
        public void onSuccess2(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) serverResponse;
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) serverRequestBean;
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = this.selectRef.get();
            if (chargeConfigRakutenIdSelect != null && !chargeConfigRakutenIdSelect.isFinishing()) {
                RakutenIdSelectModel rakutenIdSelectModel = chargeConfigRakutenIdSelect.model;
                if (rakutenIdSelectModel != null) {
                    RakutenIdSelectModel.Params params = rakutenIdSelectModel.params;
                    // The charge type is saved only after the server accepts auto charge.
                    AppUtils.saveChargeType(context, ChargeType.RAKUTEN_CREDIT_CARD_CHARGE);
                    AppUtils.setChargeParams(chargeConfigRakutenIdSelect, null, params.loginId, params.password, params.sessionId, params.sessionKey);
                    CardListHelper.notifyChargeFinished(context, params.sessionId, params.sessionKey, null);
                    ChargeConfigRakutenIdSelect.openComplete(chargeConfigRakutenIdSelect);
                }
            }
        }

        @Override
        public void onFailure(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) serverResponse;
            AutoChargeSetRequestBean autoChargeSetRequestBean = (AutoChargeSetRequestBean) serverRequestBean;
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = this.selectRef.get();
            if (chargeConfigRakutenIdSelect != null && !chargeConfigRakutenIdSelect.isFinishing()) {
                // The card-loading flag is cleared before the branch, so it is reset for both
                // error paths.
                AppUtils.setCardLoading(context, false);
                // An ERROR_DIALOG result shows a dialog whose positive button still ends on the
                // complete screen. Every other result type goes to the generic handler.
                if (ResultHandler.getResultType(autoChargeSetResultBean) == ResultType.ERROR_DIALOG) {
                    ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
                    ErrorDialog errorDialog = new ErrorDialog();
                    // A fresh listener is attached. Its positive click reads params from whichever
                    // activity instance it receives.
                    AppUtils.setErrorDialogListener(errorDialog, context, new ErrorDialogListener());
                    DialogShower.show(chargeConfigRakutenIdSelect, errorDialog);
                    return;
                }
                ResultHandler.handleResult(chargeConfigRakutenIdSelect, autoChargeSetResultBean, null, null);
            }
        }
    }
}
