/*
 * Picks which member-ID screen comes next for the card. request first checks the permission to
 * read the device's accounts; without it the permission is asked for and nothing else happens.
 * With it, an SsoAccountHelper lookup starts with a new instance as callback. A found or selected
 * account opens the member choice, no account, a failed lookup or an unusable one open the ID
 * input, and a permission request is repeated. Both screens get the card params copied in and are
 * started for a result from the weakly held screen.
 */
package jp.belvevio.edyapp.android.domain.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import app.model2.BaseRecord;
import app.main.android.base.model.screen.charge.config.LoginInputModel;
import j.b.a.b.g.h.q.b.RakutenIdSelectModel;
import jp.auth.sso.client.ui.account.SsoAccountHelper;
import jp.belvevio.edyapp.android.common.sso.SsoAccountCallback;
import jp.belvevio.edyapp.android.common.sso.SsoAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdInput;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdSelect;

/**
 * The member-card choice of the charge-method list (RegisteredChargeMethodList) for the card (params: label =
 * Edy number, name = IDm): the member account shared on the device, found, is offered (the member choice,
 * ChargeConfigRakutenIdSelect); with none, the member types the member ID (known: rakutenId) and password
 * (ChargeConfigRakutenIdInput).
 */
public final class EdyAccountPermissionAction implements SsoAccountCallback {
    /**
     * Held weakly so that a lookup ending after the screen closed does not keep the screen alive.
     * Every use checks for null or finishing first.
     */
    private final WeakReference<Activity> activityRef;
    private final BaseRecord params;
    private final String rakutenId;

    public EdyAccountPermissionAction(Activity activity, BaseRecord params, String rakutenId) {
        this.activityRef = new WeakReference<>(activity);
        this.params = params;
        this.rakutenId = rakutenId;
    }

    /**
     * Looks the shared member account up (with the permission to read the device's accounts; without it, the
     * permission is asked for, answered under SsoAccountHelper.REQUEST_ACCOUNT_PERMISSION).
     */
    public static void request(Activity activity, BaseRecord params, String rakutenId) {
        // Without the permission the lookup is not started at all here.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            SsoAccountHelper.requestAccountPermission(activity);
            return;
        }
        SsoAccountHelper.lookupAccount(activity, new EdyAccountPermissionAction(activity, params, rakutenId));
    }

    /** The member types the member ID (rakutenId filled in) and password. */
    public static void openMemberIdInput(Activity activity, BaseRecord params, String rakutenId) {
        LoginInputModel.Params input = new LoginInputModel.Params();
        // The copy comes first so that presetLoginId and requestCode, set afterwards, override
        // whatever it copied.
        BaseRecord.copyFrom(params, input);
        input.presetLoginId = rakutenId;
        // The same 0 goes to startActivityForResult, so the input screen's result comes back under
        // request code 0.
        input.requestCode = 0;
        Intent intent = new Intent(activity, ChargeConfigRakutenIdInput.class);
        intent.putExtra("TRANSITION_PARAMETER", input);
        activity.startActivityForResult(intent, input.requestCode);
    }

    private void openMemberChoice(SsoAccountInfo account) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RakutenIdSelectModel.Params select = new RakutenIdSelectModel.Params();
        BaseRecord.copyFrom(params, select);
        // The shared account's mail address becomes the preset rakutenId, and its key becomes
        // sessionKey.
        select.rakutenId = account.addr;
        select.sessionId = account.addr;
        select.sessionKey = account.key;
        Intent intent = new Intent(activity, ChargeConfigRakutenIdSelect.class);
        intent.putExtra("TRANSITION_PARAMETER", select);
        // No request code is set here, so the screen is started with whatever value requestCode
        // already has after the copy.
        activity.startActivityForResult(intent, select.requestCode);
    }

    private void typeMemberId() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            openMemberIdInput(activity, params, rakutenId);
        }
    }

    @Override
    public void onLookupStarted() {
    }

    @Override
    public void onPermissionRequired() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // The permission is asked again only while the screen is still alive.
            SsoAccountHelper.requestAccountPermission(activity);
        }
    }

    @Override
    public void onNoAccount() {
        typeMemberId();
    }

    @Override
    public void onLookupFailed() {
        // A failed lookup is not retried here; the member falls back to typing the ID.
        typeMemberId();
    }

    @Override
    public void onAccountUnavailable(boolean needUpgradeAgreeTerms) {
        typeMemberId();
    }

    @Override
    public void onAccountFound(boolean needUpgradeAgreeTerms, SsoAccountInfo bean) {
        // A found account and a picked account both lead to the same choice screen, filled from
        // that account.
        openMemberChoice(bean);
    }

    @Override
    public void onAccountSelected(SsoAccountInfo bean) {
        openMemberChoice(bean);
    }
}
