package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.auth3.UserAuthorizationViewModel;
import app.edy.errors.ApplicationShareInfo;
import base.BaseActivity;
import braroza.ChargeConfigUnsetClickListener;
import braroza.ChargeConfigUnsetTopClickListener;
import braroza.ChargeConfigUnsetViewModel;
import butterknife.ButterKnife;
import chargeconfig.ChargeConfigModel;
import edy.net.request.ApiAsyncTask;
import entry.AppEntry;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

/**
 * チャージ設定なし画面: shown when the card has no charge setting (the top page's charge tile, the details
 * page's charge-setting row). Its charge-setting button (ChargeConfigUnsetClickListener) signs the member
 * in, asks the server for the card's current charge information and then for the member's cards
 * (ChargeInfoCallback), and opens the card confirmation (one usable card) or the card selection (several);
 * its top button goes back to the top page.
 */
public class ChargeConfigUnset extends BaseActivity {

    /** The static part of onCreate, named by the screens that open this one. */
    public static final Invocation.InvocationTarget methodSignature;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigUnset.class, "ChargeConfigUnset.java");
        methodSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset",
                "android.os.Bundle", "savedInstanceState", "void"));
    }

    /** Bound by ChargeConfigUnset_ViewBinding. */
    public Button chargeSettingButton;
    public Button returnTopButton;

    public ChargeConfigUnsetViewModel viewModel;

    /** What the screen works on, kept in the saved state. */
    public ScreenData screenData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_config_unset);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            ChargeConfigModel.UnsetTransitionData transition =
                    (ChargeConfigModel.UnsetTransitionData) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            screenData = new ScreenData(new ChargeTarget(transition.edyNo));
        } else {
            screenData = (ScreenData) savedInstanceState.getSerializable(SAVED_KEY_SCREEN_DATA);
        }
        viewModel = new ViewModelProvider(this).get(ChargeConfigUnsetViewModel.class);
        UserAuthorizationViewModel authViewModel = new ViewModelProvider(this).get(UserAuthorizationViewModel.class);
        viewModel.userAuthorizationViewModel = authViewModel;
        authViewModel.beginMediation(this);

        chargeSettingButton.setOnClickListener(new ChargeConfigUnsetClickListener(this));
        returnTopButton.setOnClickListener(new ChargeConfigUnsetTopClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_KEY_SCREEN_DATA, screenData);
    }

    private static final String SAVED_KEY_SCREEN_DATA = "SAVED_KEY_SCREEN_DATA";

    /** The screen's state: the card whose charge setting is made. */
    public static final class ScreenData implements Serializable {
        public final ChargeTarget chargeSetting;

        public ScreenData(ChargeTarget chargeSetting) {
            this.chargeSetting = chargeSetting;
        }
    }

    /**
     * The card the charge information is asked for, as the charge-information request names it: its Edy
     * number (id) and the IDm of the chip it is on (type), looked up from the cards this app holds.
     */
    public static final class ChargeTarget implements Serializable {
        public final String id;

        public ChargeTarget(String id) {
            this.id = id;
        }

        public String getType() {
            AppEntry entry = id == null ? null : ApplicationShareInfo.getInstance().getEntry(id);
            return entry == null || entry.details == null ? null : entry.details.getCardIdm();
        }
    }

    /**
     * The card's current charge information (signed in as accountId, with the member's cookie). The
     * member's cards are then asked for, and the card confirmation or selection opens with them; the
     * member's name shown there is the member ID the server reports. A refusal closes the progress and
     * shows the server's error.
     */
    public static final class ChargeInfoCallback implements ApiAsyncTask.Callback {
        public final WeakReference<ChargeConfigUnset> screenRef;
        public final String accountId;
        public final String exchangeToken;
        public final String cookie;

        public ChargeInfoCallback(ChargeConfigUnset screen, String accountId, String exchangeToken, String cookie) {
            this.screenRef = new WeakReference<>(screen);
            this.accountId = accountId;
            this.exchangeToken = exchangeToken;
            this.cookie = cookie;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigUnset screen = screenRef.get();
            MemberCardListCallback.onChargeInfo(screen, screen == null ? null : screen.screenData.chargeSetting,
                    response, true, context, accountId, cookie);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            MemberCardListCallback.onChargeInfo(screenRef.get(), null, response, false, context, accountId, cookie);
        }
    }
}
