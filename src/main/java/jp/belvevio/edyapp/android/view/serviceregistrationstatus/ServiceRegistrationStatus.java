/*
 * Builds a list of registration entries from an EkycState and lets the user open an entry by
 * tapping it. On a fresh start the state comes from a StatusHolder in the intent extra; after
 * recreation it comes from the bundle, and onSaveInstanceState saves it back. A mypage entry is
 * added when the registration status is UNREGISTERED, and an eKYC entry is added for certain
 * combinations of auth status, device completion and reason. The entries feed a ChargeListAdapter
 * behind the list view. Taps are filtered through the shared last-click stamp before the tapped
 * item's launch is called, and back goes to the top page.
 */
package jp.belvevio.edyapp.android.view.serviceregistrationstatus;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.charge.callback.CreditCardCompleteDialogListener;
import app.crashlytics.aspect.CrashlyticsAspect;
import app.ekyc.EkycState;
import app.ekyc.EkycState.StatusHolder;
import charge.ui.ChargeListAdapter;
import payment.model.ChargeSetting;
import registration.EkycItem;
import registration.MypageItem;
import registration.RegistrationItem;

import binding.ServiceRegistrationBinding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.protobuf.n0_2;

import base.BaseActivity;

import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean.RegistrationStatus;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.EkycAuthStatus;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.Invocation;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

public class ServiceRegistrationStatus extends BaseActivity {
    /**
     * Declared as an inner, non-static class so that onItemClick can read the outer statusAdapter
     * and pass ServiceRegistrationStatus.this to the tapped item.
     */
    public final class StatusAdapterViewListener implements AdapterView.OnItemClickListener {
        public static final InvocationTarget onItemClickJoinPoint;

        static {
            final SignatureFactory factory = new SignatureFactory(StatusAdapterViewListener.class, "ServiceRegistrationStatus.java");
            onItemClickJoinPoint = factory.createMethodExecution(factory.createMethodSignature("1", "onItemClick", "jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus$statusAdapterViewListener", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "void"));
        }

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // position and id are boxed into the argument array of the logging invocation before
            // the click itself is handled.
            CrashlyticsAspect.aspectOf().logOnItemClick(new Invocation(onItemClickJoinPoint, this, this, new Object[] { parent, view, new Integer(position), new Long(id) }));
            DoubleTapAspect.checkInitialized();
            try {
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    // The item at the tapped position is launched with this activity. This runs
                    // only when the shared check passes, after the stamp has been updated.
                    statusAdapter.getItem(position).launch(ServiceRegistrationStatus.this);
                } else {
                    // This is the same backward-clock handling as on the other screens: a stamp
                    // later than now becomes now minus 500.
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                    }
                }
            } catch (final Throwable th) {
                ErrorReporter.getInstance().report(th);
            }
        }
    }
    public static final InvocationTarget onBackPressedJoinPoint;
    public static final InvocationTarget onCreateJoinPoint;
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    static {
        final SignatureFactory factory = new SignatureFactory(ServiceRegistrationStatus.class, "ServiceRegistrationStatus.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.createMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createMethodExecution(factory.createMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        CrashlyticsAspect.aspectOf().logOnBackPressed(SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this));
        // Back always starts the top page and finishes this activity instead of returning to the
        // previous screen.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    public ChargeListAdapter statusAdapter;
    public ServiceRegistrationBinding binding;
    public EkycState statusModel;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        CreditCardCompleteDialogListener.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this,
                savedInstanceState));
        super.onCreate(savedInstanceState);

        final StatusHolder statusHolder;
        // Only a fresh start reads the intent, wrapping the holder in a new EkycState. Recreation
        // restores the saved EkycState object from the bundle instead.
        if (savedInstanceState == null) {
            // 送信されたIntentから状態保持クラスを取得
            final Intent intent = getIntent();
            statusHolder = (StatusHolder) intent.getSerializableExtra("TRANSITION_PARAMETER");
            statusModel = new EkycState(statusHolder);
        } else {
            statusModel = (EkycState) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
        }

        // The layout is inflated without a parent and its root is later cast to LinearLayout, so
        // the layout's root must be a LinearLayout.
        View inflated = getLayoutInflater().inflate(R.layout.service_registration_status, null, false);
        final ListView listView = (ListView) n0_2.b(inflated, 2131297311);
        // If the list view lookup returns null, onCreate stops with an exception naming the
        // missing resource, before the binding or the content view is set.
        if (listView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(inflated.getResources().getResourceName(2131297311)));
        }
        final LinearLayout layout = (LinearLayout) inflated;
        binding = new ServiceRegistrationBinding(layout, listView);
        setContentView(layout);

        // リストを構築
        final ArrayList<RegistrationItem> values = new ArrayList<RegistrationItem>();

        // 状態が取得できている場合
        if (statusModel.state != null) {
            if (statusModel.state.registrationStatus == RegistrationStatus.UNREGISTERED) {
                values.add(new MypageItem(this, statusModel));
            }

            // eKYCの状態を取得
            final StatusHolder status = statusModel.state;

            final EkycAuthStatus authStatus = status.ekycAuthStatus;
            final IsEkycCompletedDevice ekycCompletedDevice = status.isEkycCompletedDevice;

            // Each of these five cases adds the eKYC entry only when the reason is BANK_CHARGE.
            // For example, REJECTED with NOT_COMPLETED_DEVICE and any other reason adds nothing,
            // and REJECTED with any other device value does not match this condition at all.
            if (authStatus == EkycAuthStatus.UNAPPLIED ||
                    authStatus == EkycAuthStatus.DEVICE_UNCONFIRMED ||
                    (authStatus == EkycAuthStatus.RECONFIRMATION_REQUIRED && ekycCompletedDevice == IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) ||
                    (authStatus == EkycAuthStatus.REJECTED && ekycCompletedDevice == IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) ||
                    authStatus == EkycAuthStatus.BLOCKED) {
                if (status.reason == ChargeSetting.BANK_CHARGE) {
                    values.add(new EkycItem(this, statusModel));
                }
            } else if (authStatus == EkycAuthStatus.APPLYING && ekycCompletedDevice == IsEkycCompletedDevice.NOT_COMPLETED_DEVICE) {
                values.add(new EkycItem(this, statusModel));
            }
        }

        // Items appear in the order they were added, so the mypage entry, when present, comes
        // before the eKYC entry.
        statusAdapter = new ChargeListAdapter(this, values);

        binding.listView.setAdapter(statusAdapter);

        // リストの指定位置をタップしたら
        binding.listView.setOnItemClickListener(new StatusAdapterViewListener());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back after recreation.
        outState.putSerializable(SAVED_KEY_MODEL, statusModel);
    }
}
