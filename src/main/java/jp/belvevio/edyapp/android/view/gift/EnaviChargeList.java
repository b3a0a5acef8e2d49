/*
 * Shows the charge list screen: onCreate binds three required views by hand, gets an
 * activity-scoped GiftViewModel, and closes unless the launch intent carries TRANSITION_PARAMETER.
 * It then adds a GiftListFragment with the ENAVI filter to the list container. It shows the info
 * banner only when the view model holds a notification with both a message and a url. Any activity
 * result reloads the list fragment that is found by its tag.
 */
package jp.belvevio.edyapp.android.view.gift;

import app.charge.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.protobuf.n0_2;

import gifttype.GiftDisplayFilter;
import databinding.ChargeListBinding;
import giftlist.GiftViewModel;
import giftlist.ChargeInfoClickListener;
import app.report.TextLayoutBinding;
import app.crashlytics.aspect.CrashlyticsAspect;
import giftmodel.GiftListParams;
import jp.belvevio.edyapp.R;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import base.BaseActivity;

public class EnaviChargeList extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public GiftViewModel viewModel;
    public ChargeListBinding binding;

    static  {
        SignatureFactory factory;
        onCreateJoinPoint = (factory = new SignatureFactory(EnaviChargeList.class, "EnaviChargeList.java"))
                .makeTarget(factory.makeMethodSignature("4",
                        "onCreate",
                        "jp.belvevio.edyapp.android.view.gift.EnaviChargeList",
                        "android.os.Bundle",
                        "savedInstanceState",
                        "void"));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        int mode = GiftListFragment.DEFAULT_MODE;
        // The reload runs for every request and result code. If no fragment with this tag exists
        // yet, nothing happens.
        GiftListFragment giftListFragment = (GiftListFragment) getSupportFragmentManager().findFragmentByTag("GIFT_LIST_FRAGMENT_TAG");
        if (giftListFragment != null) {
            giftListFragment.loadGiftList();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Invocation invocation = SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, bundle);
        CrashlyticsAspect.getInstance().getClass();
        // The Crashlytics aspect is told about this create before any view work or super.onCreate.
        CrashlyticsAspect.beforeOnCreate(invocation);
        View inflate = getLayoutInflater().inflate(R.layout.edyapp_navi_gift_service_chargelist, null, false);
        // i always holds the ID being looked up, so when a lookup fails the exception below names
        // that view.
        int i = R.id.active_list_container;
        FrameLayout frameLayout = (FrameLayout) n0_2.b(inflate, R.id.active_list_container);
        if (frameLayout != null) {
            i = R.id.charge_info_binding;
            View chargeInfoView = n0_2.b(inflate, R.id.charge_info_binding);
            if (chargeInfoView != null) {
                TextLayoutBinding bind = TextLayoutBinding.bind(chargeInfoView);
                i = R.id.info_frame;
                FrameLayout infoFrame = (FrameLayout) n0_2.b(inflate, R.id.info_frame);
                if (infoFrame != null) {
                    // The binding is built only after all three views have been found.
                    this.binding = new ChargeListBinding((LinearLayout) inflate, frameLayout, bind, infoFrame);
                    // An activity-scoped provider returns the same GiftViewModel across
                    // configuration changes.
                    this.viewModel = new ViewModelProvider(this).get(GiftViewModel.class);
                    // super.onCreate runs after binding and view model setup but before the intent
                    // is checked.
                    super.onCreate(bundle);
                    // With no parameters the activity finishes without setting any content view.
                    if (((GiftListParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER")) == null) {
                        finish();
                        return;
                    } else {
                        setContentView((LinearLayout) this.binding.rootView);
                        GiftListFragment.addFragment(this, R.id.active_list_container, GiftDisplayFilter.ENAVI);
                        // The banner stays GONE unless notification is non-null and both message
                        // and url are non-empty.
                        if (viewModel.notification == null ||
                                AppUtils.isEmpty(viewModel.notification.message) ||
                                AppUtils.isEmpty(viewModel.notification.url)) {
                            binding.infoFrame.setVisibility(View.GONE);
                        } else {
                            binding.infoFrame.setVisibility(View.VISIBLE);
                            ((TextView) binding.infoBinding.titleView).setText(Html.fromHtml(viewModel.notification != null ?
                                            viewModel.notification.message :
                                            null,
                                    0));
                            ((LinearLayout) binding.infoBinding.container).setOnClickListener(new ChargeInfoClickListener(this));
                        }
                    }
                    // Returning here skips the exception, which is only reached when a lookup
                    // found nothing.
                    return;
                }
            }
        }
        // Report the first required view missing from the layout
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }
}
