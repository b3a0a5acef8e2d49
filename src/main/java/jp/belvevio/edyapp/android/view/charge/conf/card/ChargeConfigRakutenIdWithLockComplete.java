/*
 * Shows a completion screen built from chargeconf_card_rakutenid_lock_complete whose single
 * control is a return button. It keeps no model and saves no state, so re-creation only rebuilds
 * the view and the listener. onCreate and onBackPressed first report to CreateAspect and
 * BackPressAspect through the descriptors made in the static block. The back key then opens the
 * top page and finishes the activity.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import backpress.BackPressAspect;
import base.BaseActivity;
import braroza.ChargeConfigRakutenIdWithLockCompleteTopClickListener;
import lifecycle.CreateAspect;
import toppage.TopPageParams;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class ChargeConfigRakutenIdWithLockComplete extends BaseActivity {

  /**
   * These are built once per class load and reused for every onCreate and onBackPressed report.
   */
  public static final Invocation.InvocationTarget ON_CREATE_SITE;
  public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

  @BindView(R.id.returnTopButton) Button returnTopButton;

  static {
    SignatureFactory factory = new SignatureFactory(ChargeConfigRakutenIdWithLockComplete.class,
        "ChargeConfigRakutenIdWithLockComplete.java");
    ON_CREATE_SITE = factory.makeSite(factory.makeMethodSignature("4", "onCreate",
        "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete",
        "android.os.Bundle", "savedInstanceState", "void"));
    ON_BACK_PRESSED_SITE = factory.makeSite(factory.makeMethodSignature("1", "onBackPressed",
        "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete", "", "", "void"));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    CreateAspect.beforeCreate(
        SignatureFactory.makeInvocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chargeconf_card_rakutenid_lock_complete);
    // This must come after setContentView, since returnTopButton is looked up in the layout just
    // inflated.
    ButterKnife.bind(this);

    // TOPへ戻る
    returnTopButton.setOnClickListener(new ChargeConfigRakutenIdWithLockCompleteTopClickListener(this));
  }

  @Override
  public final void onBackPressed() {
    // The back-press hook runs first. Then back always goes to the top page and finishes, and
    // super.onBackPressed is never called.
    Invocation invocation = SignatureFactory.makeInvocation(ON_BACK_PRESSED_SITE, this, this);
    BackPressAspect.aspectOf();
    BackPressAspect.beforeBackPressed(invocation);
    // TOPへ戻る
    TopPage.startTopPage(
        ChargeConfigRakutenIdWithLockComplete.this ,
        new TopPageParams.TopPageTransition(), false);
    this.finish();
  }

}
