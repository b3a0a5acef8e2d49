/*
 * Runs the online balance check for osaifu. onCreate builds one OnlineBalanceStarter with a
 * BalanceCallback and hands it to RefreshClickListener, which starts a check on each accepted tap.
 * BalanceCallback holds the activity weakly and ignores events once the activity is gone or
 * finishing. onStart re-enables the button and hides the progress dialog, onProgress posts the
 * event code to the dialog, and onComplete hides the dialog and opens the top page.
 */
package jp.belvevio.edyapp.android.view.top;

import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.balance.OnlineBalanceStarter;
import app.dialog.ProgressDialogFragment;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import toppage.TopPageParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

import java.lang.ref.WeakReference;

public class OsaifuOnlineBalance extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(OsaifuOnlineBalance.class, "OsaifuOnlineBalance.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.osaifu_online_balance);

        // One starter is created per activity instance and shared by every tap on the button.
        final OnlineBalanceStarter starter =
                new OnlineBalanceStarter(getApplicationContext(), new BalanceCallback(this), this);
        final Button refreshButton = findViewById(R.id.balance_check_btn);

        // Enabled here; RefreshClickListener disables it when a check starts, and
        // BalanceCallback.onStart enables it again.
        refreshButton.setEnabled(true);
        refreshButton.setOnClickListener(new RefreshClickListener(this, refreshButton, starter));
    }

    public static final class BalanceCallback implements OnlineBalanceStarter.StarterListener {

        /**
         * The weak reference keeps pending starter callbacks from holding a destroyed activity
         * alive.
         */
        public final WeakReference<OsaifuOnlineBalance> balanceRef;

        public BalanceCallback(OsaifuOnlineBalance balance) {
            balanceRef = new WeakReference<>(balance);
        }

        @Override
        public final void onStart() {
            OsaifuOnlineBalance balance = balanceRef.get();

            if (balance == null || balance.isFinishing()) {
                return;
            }

            // The button is looked up by id on each call rather than stored, so the callback keeps
            // no strong view reference.
            Button button = balance.findViewById(R.id.balance_check_btn);
            button.setEnabled(true);
            
            ProgressDialogFragment.dismissIfShowing(balance);
        }

        @Override
        public final void onProgress(int eventCode) {
            OsaifuOnlineBalance balance = balanceRef.get();

            if (balance == null || balance.isFinishing()) {
                return;
            }

            // Every event code is forwarded to the progress dialog unfiltered.
            ProgressDialogFragment.postProgress(false, balance, eventCode);
        }

        @Override
        public final void onComplete() {
            FragmentActivity activity = balanceRef.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            ProgressDialogFragment.dismissIfShowing(activity);
            // A new, empty TopPageTransition is passed on each completion.
            TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
        }
    }
}
