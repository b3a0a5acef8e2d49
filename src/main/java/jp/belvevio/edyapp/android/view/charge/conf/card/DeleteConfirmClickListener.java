/*
 * Handles the click that confirms deleting a card's charge method. After the click hook runs, it
 * sends a delete request for the owner's card, unless the last accepted click was too recent. The
 * debounce time lives in the static DoubleTapAspect.lastClickTime, so every listener that uses it
 * shares one clock. The request's outcome goes to a DeleteChargeMethodCallback built around the
 * owner. Any Throwable from inside the try is reported and not rethrown.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import aspect.ClickAspect;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.model2.EdyCardRef;
import app.edy.request.BankChargeRequester;

import android.content.Context;
import android.view.View;

public final class DeleteConfirmClickListener implements View.OnClickListener {

  public static final Invocation.InvocationTarget CLICK_SITE;

  public final ChargeConfigRakutenIdDeleteConfirm owner;

  static {
    // The site names onClick of an anonymous class inside ChargeConfigRakutenIdDeleteConfirm, so
    // the click hook records the click under that name rather than this class.
    SignatureFactory factory = new SignatureFactory(DeleteConfirmClickListener.class,
        "ChargeConfigRakutenIdDeleteConfirm.java");
    CLICK_SITE = factory.makeSite(factory.makeMethodSignature("1", "onClick",
        "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm$1", "android.view.View",
        "v", "void"));
  }

  public DeleteConfirmClickListener(ChargeConfigRakutenIdDeleteConfirm owner) {
    this.owner = owner;
  }

  /**
   * This method will be invoked when a click event is dispatched.
   * @param v The view that was clicked.
   */
  @Override
  public final void onClick(final View v) {
    ChargeConfigRakutenIdDeleteConfirm owner = this.owner;
    // The hook runs outside the try, so a failure in it is not caught by the report below.
    ClickAspect.beforeClick(SignatureFactory.makeInvocationWithArg(CLICK_SITE, this, this, v));
    try {
      // 連続クリック防止
      if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
        // 時間を記録し、処理を実行
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();

        // 通信を開始する
        Context applicationContext = owner.getApplicationContext();
        ChargeConfigRakutenIdDeleteConfirm.DeleteChargeMethodCallback callback =
            new ChargeConfigRakutenIdDeleteConfirm.DeleteChargeMethodCallback(owner);
        // The card is read from the owner when the click happens. Its edyNo and card number
        // together identify the charge method to delete.
        EdyCardRef cardRef = owner.parameterState.cardRef;
        BankChargeRequester.deleteChargeMethod(
            applicationContext ,
            callback ,
            cardRef.edyNo ,
            cardRef.getCardNumber());

      } else {
        // 時刻が巻き戻った場合は記録した時間を補正する
        long currentTimeMillis = System.currentTimeMillis();
        // A clock that moved backwards leaves the stored time in the future. Moving it to 500 ms
        // before now puts it in the past again: a stored 10,000 with now at 8,000 becomes 7,500.
        if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
          DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
        }
      }
    } catch (Throwable e) {
      // Catching Throwable keeps a failure while building or sending the request from escaping the
      // click handler; it is only reported.
      ErrorReporter.getInstance().report(e);
    }
  }

}
