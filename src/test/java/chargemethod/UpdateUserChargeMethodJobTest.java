/*
 * Robolectric tests for SelectChargeMethod4UpdateUser, which is started through its
 * launchForResult from a bare host activity. bankInfo builds the screen's account list from the
 * server state's card, masking each account number to its last three digits. The tests follow the
 * member-card button through ChargeConfigUnset and ChargeConfigInfoConfirm, the bank button
 * through the account list, and the service-card button through the password screen. They also
 * cover the auto-charge question and a refused password. Each check reads the started Intent and
 * the card's chargeMethod in the shared state, and waits through the inherited
 * nextStarted(activity, wait).
 */
package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.FragmentActivity;

import app.charge.AppPrefs;
import app.charge.CardUtils;
import app.dialog.StandardAlertDialogFragment;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.model.charge.conf.select.ChargeMethodSelection;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod4UpdateUser;
import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.AccountInfo;
import payment.model.ChargeSetting;
import server.duc.DucState;

/**
 * Charge-method set-up from the registered member's charge-method choice (SelectChargeMethod4UpdateUser, opened with its
 * launchForResult): the member-card button leads to the card's charge setting, which fetches the member's cards
 * and confirms the one card; the set-up button registers it at the server as the card's charge method.
 */
@RunWith(ManifestProvidersRunner.class)
public class UpdateUserChargeMethodJobTest extends CardWithoutChargeMethod {

    /** The choice screen as its launchForResult opens it for the card. */
    private SelectChargeMethod4UpdateUser openChoice() throws InterruptedException {
        // The host only gives launchForResult an activity to start from.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChargeMethodSelection.ChargeMethodSelectionParams params = new ChargeMethodSelection.ChargeMethodSelectionParams();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        params.chargeMethodResult = new ChargeGetChargeMethodResultBean();
        params.chargeMethodResult.setBankChargeInfo(bankInfo());
        // An arbitrary code, read back from the recorded start to show the code passes through.
        params.requestCode = 7;
        SelectChargeMethod4UpdateUser.launchForResult(host, params);
        // Robolectric keeps starts-for-result in their own list, so the request code can be read
        // there.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(7, started.requestCode);
        // the same start as a plain started activity
        Intent intent = nextStarted(host, 1000);
        assertEquals(SelectChargeMethod4UpdateUser.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectChargeMethod4UpdateUser.class, intent).setup().get();
    }

    /** The card's accounts as the server's charge-method answer lists them. */
    private ChargeGetChargeMethodResultBean.BankChargeInfo bankInfo() {
        ChargeGetChargeMethodResultBean.BankChargeInfo info = new ChargeGetChargeMethodResultBean.BankChargeInfo();
        info.setConditionCode("OK");
        ArrayList<AccountInfo> accounts = new ArrayList<>();
        // Each entry is a String array with at least five fields: account number, bank name, bank
        // type, branch name and payment-way id.
        for (String[] a : state.findCard(EDY_NO, IDM).bankAccounts) {
            AccountInfo account = new AccountInfo();
            // Keeps the last three characters behind "***". For example, "1234567" becomes
            // "***567". A number shorter than three characters makes substring throw.
            account.setAccountNumber("***" + a[0].substring(a[0].length() - 3));
            account.setBankName(a[1]);
            account.setBankType(a[2]);
            account.setBranchName(a[3]);
            account.setPaymentWayId(a[4]);
            accounts.add(account);
        }
        // The same list the server's charge-method answer carries, so the choice screen sees the
        // fixture's accounts.
        info.setBankInfoList(accounts);
        return info;
    }

    @Test
    public void memberCardChosenIsSetAsTheCardsChargeMethod() throws Exception {
        signIn();
        SelectChargeMethod4UpdateUser choice = openChoice();
        // On this screen the member-card button leads to ChargeConfigUnset first, not straight to
        // confirmation.
        tap(choice, R.id.csuu_btn_rakutencreditcard);
        Intent unsetIntent = nextStarted(choice, 1000);
        assertEquals(ChargeConfigUnset.class.getName(), unsetIntent.getComponent().getClassName());

        ChargeConfigUnset unset = Robolectric.buildActivity(ChargeConfigUnset.class, unsetIntent).setup().get();
        tap(unset, R.id.chargeSettingButton);
        // The charge-setting button fetches the member's cards before it starts the confirm
        // screen.
        Intent confirmIntent = nextStarted(unset, 15000);
        assertEquals(ChargeConfigInfoConfirm.class.getName(), confirmIntent.getComponent().getClassName());

        ChargeConfigInfoConfirm confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirm.class, confirmIntent).setup().get();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The card still reads "-1" until the confirm tap.
        assertEquals("-1", card.chargeMethod);
        tap(confirm, R.id.confirm_btn);
        Intent complete = nextStarted(confirm, 15000);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("2", card.chargeMethod);
        // The first member card's token becomes the card's selected token.
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
    }

    @Test
    public void bankChosenRegistersTheAccountForBankCharge() throws Exception {
        signIn();
        SelectChargeMethod4UpdateUser choice = openChoice();
        tap(choice, R.id.csuu_btn_bank);
        Intent accountsIntent = nextStarted(choice, 1000);
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), accountsIntent.getComponent().getClassName());

        ChargeConfigBankAccountInfo accounts =
                Robolectric.buildActivity(ChargeConfigBankAccountInfo.class, accountsIntent).setup().get();
        ListView list = accounts.findViewById(R.id.bankAccountList);
        // The account built by bankInfo is the list's only row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        Thread.sleep(600);
        // The row's delete_button (the id as it stands) registers that account as the bank charge.
        AppHost.tap(row.findViewById(R.id.delete_button));
        Intent complete = nextStarted(accounts, 15000);

        assertEquals(ChargeConfigComplete.class.getName(), complete.getComponent().getClassName());
        // The bank flow leaves "3" as the card's method on the server.
        assertEquals("3", state.findCard(EDY_NO, IDM).chargeMethod);
    }

    @Test
    public void autoChargeOnAnotherMethodAsksBeforeMovingOn() throws Exception {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(true, prefs);
        // Auto-charge is on with bank charge as its type, so choosing the member card asks first.
        AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().set(ChargeSetting.BANK_CHARGE.getValue(), prefs);
        try {
            SelectChargeMethod4UpdateUser choice = openChoice();
            tap(choice, R.id.csuu_btn_rakutencreditcard);
            assertNull(shadowOf(choice).getNextStartedActivity());
            StandardAlertDialogFragment question = null;
            // Keeps the last StandardAlertDialogFragment in the manager, and scans without idling
            // the looper first.
            for (Fragment f : choice.getSupportFragmentManager().getFragments()) {
                if (f instanceof StandardAlertDialogFragment) {
                    question = (StandardAlertDialogFragment) f;
                }
            }
            assertNotNull(AppHost.describe(choice), question);
            Thread.sleep(600);
            AppHost.tap(((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            // After the positive answer the member-card flow goes on to ChargeConfigUnset, as it
            // does without auto-charge.
            Intent unsetIntent = nextStarted(choice, 1000);
            assertEquals(ChargeConfigUnset.class.getName(), unsetIntent.getComponent().getClassName());
        } finally {
            // Resets only the auto-charge flag. CHARGE_TYPE keeps the bank value.
            AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(false, prefs);
        }
    }

    @Test
    public void serviceCardChosenAfterTheMembersPasswordIsSetAsTheChargeMethod() throws Exception {
        SelectChargeMethod4UpdateUser choice = openChoice();
        // The service-card button leads straight to the member password, with no sign-in in this
        // test.
        tap(choice, R.id.csuu_btn_servicecreditcard);
        Intent passwordIntent = nextStarted(choice, 1000);
        assertEquals(ChargeConfigUserInfoPasswordInput.class.getName(), passwordIntent.getComponent().getClassName());

        ChargeConfigUserInfoPasswordInput password =
                Robolectric.buildActivity(ChargeConfigUserInfoPasswordInput.class, passwordIntent).setup().get();
        ServiceRegistrationPasswordInputFragment field = (ServiceRegistrationPasswordInputFragment)
                password.getSupportFragmentManager().findFragmentById(2131297478);
        // The fixture's password for this card, so the server accepts it and completes the set-up.
        field.passwordField.setText(state.findCard(EDY_NO, IDM).memberPassword);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(password, 2131297477);
        Intent complete = nextStarted(password, 15000);

        assertEquals(ChargeConfigComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("0", state.findCard(EDY_NO, IDM).chargeMethod);
    }

    @Test
    public void wrongMemberPasswordIsRefusedAndTheCardStaysUnset() throws Exception {
        SelectChargeMethod4UpdateUser choice = openChoice();
        tap(choice, R.id.csuu_btn_servicecreditcard);
        ChargeConfigUserInfoPasswordInput password =
                Robolectric.buildActivity(ChargeConfigUserInfoPasswordInput.class, nextStarted(choice, 1000)).setup().get();
        ServiceRegistrationPasswordInputFragment field = (ServiceRegistrationPasswordInputFragment)
                password.getSupportFragmentManager().findFragmentById(2131297478);
        field.passwordField.setText("wrong99"); // well-formed: the confirm button is offered
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The tap sends the wrong password to the server.
        tap(password, 2131297477);
        // the refusal clears the typed password and shows the service's message
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 s. Each round idles 100 ms and sleeps 40 ms, and the loop ends once
        // the refusal has emptied the field.
        while (field.passwordField.getText().length() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
        // One more idle so the refusal message is on screen before the screen text is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals("", field.passwordField.getText().toString());
        assertTrue(AppHost.describe(password), AppHost.describe(password).contains("パスワードが正しくありません。"));
        // A refused password starts no activity, so the screen stays on the password input.
        assertNull(shadowOf(password).getNextStartedActivity());
        // The refusal leaves the card's method at "-1".
        assertEquals("-1", state.findCard(EDY_NO, IDM).chargeMethod);
    }
}
