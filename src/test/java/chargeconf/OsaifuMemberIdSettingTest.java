package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ae.ChargeModel;
import ae.ChargeSettingModel;
import app.main.android.base.model.screen.charge.config.LoginInputModel;
import j.b.a.b.g.h.q.b.RakutenIdSelectModel;
import app.charge.AppPrefs;
import base.client.core.android.view.charge.config.password.RakutenPasswordInputModel;
import chargemethod.CardWithoutChargeMethod;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.autocharge.MigrateAutoChargeSetting;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdInput;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdSelect;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.RegisteredChargeMethodList;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenPasswordInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;
import server.duc.DucState;
import transition.TransitionParameter;

/**
 * The phone card's older member-ID charge setting, whose screens nothing in the app opens: each is started with
 * the intent its own code reads and runs its step against the server replacement and the sign-in stand-in.
 */
@RunWith(ManifestProvidersRunner.class)
public class OsaifuMemberIdSettingTest extends CardWithoutChargeMethod {

    /** Auto-charge set on the phone queues its work: this test's WorkManager. */
    @Before
    public void workManager() {
        Executor background = Executors.newSingleThreadExecutor();
        Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
                .setDefaultProcessName(String.valueOf(Application.getProcessName())).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void noWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    /** The move of an old credit-card auto-charge asks the member's cards with the password; a wrong one is cleared. */
    @Test
    public void theAutoChargeMoveClearsARefusedPassword() throws Exception {
        AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().set("2", AppPrefs.getInstance(RuntimeEnvironment.getApplication()));
        TransitionParameter parameter = new TransitionParameter();
        parameter.memberId = "edy.member";
        MigrateAutoChargeSetting screen = Robolectric.buildActivity(MigrateAutoChargeSetting.class,
                new Intent(RuntimeEnvironment.getApplication(), MigrateAutoChargeSetting.class)
                        .putExtra("TRANSITION_PARAMETER", parameter)).setup().get();
        EditText password = screen.findViewById(R.id.rpif_et_pw);
        password.setText("wrong-password");
        tap(screen, R.id.next_btn);
        waitFor("the refused password cleared", () -> password.getText().length() == 0);

        assertEquals("", screen.transitionParameter.password);
        assertFalse(screen.nextButton.isEnabled());
    }

    /**
     * The member's password signs the member in at the app's server (coop login), sets the member's card as the
     * phone card's charge method and turns auto-charge on with the amounts handed over.
     */
    @Test
    public void thePasswordSetsTheMembersCardAndAutoCharge() throws Exception {
        RakutenPasswordInputModel.Parameter parameter = new RakutenPasswordInputModel.Parameter();
        parameter.setEdyNo(EDY_NO);
        parameter.setIdm(IDM);
        parameter.rakutenId = "edy.member";
        parameter.autoChargeThreshold = 2000;
        parameter.autoChargeAmount = 5000;
        parameter.autoChargeCondition = 20000;
        ChargeConfigRakutenPasswordInput screen = Robolectric.buildActivity(ChargeConfigRakutenPasswordInput.class,
                new Intent(RuntimeEnvironment.getApplication(), ChargeConfigRakutenPasswordInput.class)
                        .putExtra("TRANSITION_PARAMETER", parameter)).setup().get();
        ((EditText) screen.findViewById(R.id.rpif_et_pw)).setText("pass1234");
        tap(screen, R.id.id_btn_csri_setup);
        Intent complete = nextStarted(screen, 15000);

        assertEquals(AutoChargeSettingComplete.class.getName(), complete.getComponent().getClassName());
        DucState.Card card = state.findCard(EDY_NO, IDM);
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
        assertTrue(card.autoChargeEnabled);
        assertEquals(5000, card.autoChargeAmount);
    }

    /**
     * The card confirmation with auto-charge chosen: the member signs in with the member ID and password handed
     * over, the card's security code is checked, the member's card becomes the charge method and auto-charge is set
     * with the amounts chosen.
     */
    @Test
    public void theCardConfirmationSetsTheCardWithItsSecurityCodeAndAutoCharge() throws Exception {
        DucState.Card card = state.findCard(EDY_NO, IDM);
        DucState.CreditCard member = card.memberCards.get(0);
        member.authenticated = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ChargeConfigInfoConfirmNew screen = registerWithAutoCharge(member, 20000);
        Intent complete = nextStarted(screen, 15000);

        assertEquals(AutoChargeSettingComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("2", card.chargeMethod);
        assertEquals(member.token, card.selectedMemberCardToken);
        assertTrue(member.authenticated);
        assertTrue(card.autoChargeEnabled);
        assertEquals(20000, card.autoChargeLimit);
    }

    /** A daily limit below the auto-charge amount shows the limit error and leaves no progress over the screen. */
    @Test
    public void aDailyLimitBelowTheAmountLeavesNoProgressOverTheLimitError() throws Exception {
        DucState.CreditCard member = state.findCard(EDY_NO, IDM).memberCards.get(0);
        ChargeConfigInfoConfirmNew screen = registerWithAutoCharge(member, 3000);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG") != null);
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG"));
    }

    /**
     * The card confirmation for the member's card, handed the test member's ID and password, with auto-charge
     * chosen (threshold 2,000, amount 5,000, the given daily limit), the security code typed and register tapped.
     */
    private static ChargeConfigInfoConfirmNew registerWithAutoCharge(DucState.CreditCard member, int dailyLimit)
            throws Exception {
        ChargeGetCardTokenListResultBean.UucCardInfo info = new ChargeGetCardTokenListResultBean.UucCardInfo();
        info.setCardToken(member.token);
        info.setLast4Digits("1234");
        info.setUsable(true);
        ChargeSettingModel.ChargeSettingParams params = new ChargeSettingModel.ChargeSettingParams();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        params.chargeMethodType = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
        params.rakutenId = "edy.member";
        params.rakutenPassword = "pass1234";
        params.infoList = new java.util.ArrayList<>(java.util.Collections.singletonList(info));
        ChargeConfigInfoConfirmNew screen = Robolectric.buildActivity(ChargeConfigInfoConfirmNew.class,
                new Intent(RuntimeEnvironment.getApplication(), ChargeConfigInfoConfirmNew.class)
                        .putExtra("TRANSITION_PARAMETER", params).putExtra("selected_index", 0)).setup().get();
        tap(screen, R.id.csc_in1_rb_ac);
        choose(screen, R.id.fgmt_ac_setting_threshold_amount, 2000);
        choose(screen, R.id.fgmt_ac_setting_charge_amount, 5000);
        choose(screen, R.id.fgmt_ac_setting_charge_limit, dailyLimit);
        ((EditText) screen.findViewById(R.id.id_et_Security_new)).setText("123");
        tap(screen, R.id.id_btn_card_register);
        return screen;
    }

    /** The member-ID input for the phone card, filled with the test member's ID and password, agreed and sent. */
    private static ChargeConfigRakutenIdInput signInAtTheMemberIdInput() throws Exception {
        LoginInputModel.Params params = new LoginInputModel.Params();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        ChargeConfigRakutenIdInput input = Robolectric.buildActivity(ChargeConfigRakutenIdInput.class,
                new Intent(RuntimeEnvironment.getApplication(), ChargeConfigRakutenIdInput.class)
                        .putExtra("TRANSITION_PARAMETER", params)).setup().get();
        ((EditText) input.findViewById(R.id.cirip_et_id)).setText("edy.member");
        ((EditText) input.findViewById(R.id.cirip_et_pw)).setText("pass1234");
        tap(input, R.id.rid_cb_agree);
        tap(input, R.id.id_btn_rid_next);
        return input;
    }

    /**
     * Member ID and password (with the agreement) sign the member in and list the member's cards: the one usable
     * card opens the card confirmation, whose register button sets it as the phone card's charge method with that
     * sign-in's token.
     */
    @Test
    public void theMemberIdInputLeadsToTheCardConfirmationThatSetsTheCard() throws Exception {
        ChargeConfigRakutenIdInput input = signInAtTheMemberIdInput();
        Intent confirmIntent = nextStarted(input, 15000);
        assertEquals(ChargeConfigInfoConfirmNew.class.getName(), confirmIntent.getComponent().getClassName());

        ChargeConfigInfoConfirmNew confirm = Robolectric.buildActivity(ChargeConfigInfoConfirmNew.class, confirmIntent)
                .setup().get();
        tap(confirm, R.id.id_btn_card_register);
        Intent complete = nextStarted(confirm, 15000);

        assertEquals(ChargeConfigComplete.class.getName(), complete.getComponent().getClassName());
        DucState.Card card = state.findCard(EDY_NO, IDM);
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
    }

    /** Offline, the member-ID input signs in at the app's server and asks the member's card there: its confirmation opens. */
    @Test
    public void offlineTheMemberIdInputAsksTheMembersCardAtTheAppsServer() throws Exception {
        state.findCard(EDY_NO, IDM).memberCards.get(0).authenticated = false;
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChargeConfigRakutenIdInput input = signInAtTheMemberIdInput();

        assertEquals(jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm.class.getName(),
                nextStarted(input, 15000).getComponent().getClassName());
    }

    /** The member choice's login button signs the member offered in and opens the card confirmation for its card. */
    @Test
    public void theMemberChoiceSignsInAndOpensTheCardConfirmation() throws Exception {
        RakutenIdSelectModel.Params params = new RakutenIdSelectModel.Params();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        params.rakutenId = "edy.member";
        params.sessionId = "edy.member";
        params.sessionKey = "pass1234";
        ChargeConfigRakutenIdSelect select = Robolectric.buildActivity(ChargeConfigRakutenIdSelect.class,
                new Intent(RuntimeEnvironment.getApplication(), ChargeConfigRakutenIdSelect.class)
                        .putExtra("TRANSITION_PARAMETER", params)).setup().get();
        tap(select, R.id.csidsel_btn_login);
        Intent confirm = nextStarted(select, 15000);

        assertEquals(ChargeConfigInfoConfirmNew.class.getName(), confirm.getComponent().getClassName());
        ChargeSettingModel.ChargeSettingParams next =
                (ChargeSettingModel.ChargeSettingParams) confirm.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(state.findCard(EDY_NO, IDM).memberCards.get(0).token, next.infoList.get(0).getCardToken());
        assertEquals(EDY_NO, next.getEdyNo());
    }

    /**
     * The older charge-method list offers the member's card beside the current method; with no member account
     * shared on the device, its select button opens the member-ID input with the member's ID filled in.
     */
    @Test
    public void theMethodListOffersTheMembersCardThroughTheMemberIdInput() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
        ChargeGetChargeMethodResultBean.UucCardChargeInfo memberCard = new ChargeGetChargeMethodResultBean.UucCardChargeInfo();
        memberCard.setRakutenId("edy.member");
        ChargeModel.ChargeParams params = new ChargeModel.ChargeParams();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        params.chargeMethodType = ChargeSetting.SERVICE_CREDIT_CARD_CHARGE;
        params.uucCardChargeInfo = memberCard;
        RegisteredChargeMethodList list = Robolectric.buildActivity(RegisteredChargeMethodList.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisteredChargeMethodList.class)
                        .putExtra("TRANSITION_PARAMETER", params)).setup().get();
        ListView others = list.findViewById(R.id.listview);
        others.measure(0, 0);
        others.layout(0, 0, 1000, others.getMeasuredHeight());
        sleep(600);
        AppHost.tap(others.getChildAt(0).findViewById(R.id.card_button));
        Intent input = nextStarted(list, 5000);

        assertEquals(ChargeConfigRakutenIdInput.class.getName(), input.getComponent().getClassName());
        assertEquals("edy.member",
                ((LoginInputModel.Params) input.getSerializableExtra("TRANSITION_PARAMETER")).presetLoginId);
    }

    /** Picks the amount in the auto-charge amount row (its spinner). */
    private static void choose(ChargeConfigInfoConfirmNew screen, int row, int amount) {
        Spinner spinner = screen.findViewById(row).findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (Integer.valueOf(amount).equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
