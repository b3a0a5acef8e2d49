package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.auth3.UserAuthorizationViewModel;
import app.transition.TransitionParameters;
import base.BaseActivity;
import braroza.ChargeConfigRakutenIdModifySelectDeleteClickListener;
import braroza.RakutenIdModifySelectClickListener;
import braroza.RakutenIdModifySelectViewModel;
import butterknife.ButterKnife;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

/**
 * チャージ設定変更選択画面: the card has a charge setting (the details page's charge-setting row). Its change
 * button (RakutenIdModifySelectClickListener) signs the member in, asks the server for the card's current
 * charge information and then for the member's cards (ChargeInfoCallback), and opens the card confirmation or
 * selection to set another card; its delete button opens the delete confirmation.
 */
public class ChargeConfigRakutenIdModifySelect extends BaseActivity {

    /** The static part of onCreate, named by the screens that open this one. */
    public static final Invocation.InvocationTarget methodSignature;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigRakutenIdModifySelect.class,
                "ChargeConfigRakutenIdModifySelect.java");
        methodSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect",
                "android.os.Bundle", "savedInstanceState", "void"));
    }

    /** Bound by ChargeConfigRakutenIdModifySelect_ViewBinding. */
    public Button changeSettingButton;
    public Button deleteSettingButton;

    public RakutenIdModifySelectViewModel viewModel;

    /** The launch parameters: the card whose setting is changed. */
    public TransitionParameters.TransitionParametersData transitionParameters;

    /** What the screen works on, kept in the saved state. */
    public ScreenData screenData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_config_rakuten_id_modify_select);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            transitionParameters = (TransitionParameters.TransitionParametersData)
                    getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            screenData = new ScreenData(transitionParameters,
                    new ChargeConfigUnset.ChargeTarget(transitionParameters.cardInfo.edyNo));
        } else {
            screenData = (ScreenData) savedInstanceState.getSerializable(SAVED_KEY_SCREEN_DATA);
            transitionParameters = screenData.transitionParameters;
        }
        viewModel = new ViewModelProvider(this).get(RakutenIdModifySelectViewModel.class);
        UserAuthorizationViewModel authViewModel = new ViewModelProvider(this).get(UserAuthorizationViewModel.class);
        viewModel.userAuthorizationViewModel = authViewModel;
        authViewModel.beginMediation(this);

        changeSettingButton.setOnClickListener(new RakutenIdModifySelectClickListener(this));
        deleteSettingButton.setOnClickListener(new ChargeConfigRakutenIdModifySelectDeleteClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_KEY_SCREEN_DATA, screenData);
    }

    private static final String SAVED_KEY_SCREEN_DATA = "SAVED_KEY_SCREEN_DATA";

    /** The screen's state: its launch parameters and the card whose charge setting is changed. */
    public static final class ScreenData implements Serializable {
        public final TransitionParameters.TransitionParametersData transitionParameters;
        public final ChargeConfigUnset.ChargeTarget chargeSetting;

        public ScreenData(TransitionParameters.TransitionParametersData transitionParameters,
                ChargeConfigUnset.ChargeTarget chargeSetting) {
            this.transitionParameters = transitionParameters;
            this.chargeSetting = chargeSetting;
        }
    }

    /**
     * The card's current charge information (signed in as accountId, with the member's cookie): the member's
     * cards are then asked for (MemberCardListCallback) to choose the card charged from. A refusal closes the
     * progress and shows the server's error.
     */
    public static final class ChargeInfoCallback implements ApiAsyncTask.Callback {
        public final WeakReference<ChargeConfigRakutenIdModifySelect> screenRef;
        public final String accountId;
        public final String cookie;
        public final String exchangeToken;

        public ChargeInfoCallback(ChargeConfigRakutenIdModifySelect screen, String accountId, String cookie,
                String exchangeToken) {
            this.screenRef = new WeakReference<>(screen);
            this.accountId = accountId;
            this.cookie = cookie;
            this.exchangeToken = exchangeToken;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigRakutenIdModifySelect screen = screenRef.get();
            MemberCardListCallback.onChargeInfo(screen, screen == null ? null : screen.screenData.chargeSetting,
                    response, true, context, accountId, cookie);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            MemberCardListCallback.onChargeInfo(screenRef.get(), null, response, false, context, accountId, cookie);
        }
    }
}
