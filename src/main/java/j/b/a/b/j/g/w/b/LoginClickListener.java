package j.b.a.b.j.g.w.b;

import android.view.View;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.main.android.base.feature.auth.CardTokenAuth;
import app.main.android.base.feature.auth.UuCardAuth;
import j.b.a.b.g.h.q.b.RakutenIdSelectModel;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdSelect;

/**
 * The member choice's login button: signs in as the member offered (its member ID and password) and lists the
 * member's cards for the card; the screen's CardInfoCallback goes on from there.
 */
public class LoginClickListener implements View.OnClickListener {
    private final WeakReference<ChargeConfigRakutenIdSelect> screenRef;

    public LoginClickListener(ChargeConfigRakutenIdSelect screen) {
        screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onClick(View v) {
        ChargeConfigRakutenIdSelect screen = screenRef.get();
        if (screen == null || screen.isFinishing() || !ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        RakutenIdSelectModel.Params params = screen.model.params;
        CardTokenAuth.startCardTokenAuth(screen, params, params.sessionId, params.sessionKey,
                UuCardAuth.AuthScreen.CHARGE_CONFIG, new ChargeConfigRakutenIdSelect.CardInfoCallback());
    }
}
