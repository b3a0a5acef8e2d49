package jp.belvevio.edyapp.android.listener.rpp;

import android.view.View;

import java.lang.ref.WeakReference;

import app.charge.AppUtils;
import jp.belvevio.edyapp.android.model.rpp.EdyLinkIdSelectModel;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkRakutenIdSelect;
import util.ClickGuard;

/**
 * The member select's login button: links the card to the member found on the device (its member ID
 * and password) and asks for the online account; the screen's callback opens the move.
 */
public class LoginClickListener implements View.OnClickListener {
    public final WeakReference<RppEdyLinkRakutenIdSelect> selectRef;

    public LoginClickListener(RppEdyLinkRakutenIdSelect activity) {
        this.selectRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        RppEdyLinkRakutenIdSelect activity = selectRef.get();
        if (activity == null || activity.isFinishing() || !AppUtils.isClickIntervalElapsed(ClickGuard.lastClickTime)) {
            return;
        }
        ClickGuard.lastClickTime = System.currentTimeMillis();
        EdyLinkIdSelectModel.TransitionParameter param = activity.model.transitionParameter;
        AppUtils.requestEdyOnlineShow(activity, param.edyNo, param.idm, param.rakutenId, param.password,
                new RppEdyLinkRakutenIdSelect.RakutenIdSelectCallback(this));
    }
}
