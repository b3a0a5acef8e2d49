/*
 * Runs the screen that shows a Rakuten ID carried in from the previous screen and takes a password
 * for it while setting up card charging. onCreate builds or restores a
 * RakutenIdRegisteredInputModel, finds the password fragment and wires the buttons and links. The
 * static nested callbacks then carry the flow: CardInfoCallback gets the token-list and card-info
 * results and picks the next screen, and ChargeRequestCallback handles the card authorization
 * result. The model is the shared state. Callbacks read the Edy number and parameter from it and
 * write the card key, token and type into it, and onSaveInstanceState keeps it across recreation.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import edy.app.lib.core.charge.card.UuCardApi;
import payment.model.ChargeSetting;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ApiAsyncTask;
import app.model2.EdyCardRef;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import dialog.ProgressDialogHelper;
import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.charge.ErrorHandler;
import util.HtmlTextHelper;
import chargeconfig.ChargeConfigModel;
import edy.app.lib.core.model.charge.config.card.RakutenIdRegisteredInputModel;
import edy.app.lib.core.model.charge.config.card.RakutenIdSelectModel;
import charge.state.TokenListState;
import edy.app.lib.core.view.charge.config.card.NextClickListener;
import edy.app.lib.core.view.charge.config.card.OtherIdClickListener;
import terms.CardTermsClickListener;
import app.charge.CardUtils;
import app.charge2.BankChargeHelper;
import service.CardServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChargeConfigRakutenIdRegisteredInput extends AppCompatActivity {

    @BindView(R.id.next_btn)
    public Button nextButton;

    @BindView(R.id.other_id_link)
    public TextView otherIdLink;

    @BindView(R.id.terms_link)
    public TextView chargeTermsLink;

    @BindView(R.id.tv_privacy)
    public TextView privacyLink;

    /**
     * AspectJ static join point for onCreate, set once in the static block at the end and passed
     * to EventTracker before any other work in onCreate.
     */
    public static JoinPoint.StaticPart factory;

    /**
     * Screen state: the parameter from the previous screen, the password that clearPassword
     * resets, and the card number, key, token and type that CardInfoCallback fills in. It is saved
     * and restored whole under one bundle key.
     */
    public RakutenIdRegisteredInputModel chargeConfig;

    /**
     * Found in the layout rather than added in code, so it exists only if the layout declares
     * R.id.r_pw_input.
     */
    public RakutenPasswordInputFragment passwordFragment;

    @Override
    public void onCreate(Bundle bundle) {
        // Tracking fires at the very start, before the layout or any view is set up.
        JoinPoint joinPoint = Factory.makeJP(factory, this, this, bundle);
        EventTracker.aspectOf().trackOnCreate(joinPoint);
        super.onCreate(bundle);
        setContentView(R.layout.charge_config_card_rakuten_id_registered_input);
        // Binding must come before the listener setup below, which uses the bound fields; without
        // it they are null.
        ButterKnife.bind(this);
        // A fresh start builds the model from the launching intent's parameter. A recreation
        // restores the whole model, entered values included, from the key onSaveInstanceState
        // writes.
        if (bundle == null) {
            this.chargeConfig = new RakutenIdRegisteredInputModel((RakutenIdSelectModel.Parameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER"));
        } else {
            this.chargeConfig = (RakutenIdRegisteredInputModel) bundle.getSerializable("SAVE_INSTANCE_CHARGE_CONFIG_UNSET_ACTIVITY");
        }
        this.passwordFragment = (RakutenPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.r_pw_input);
        RakutenPasswordInputFragment rakutenPasswordInputFragment = this.passwordFragment;
        RakutenIdRegisteredInputModel model = this.chargeConfig;
        // Throws if the layout holds no fragment under r_pw_input or the model carries no
        // parameter.
        rakutenPasswordInputFragment.setRakutenId(HtmlTextHelper.formatRakutenId(model.parameter.rakutenId));
        final Context applicationContext = getApplicationContext();
        // The fragment reports password validity through this listener, which sets the next
        // button's enabled state.
        this.passwordFragment.listener = new PasswordValidityListener(null);
        this.nextButton.setOnClickListener(new NextClickListener(this));
        this.otherIdLink.setOnClickListener(new OtherIdClickListener(this, applicationContext));
        this.chargeTermsLink.setOnClickListener(new CardTermsClickListener(this));
        // The privacy text is built from HTML with the policy URL filled in, and a custom movement
        // method is set on it for its link.
        this.privacyLink.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this));
        this.privacyLink.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the same key onCreate reads back.
        bundle.putSerializable("SAVE_INSTANCE_CHARGE_CONFIG_UNSET_ACTIVITY", this.chargeConfig);
    }

    /**
     * Opens the confirmation screen for one card. cardIndex picks the card in cardList and is -1
     * when the list is null or empty; the Edy number comes from the model, and the member name and
     * token come from the token-list callback. The activity then finishes, so back does not return
     * to the password step.
     */
    public static void goToConfirm(ChargeConfigRakutenIdRegisteredInput input, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, int cardIndex, String token, String userName) {
        RakutenIdSelectModel.Parameter parameter = input.chargeConfig.parameter;
        ChargeConfigInfoConfirmNew.launch(input, new ChargeConfigModel.ChargeConfigParam(parameter.edyNo, userName, cardList, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, null, token), cardIndex);
        input.finish();
    }

    /**
     * Sends the user to pick a card: the card (its Edy number and IDm), the mode, the cards and the
     * member's name; the card selection signs the member in itself.
     */
    public static void goToCardSelect(ChargeConfigRakutenIdRegisteredInput input, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, String token, String userName) {
        // The mode count is always 0; label and name take the Edy number and card number from the
        // model's parameter.
        TokenListState.TokenListDetail cardParameter = new TokenListState.TokenListDetail();
        RakutenIdSelectModel.Parameter parameter = input.chargeConfig.parameter;
        cardParameter.label = parameter.edyNo;
        cardParameter.name = parameter.getCardNumber();
        cardParameter.count = 0;
        cardParameter.cards = cardList;
        // Unlike the select screen, the name here comes from the callback's userName, not from the
        // model's parameter.
        cardParameter.token = userName;
        ChargeConfigSelectCard.start(input, cardParameter);
        input.finish();
    }

    /**
     * Clears the password in both the model and the EditText, so neither a retry nor saved state
     * keeps the rejected value. The fragment view must contain rpif_et_pw, or this throws.
     */
    public static void clearPassword(ChargeConfigRakutenIdRegisteredInput input) {
        EditText passwordText = (EditText) input.findViewById(R.id.r_pw_input).findViewById(R.id.rpif_et_pw);
        input.chargeConfig.password = "";
        passwordText.setText("");
    }

    /**
     * Enables the next button only while the fragment reports a valid password. The cast means it
     * works only when the fragment sits in this activity.
     */
    public static class PasswordValidityListener implements RakutenPasswordInputFragment.Listener {
        public PasswordValidityListener(NextClickListener nextClickListener) {
        }

        @Override
        public void setNextEnabled(FragmentActivity activity, boolean valid) {
            ((ChargeConfigRakutenIdRegisteredInput) activity).nextButton.setEnabled(valid);
        }
    }

    /**
     * Dialog action that abandons the registered ID and restarts at the plain ID input screen,
     * keeping only the card.
     */
    public static class ReturnToIdInputListener implements DialogClickListener {
        /**
         * Model captured when the listener is built; only its parameter is passed on.
         */
        public final RakutenIdRegisteredInputModel chargeConfig;

        public ReturnToIdInputListener(RakutenIdRegisteredInputModel model) {
            this.chargeConfig = model;
        }

        @Override
        public void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            RakutenIdRegisteredInputModel model = this.chargeConfig;
            ChargeConfigRakutenIdInput.launch(activity, model.parameter);
            activity.finish();
        }
    }

    /**
     * Receives the card API results for this screen. The token-list, card-info and failure
     * handlers cast the activity to this class, so it must be used only from here.
     */
    public static class CardInfoCallback implements UuCardApi.Callback {
        public CardInfoCallback(NextClickListener nextClickListener) {
        }

        @Override
        public void onCardTokenListReceived(FragmentActivity activity, ChargeGetCardTokenListResultBean result, String token, String secondaryToken, long issuedAt, String statusCode, String statusMessage, boolean cached, String userName) {
            ChargeConfigRakutenIdRegisteredInput input = (ChargeConfigRakutenIdRegisteredInput) activity;
            ProgressDialogHelper.dismiss(activity);
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> uucCardList = result.getUucCardList();
            int preferredCount = CardUtils.countUsableRakutenCards(uucCardList);
            int availableCount = CardUtils.countUsableCards(uucCardList);
            int preferredIndex = CardUtils.indexOfRakutenCard(uucCardList);
            // Routing: one preferred card goes straight to confirmation and several go to
            // selection; with none preferred, the usable count decides the same way. Example:
            // three cards, none preferred and one usable, opens confirmation at that card's index.
            // A null or empty list opens confirmation with index -1. A non-empty list with no
            // usable card still goes to selection.
            if (preferredCount == 1) {
                ChargeConfigRakutenIdRegisteredInput.goToConfirm(input, uucCardList, preferredIndex, token, userName);
            } else if (preferredCount > 1) {
                ChargeConfigRakutenIdRegisteredInput.goToCardSelect(input, uucCardList, token, userName);
            } else if (availableCount == 1) {
                ChargeConfigRakutenIdRegisteredInput.goToConfirm(input, uucCardList, CardUtils.indexOfUsableCard(uucCardList), token, userName);
            } else if (availableCount > 1) {
                ChargeConfigRakutenIdRegisteredInput.goToCardSelect(input, uucCardList, token, userName);
            } else if (uucCardList == null || uucCardList.size() <= 0) {
                ChargeConfigRakutenIdRegisteredInput.goToConfirm(input, uucCardList, -1, token, userName);
            } else {
                ChargeConfigRakutenIdRegisteredInput.goToCardSelect(input, uucCardList, token, userName);
            }
        }

        @Override
        public void onCardInfoReceived(FragmentActivity activity, ChargeGetUuCardInfoResultBean cardInfo, String uuCardKey, String uuCardToken, int uuCardType, String statusCode, String statusMessage, boolean cached) {
            ChargeConfigRakutenIdRegisteredInput input = (ChargeConfigRakutenIdRegisteredInput) activity;
            RakutenIdRegisteredInputModel model = input.chargeConfig;
            // The card number, key, token and type are stored in the model before branching, so
            // they survive recreation through saved state.
            model.creditCardNo = cardInfo.getCreditCardNo();
            cardInfo.getPeriodDate();
            cardInfo.isFirstAuthInformation();
            model.uuCardKey = uuCardKey;
            model.uuCardToken = uuCardToken;
            model.uuCardType = uuCardType;
            cardInfo.isFirstAuthInformation();
            // When isFirstAuthInformation is false, the credit input screen opens with the
            // registered card list and card key, and this activity stays open under it. Otherwise
            // the card is authorized directly below.
            if (!cardInfo.isFirstAuthInformation()) {
                ProgressDialogHelper.dismiss(activity);
                RakutenIdSelectModel.Parameter parameter = model.parameter;
                ChargeConfigModel.ChargeConfigParam creditParameter = new ChargeConfigModel.ChargeConfigParam(parameter.edyNo, parameter.userName, UuCardApi.registeredCard(model.uuCardToken), ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, null, model.uuCardKey);
                Intent intent = new Intent(input, ChargeConfigRakutenIdCreditInput.class);
                intent.putExtra("TRANSITION_PARAMETER", creditParameter);
                input.startActivity(intent);
                return;
            }
            // The progress dialog stays up for this request, and ChargeRequestCallback.onSuccess
            // dismisses it. get(0) needs registeredCard to return at least one card.
            CardServices.authorizeUuCard(input.getApplicationContext(), new ChargeRequestCallback(input, null), model.parameter.edyNo, model.parameter.getCardNumber(), uuCardKey, UuCardApi.registeredCard(uuCardToken).get(0), "");
        }

        @Override
        public void onRequestStarted(FragmentActivity activity, ApiAsyncTask<?, ?> task) {
        }

        @Override
        public void onFailure(FragmentActivity activity) {
            ChargeConfigRakutenIdRegisteredInput input = (ChargeConfigRakutenIdRegisteredInput) activity;
            // A finishing activity is left alone. Otherwise the dialog closes and the rejected
            // password is cleared so the member types it again.
            if (!input.isFinishing()) {
                ProgressDialogHelper.dismiss(activity);
                ChargeConfigRakutenIdRegisteredInput.clearPassword(input);
            }
        }

        @Override
        public void onCancelled(FragmentActivity activity) {
        }
    }

    /**
     * Handles the authorization result. It holds the activity weakly, so a pending request does
     * not keep a destroyed screen alive. onFailure and onSuccess first check that the activity
     * still exists and is not finishing.
     */
    public static class ChargeRequestCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdRegisteredInput> inputRef;

        public ChargeRequestCallback(ChargeConfigRakutenIdRegisteredInput input, NextClickListener nextClickListener) {
            this.inputRef = new WeakReference<>(input);
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onFailure(ApiResponse result, Context context, ApiRequest request) {
            ChargeConfigRakutenIdRegisteredInput input = this.inputRef.get();
            if (input != null && !input.isFinishing()) {
                ChargeConfigRakutenIdRegisteredInput.clearPassword(input);
                // The result is cast to ChargeSetChargeMethodResultBean, so any other response
                // type throws here.
                ErrorHandler.showErrorWithDialog(input, (ChargeSetChargeMethodResultBean) result, null, null);
            }
        }

        @Override
        public void onSuccess(ApiResponse result, Context context, ApiRequest request) {
            RakutenIdRegisteredInputModel model;
            ChargeConfigRakutenIdRegisteredInput input = this.inputRef.get();
            // The model is read inside the guard, so a null model also skips the transition.
            if (input != null && !input.isFinishing() && (model = input.chargeConfig) != null) {
                ProgressDialogHelper.dismiss(input);
                // The fee notice is marked as given before the completion screen opens, as after
                // the other charge-method set-ups.
                BankChargeHelper.setCommissionFeeNotified(input);
                // The completion screen gets only the Edy number.
                ChargeConfigRakutenIdRegisteredComplete.launch(input, new EdyCardRef(model.parameter.edyNo));
            }
        }
    }

    static {
        // Builds the static join point that describes onCreate once, at class load, before any
        // instance can run onCreate.
        Factory ajcFactory = new Factory("ChargeConfigRakutenIdRegisteredInput.java", ChargeConfigRakutenIdRegisteredInput.class);
        factory = ajcFactory.makeSJP("method-execution", ajcFactory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredInput", "android.os.Bundle", "savedInstanceState", "", "void"), 91);
    }
}
