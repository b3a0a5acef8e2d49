/*
 * Runs the screen that greets a member by a stored user name and offers to log in with it, to use
 * another ID, or to read the privacy and help pages. onCreate builds or restores a
 * RakutenIdSelectModel and fills the greeting texts from its parameter; the model is the state the
 * static helpers read. SelectCardCallback receives the card token list and opens the confirmation
 * or card selection screen through goToConfirm or goToCardSelect, and either one finishes this
 * screen. Both helpers need the model and its parameter set, which onCreate does on a fresh start
 * and on recreation.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import edy.app.lib.core.charge.card.UuCardApi;
import payment.model.ChargeSetting;
import edy.net.request.ApiAsyncTask;
import dialog.ProgressDialogHelper;
import app.charge.AppUtils;
import chargeconfig.ChargeConfigModel;
import edy.app.lib.core.model.charge.config.card.RakutenIdSelectModel;
import charge.state.TokenListState;
import edy.app.lib.core.view.charge.config.card.LoginClickListener;
import edy.app.lib.core.view.charge.config.card.OtherLinkClickListener;
import edy.app.lib.core.view.charge.config.card.PrivacyClickListener;
import listener.HelpClickListener;
import app.charge.CardUtils;

import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChargeConfigRakutenIdSelect extends AppCompatActivity {
    /**
     * Static join point for onCreate, built in the static block below and passed to EventTracker
     * at the start of onCreate.
     */
    public static JoinPoint.StaticPart factory;
    /**
     * Holds the parameter from the launching screen, and is saved and restored whole under
     * SAVED_KEY_MODEL.
     */
    public RakutenIdSelectModel model;

    static {
        Factory ajcFactory = new Factory("ChargeConfigRakutenIdSelect.java", ChargeConfigRakutenIdSelect.class);
        factory = ajcFactory.makeSJP("method-execution", ajcFactory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 64);
    }

    /**
     * Opens confirmation for the card at cardIndex, which is -1 for a null or empty list, with the
     * member name and token from the token-list callback. It then finishes, so back skips this
     * screen.
     */
    public static void goToConfirm(ChargeConfigRakutenIdSelect select, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, int cardIndex, String token, String userName) {
        RakutenIdSelectModel.Parameter parameter = select.model.parameter;
        ChargeConfigInfoConfirmNew.launch(select, new ChargeConfigModel.ChargeConfigParam(parameter.edyNo, userName, cardList, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, null, token), cardIndex);
        select.finish();
    }

    public static void goToCardSelect(ChargeConfigRakutenIdSelect select, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, String token) {
        TokenListState.TokenListDetail cardParameter = new TokenListState.TokenListDetail();
        RakutenIdSelectModel.Parameter parameter = select.model.parameter;
        // The mode is always 0 here, and the name shown (token) comes from this screen's parameter
        // rather than the callback's; the card selection signs the member in itself.
        cardParameter.label = parameter.edyNo;
        cardParameter.name = parameter.getCardNumber();
        cardParameter.token = parameter.userName;
        cardParameter.count = 0;
        cardParameter.cards = cardList;
        ChargeConfigSelectCard.start(select, cardParameter);
        select.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        RakutenIdSelectModel.Parameter parameter;
        JoinPoint joinPoint = Factory.makeJP(factory, this, this, bundle);
        EventTracker.aspectOf().trackOnCreate(joinPoint);
        super.onCreate(bundle);
        setContentView(R.layout.charge_setting_rakuten_id_select);
        // On a fresh start the parameter arrives in the intent and a new model wraps it. On
        // recreation the saved model already carries its parameter. Either way the parameter is
        // set before the texts below use it.
        if (bundle == null) {
            parameter = (RakutenIdSelectModel.Parameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new RakutenIdSelectModel();
            this.model.parameter = parameter;
        } else {
            this.model = (RakutenIdSelectModel) bundle.getSerializable("SAVED_KEY_MODEL");
            parameter = this.model.parameter;
        }
        // The same user name fills the welcome line, the other-ID line and the login button label.
        String userName = parameter.userName;
        ((TextView) findViewById(R.id.csidsel_tv_welcome)).setText(getString(R.string.SsoTxtId_welcome, userName));
        ((TextView) findViewById(R.id.csidsel_tv_other)).setText(getString(R.string.SsoTxtId_other, userName));
        Button button = (Button) findViewById(R.id.csidsel_btn_login);
        button.setText(getString(R.string.btn_login_with_username, userName));
        TextView otherLink = (TextView) findViewById(R.id.csidsel_link_other);
        TextView privacyLink = (TextView) findViewById(R.id.csidsel_link_privacy);
        TextView helpLink = (TextView) findViewById(R.id.csidsel_link_help);
        TextView privacyText = (TextView) findViewById(R.id.csidsel_tv_privacy);
        getApplicationContext();
        // 8 and 0 are View.GONE and View.VISIBLE, so the separate privacy link is hidden and the
        // HTML privacy text with the policy URL shows instead. LinkMovementMethod makes that
        // text's link tappable. The hidden link still gets a click listener below.
        privacyLink.setVisibility(8);
        privacyText.setVisibility(0);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));
        button.setOnClickListener(new LoginClickListener(this));
        otherLink.setOnClickListener(new OtherLinkClickListener(this));
        privacyLink.setOnClickListener(new PrivacyClickListener(this));
        helpLink.setOnClickListener(new HelpClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Same key that onCreate reads on recreation.
        bundle.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Only the token-list and failure results act on this screen; card-info, start and cancel are
     * ignored.
     */
    public static class SelectCardCallback implements UuCardApi.Callback {
        public SelectCardCallback(LoginClickListener loginClickListener) {
        }

        @Override
        public void onCardInfoReceived(FragmentActivity activity, ChargeGetUuCardInfoResultBean cardInfo, String uuCardKey, String uuCardToken, int uuCardType, String statusCode, String statusMessage, boolean cached) {
        }

        @Override
        public void onRequestStarted(FragmentActivity activity, ApiAsyncTask<?, ?> task) {
        }

        @Override
        public void onCancelled(FragmentActivity activity) {
        }

        @Override
        public void onCardTokenListReceived(FragmentActivity activity, ChargeGetCardTokenListResultBean result, String token, String secondaryToken, long issuedAt, String statusCode, String statusMessage, boolean cached, String userName) {
            ChargeConfigRakutenIdSelect select = (ChargeConfigRakutenIdSelect) activity;
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> uucCardList = result.getUucCardList();
            int preferredCount = CardUtils.countUsableRakutenCards(uucCardList);
            int preferredIndex = CardUtils.indexOfRakutenCard(uucCardList);
            // The dialog closes before routing, since every branch below leaves this screen.
            ProgressDialogHelper.dismiss(activity);
            // Same routing as the registered-input screen, except that the usable count is
            // computed only when no preferred card is found. Example: two preferred cards go to
            // selection without that count, and zero preferred with two usable also go to
            // selection. A null or empty list opens confirmation with index -1.
            if (preferredCount == 1) {
                ChargeConfigRakutenIdSelect.goToConfirm(select, uucCardList, preferredIndex, token, userName);
            } else if (preferredCount > 1) {
                ChargeConfigRakutenIdSelect.goToCardSelect(select, uucCardList, token);
            } else {
                int availableCount = CardUtils.countUsableCards(uucCardList);
                if (availableCount == 1) {
                    ChargeConfigRakutenIdSelect.goToConfirm(select, uucCardList, CardUtils.indexOfUsableCard(uucCardList), token, userName);
                } else if (availableCount > 1) {
                    ChargeConfigRakutenIdSelect.goToCardSelect(select, uucCardList, token);
                } else if (uucCardList == null || uucCardList.size() <= 0) {
                    ChargeConfigRakutenIdSelect.goToConfirm(select, uucCardList, -1, token, userName);
                } else {
                    ChargeConfigRakutenIdSelect.goToCardSelect(select, uucCardList, token);
                }
            }
        }

        @Override
        public void onFailure(FragmentActivity activity) {
            // Only the progress dialog is closed; the screen stays as it was.
            ProgressDialogHelper.dismiss(activity);
        }
    }
}
