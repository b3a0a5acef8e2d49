package edy.app.lib.core.view.charge.config.card;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.aspect.DoubleTapAspect;
import app.auth3.UserAuthorizationViewModel;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.dialog.StandardAlertDialogFragment;
import app.errordialog.ErrorDialogFactory;
import dialog.ProgressHelper;
import edy.app.lib.core.charge.card.UuCardApi;
import edy.app.lib.core.model.charge.config.card.RakutenIdSelectModel;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdSelect;
import r10.one.auth.idtoken.IDToken;

/**
 * The "log in with this ID" button of ChargeConfigRakutenIdSelect: with the member's session on this device
 * (the sign-in's ID token), the member's cards are asked for (SelectCardCallback opens the card
 * confirmation or the card selection). A session that can't be had closes the progress and is shown.
 */
public final class LoginClickListener implements View.OnClickListener {
    private final ChargeConfigRakutenIdSelect select;

    public LoginClickListener(ChargeConfigRakutenIdSelect select) {
        this.select = select;
    }

    @Override
    public void onClick(View v) {
        try {
            // A second tap within the interval is ignored, as on the other screens.
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            ProgressHelper.show(select);
            UserAuthorizationViewModel viewModel = new ViewModelProvider(select).get(UserAuthorizationViewModel.class);
            UuCardApi.Callback callback = new ChargeConfigRakutenIdSelect.SelectCardCallback(this);
            viewModel.fetchToken(tokenWithError -> {
                if (select.isFinishing()) {
                    return kotlin.Unit.INSTANCE;
                }
                IDToken idToken = viewModel.currentIdToken();
                if (tokenWithError.getData() == null || idToken == null) {
                    callback.onFailure(select);
                    StandardAlertDialogFragment.showDialog(select,
                            ErrorDialogFactory.create(select.getApplicationContext(), tokenWithError.resolveError(select)));
                    return kotlin.Unit.INSTANCE;
                }
                RakutenIdSelectModel.Parameter parameter = select.model.parameter;
                UuCardApi.requestCards(select, callback, parameter.edyNo, parameter.getCardNumber(), idToken.toString(),
                        parameter.userName);
                return kotlin.Unit.INSTANCE;
            });
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
