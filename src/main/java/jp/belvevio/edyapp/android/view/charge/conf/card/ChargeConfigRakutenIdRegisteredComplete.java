/*
 * Shows the screen that follows registering a card's charge method, with a charge button and a
 * return-to-top button. launch passes an EdyCardRef in the intent. On a fresh start onCreate wraps
 * it in a RegisteredCompleteModel; on re-creation it takes the model back from the bundle that
 * onSaveInstanceState filled under the same key. Both button listeners are given the activity
 * itself, so they can reach model. onCreate and onBackPressed report to CreateAspect and
 * BackPressAspect before doing their own work.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import backpress.BackPressAspect;
import base.BaseActivity;
import braroza.ChargeConfigRakutenIdRegisteredCompleteChargeClickListener;
import braroza.ChargeConfigRakutenIdRegisteredCompleteTopClickListener;
import app.model2.EdyCardRef;
import lifecycle.CreateAspect;
import registration.RegisteredCompleteModel;
import toppage.TopPageParams;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class ChargeConfigRakutenIdRegisteredComplete extends BaseActivity {

  /**
   * These descriptors of onCreate and onBackPressed are built once in the static block and handed
   * to the aspect hooks on every call.
   */
  public static final Invocation.InvocationTarget ON_CREATE_SITE;
  public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

  @BindView(R.id.chargeButton)    Button chargeButton;
  @BindView(R.id.returnTopButton) Button returnTopButton;

  public RegisteredCompleteModel model;

  static {
    SignatureFactory factory = new SignatureFactory(ChargeConfigRakutenIdRegisteredComplete.class,
        "ChargeConfigRakutenIdRegisteredComplete.java");
    ON_CREATE_SITE = factory.makeSite(factory.makeMethodSignature("4", "onCreate",
        "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete",
        "android.os.Bundle", "savedInstanceState", "void"));
    ON_BACK_PRESSED_SITE = factory.makeSite(factory.makeMethodSignature("1", "onBackPressed",
        "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete", "", "", "void"));
  }

  /** Opens the completion for the card whose charge method was set (the older member-ID screens). */
  public static void launch(Activity activity, EdyCardRef cardRef) {
    Intent intent = new Intent(activity, ChargeConfigRakutenIdRegisteredComplete.class);
    // The key must match the one onCreate reads, and the card reference travels as a Serializable
    // extra.
    intent.putExtra("TRANSITION_PARAMETER", cardRef);
    activity.startActivity(intent);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The create hook runs before super.onCreate, so it sees the activity before any view exists.
    CreateAspect.beforeCreate(
        SignatureFactory.makeInvocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chargeconf_card_rakutenid_regist_complete);
    // Binding must follow setContentView because it looks the buttons up in the inflated layout.
    ButterKnife.bind(this);

    // A null bundle means a fresh start, so the model comes from the intent. Otherwise the saved
    // model is reused and the intent is not read again.
    if (savedInstanceState == null) {

      // 画面遷移パラメータの取得
      EdyCardRef cardRef
          = (EdyCardRef) getIntent().getSerializableExtra(
          "TRANSITION_PARAMETER");

      // When the intent carries no extra under this key, getSerializableExtra yields null and the
      // model is built around that null.
      model = new RegisteredCompleteModel(cardRef);

    } else {
      // 前回の値を復元
      model = (RegisteredCompleteModel)
          savedInstanceState.getSerializable(SAVE_INSTANCE_CHARGE_RAKUTENID_REGISTERED_COMPLETE);
    }

    // チャージボタン
    chargeButton.setOnClickListener(new ChargeConfigRakutenIdRegisteredCompleteChargeClickListener(this));
    // TOPへ戻るボタン
    returnTopButton.setOnClickListener(new ChargeConfigRakutenIdRegisteredCompleteTopClickListener(this));
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(SAVE_INSTANCE_CHARGE_RAKUTENID_REGISTERED_COMPLETE ,
        this.model);
  }

  /**
   * Shared by onCreate and onSaveInstanceState so the saved model is read back from the same
   * bundle entry.
   */
  private static final String SAVE_INSTANCE_CHARGE_RAKUTENID_REGISTERED_COMPLETE =
      "SAVE_INSTANCE_CHARGE_RAKUTENID_REGISTERED_COMPLETE";

  @Override
  public final void onBackPressed() {
    // Back does not return to the previous screen. After the back-press hook it opens the top page
    // and finishes this activity, without calling super.onBackPressed.
    Invocation invocation = SignatureFactory.makeInvocation(ON_BACK_PRESSED_SITE, this, this);
    BackPressAspect.aspectOf();
    BackPressAspect.beforeBackPressed(invocation);
    // TOPへ戻る
    TopPage.startTopPage(
        ChargeConfigRakutenIdRegisteredComplete.this , new TopPageParams.TopPageTransition(), false);
    this.finish();
  }
}
