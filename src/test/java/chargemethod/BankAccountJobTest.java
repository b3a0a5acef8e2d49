package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CardUtils;
import app.charge2.ChargeMethodHelper;
import app.database.AppDatabaseHelper;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import app.model2.ExtendedRecord;
import charge.state.ChargeState;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeSettingBankDelete;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import payment.model.AccountInfo;
import server.duc.DucState;

/**
 * The bank-account screen (ChargeConfigBankAccountInfo, opened by the charge-method dialog's bank-account
 * button) lists the card's accounts; with the member signed in, choosing one sets the bank charge with that
 * account at the server and the charge-setting complete screen follows; its remove button leads to
 * ChargeSettingBankDelete, where unregistering an account removes it at the server and the account screen
 * comes back; its register button chooses the bank charge and opens the bank's transfer application page for a
 * new account.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankAccountJobTest extends CardWithoutChargeMethod {

    private DucState.Card card;

    @Before
    public void addSecondAccount() {
        card = state.findCard(EDY_NO, IDM);
        // a second account, at another bank
        card.bankAccounts.add(new String[] {"7654321", "Shinkin", "SHINKIN", "East", "pw-shinkin-1"});
    }

    /** The card's accounts as the server's charge-method answer lists them. */
    private ChargeGetChargeMethodResultBean.BankChargeInfo bankInfo() {
        ChargeGetChargeMethodResultBean.BankChargeInfo info = new ChargeGetChargeMethodResultBean.BankChargeInfo();
        info.setConditionCode("OK");
        ArrayList<AccountInfo> accounts = new ArrayList<>();
        for (String[] a : card.bankAccounts) {
            AccountInfo account = new AccountInfo();
            account.setAccountNumber("***" + a[0].substring(a[0].length() - 3));
            account.setBankName(a[1]);
            account.setBankType(a[2]);
            account.setBranchName(a[3]);
            account.setPaymentWayId(a[4]);
            accounts.add(account);
        }
        info.setBankInfoList(accounts);
        return info;
    }

    /** The charge-method dialog's bank-account button opens the account screen. */
    private ChargeConfigBankAccountInfo openAccounts() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExtendedRecord transition = new ExtendedRecord();
        transition.label = EDY_NO;
        transition.name = IDM;
        new ChargeMethodHelper.BankAccountSettingListener(transition, bankInfo())
                .onButtonClick(host, (DialogInterface) null, DialogInterface.BUTTON_POSITIVE);
        Intent intent = nextStarted(host, 1000);
        assertEquals(ChargeConfigBankAccountInfo.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChargeConfigBankAccountInfo.class, intent).setup().get();
    }

    /** The row of the list at position, as the list shows it, and its button tapped. */
    private static void tapRowButton(ListView list, int position, int buttonId) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        sleep(600);
        AppHost.tap(row.findViewById(buttonId));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void chosenAccountIsRegisteredForBankCharge() throws Exception {
        signIn();
        ChargeConfigBankAccountInfo accounts = openAccounts();
        ListView list = accounts.findViewById(R.id.bankAccountList);
        assertEquals(2, list.getAdapter().getCount());

        tapRowButton(list, 1, R.id.delete_button);
        Intent complete = nextStarted(accounts, 15000);

        assertEquals(ChargeConfigComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("3", card.chargeMethod);
        assertEquals("pw-shinkin-1", card.bankAccounts.get(0)[4]);
    }

    @Test
    public void unregisteredAccountIsRemoved() throws Exception {
        signIn();
        ChargeConfigBankAccountInfo accounts = openAccounts();
        sleep(600);
        AppHost.tap(accounts.findViewById(R.id.remove_bank_account_button));
        Intent deleteIntent = nextStarted(accounts, 1000);
        assertEquals(ChargeSettingBankDelete.class.getName(), deleteIntent.getComponent().getClassName());

        ChargeSettingBankDelete delete = Robolectric.buildActivity(ChargeSettingBankDelete.class, deleteIntent).setup().get();
        ListView list = delete.findViewById(R.id.listview_bank);
        // the bank's own (partner) account is not offered for removal
        assertEquals(1, list.getAdapter().getCount());
        tapRowButton(list, 0, R.id.buttonDeleteBank);
        android.app.Dialog confirm = null;
        for (androidx.fragment.app.Fragment f : delete.getSupportFragmentManager().getFragments()) {
            if (f instanceof StandardAlertDialogFragment) {
                confirm = ((StandardAlertDialogFragment) f).getDialog();
            }
        }
        assertNotNull(AppHost.describe(delete), confirm);
        sleep(600);
        if (confirm instanceof android.app.AlertDialog) {
            AppHost.tap(((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));
        } else {
            AppHost.tap(((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        Intent back = nextStarted(delete, 15000);

        assertEquals(ChargeConfigBankAccountInfo.class.getName(), back.getComponent().getClassName());
        assertEquals(1, card.bankAccounts.size());
        assertFalse("pw-shinkin-1".equals(card.bankAccounts.get(0)[4]));
        assertTrue(delete.isFinishing());

        // the account screen again, with the remaining account, which the member chooses
        accounts = Robolectric.buildActivity(ChargeConfigBankAccountInfo.class, back).setup().get();
        list = accounts.findViewById(R.id.bankAccountList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(card.bankAccounts.get(0)[4], ((AccountInfo) list.getAdapter().getItem(0)).getPaymentWayId());
        card.chargeMethod = "-1";
        tapRowButton(list, 0, R.id.delete_button);
        assertEquals(ChargeConfigComplete.class.getName(), nextStarted(accounts, 15000).getComponent().getClassName());
        assertEquals("3", card.chargeMethod);
    }

    @Test
    public void recreatedDeleteScreenStillHandsBackTheBanksOwnAccount() throws Exception {
        ChargeConfigBankAccountInfo accounts = openAccounts();
        sleep(600);
        AppHost.tap(accounts.findViewById(R.id.remove_bank_account_button));
        Intent deleteIntent = nextStarted(accounts, 1000);
        // a rotation recreates the screen from its saved state; Back then returns to the account screen
        ChargeSettingBankDelete delete =
                Robolectric.buildActivity(ChargeSettingBankDelete.class, deleteIntent).setup().recreate().get();
        delete.onBackPressed();
        Intent back = nextStarted(delete, 1000);

        ChargeState.BankChargeState bank = (ChargeState.BankChargeState) back.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(2, bank.bankChargeInfo.getBankInfoList().size());
    }

    @Test
    public void newAccountOpensTheBanksTransferApplicationPage() throws Exception {
        signIn();
        ChargeConfigBankAccountInfo accounts = openAccounts();
        sleep(600);
        AppHost.tap(accounts.findViewById(R.id.register_bank_account_button));
        Intent page = nextStarted(accounts, 15000);

        // the bank charge is chosen; the account itself is registered on the bank's page, outside the app
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("?edyNo=" + EDY_NO + "&cardIDm=" + IDM));
        assertEquals("3", card.chargeMethod);
    }
}
