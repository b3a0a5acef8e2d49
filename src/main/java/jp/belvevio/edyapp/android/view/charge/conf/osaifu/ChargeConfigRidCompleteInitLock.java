/*
 * Shows a completion screen built from chargeconf_card_rakutenid_unset_complete whose one control
 * is a return button, wired to a RidCompleteLockListener given this activity. It keeps no model
 * and saves no state. onCreate and onBackPressed report to CreateAspect and BackPressAspect
 * through the descriptors made in the static block. Then back opens the top page and finishes,
 * instead of returning to the previous screen.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import backpress.BackPressAspect;
import base.BaseActivity;
import lifecycle.CreateAspect;
import app.charge.listeners.RidCompleteLockListener;
import toppage.TopPageParams;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class ChargeConfigRidCompleteInitLock extends BaseActivity {

  public static final Invocation.InvocationTarget ON_CREATE_SITE;
  public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

  @BindView(R.id.returnTopButton)
  Button returnTopButton;

  static {
    SignatureFactory factory = new SignatureFactory(ChargeConfigRidCompleteInitLock.class,
        "ChargeConfigRidCompleteInitLock.java");
    ON_CREATE_SITE = factory.makeSite(factory.makeMethodSignature("4", "onCreate",
        "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRidCompleteInitLock",
        "android.os.Bundle", "savedInstanceState", "void"));
    ON_BACK_PRESSED_SITE = factory.makeSite(factory.makeMethodSignature("1", "onBackPressed",
        "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRidCompleteInitLock", "", "", "void"));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The create hook runs before super.onCreate and before any layout exists.
    CreateAspect.beforeCreate(
        SignatureFactory.makeInvocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chargeconf_card_rakutenid_unset_complete);
    // This must follow setContentView because returnTopButton is looked up in the newly inflated
    // layout.
    ButterKnife.bind(this);

    returnTopButton.setOnClickListener(new RidCompleteLockListener(this));

  }

  @Override
  public final void onBackPressed() {
    // super.onBackPressed is never called; the activity goes to the top page and finishes itself.
    Invocation invocation = SignatureFactory.makeInvocation(ON_BACK_PRESSED_SITE, this, this);
    BackPressAspect.aspectOf();
    BackPressAspect.beforeBackPressed(invocation);
    // TOPへ戻る
    TopPage.startTopPage(this , new TopPageParams.TopPageTransition(), false);
    this.finish();
  }

}
