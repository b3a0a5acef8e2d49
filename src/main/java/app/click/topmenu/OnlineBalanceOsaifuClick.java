/*
 * Handles one entry of OnlineBalanceMenu. After recording the call and passing the shared
 * DoubleTapAspect.lastClickTime gate, onClick either shows an alert dialog or opens
 * OsaifuOnlineBalance. The choice rests only on the osaifuRegistered flag of the
 * OnlineBalanceParams given to the constructor, read at tap time.
 */
package app.click.topmenu;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.dialog.StandardAlertDialogFragment;
import params.DialogParams;
import app.top.OnlineBalanceExtras;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu;
import jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance;

/**
 * 残高照会メニューの「おサイフケータイ」のクリックリスナー
 * 未登録の場合はダイアログを表示する
 */
public final class OnlineBalanceOsaifuClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    public final OnlineBalanceMenu menu;
    /**
     * This holds a reference to the caller's parameters, and osaifuRegistered is read from it on
     * each tap, so a change made to it after construction takes effect.
     */
    public final OnlineBalanceExtras.OnlineBalanceParams params;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(OnlineBalanceOsaifuClick.class, "OnlineBalanceMenu.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu$1", "android.view.View", "v",
                "void"));
    }

    public OnlineBalanceOsaifuClick(OnlineBalanceMenu menu, OnlineBalanceExtras.OnlineBalanceParams params) {
        this.menu = menu;
        this.params = params;
    }

    @Override
    public final void onClick(View v) {
        // The call is recorded before the tap check, so rejected taps are recorded too.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, v));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                boolean osaifuRegistered = params.osaifuRegistered;
                OnlineBalanceMenu menu = this.menu;
                // When unregistered, a dialog on the menu shows a message and one positive button,
                // both from string resources, instead of navigating. When registered,
                // OsaifuOnlineBalance is started with no extras.
                if (!osaifuRegistered) {
                    DialogParams dialogParams = new DialogParams();
                    dialogParams.message = menu.getString(2131755711);
                    dialogParams.positiveLabel = menu.getString(2131755312);
                    StandardAlertDialogFragment.showDialog(menu, dialogParams);
                } else {
                    menu.startActivity(new Intent(menu, OsaifuOnlineBalance.class));
                }
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
