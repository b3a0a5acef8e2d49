/*
 * Shows the completion screen of a charge-method setup. It implements TaskHandler, so a
 * ChargeMethodHost can be attached and read back through setHandler and getHandler. start puts a
 * ChargeResultDetail in the intent and launches for a result. On a fresh start onCreate wraps that
 * detail in a new ChargeResult; otherwise it restores the whole ChargeResult from the bundle. The
 * continue and top buttons get listeners that are given this activity, and the back key opens the
 * top page and finishes.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import backpress.BackPressAspect;
import base.BaseActivity;
import charge.state.ChargeResult;
import lifecycle.CreateAspect;
import app.charge.listeners.ChargeConfigCompleteChargeClickListener;
import app.charge.listeners.ChargeConfigCompleteTopClickListener;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;
import toppage.TopPageParams;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class ChargeConfigComplete extends BaseActivity implements TaskHandler {

  public static final Invocation.InvocationTarget ON_CREATE_SITE;
  public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

  /**
   * Written in onCreate and saved whole by onSaveInstanceState, so its contents survive
   * re-creation.
   */
  public ChargeResult model;
  /**
   * This is set only through setHandler and is not put in the bundle, so after re-creation it
   * stays null until setHandler is called again.
   */
  public ChargeMethodHost presenter;

  static {
    SignatureFactory factory = new SignatureFactory(ChargeConfigComplete.class, "ChargeConfigComplete.java");
    ON_CREATE_SITE = factory.makeSite(factory.makeMethodSignature("4", "onCreate",
        "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete",
        "android.os.Bundle", "savedInstanceState", "void"));
    ON_BACK_PRESSED_SITE = factory.makeSite(factory.makeMethodSignature("1", "onBackPressed",
        "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete", "",
        "", "void"));
  }

  public static void start(
      Activity sender ,
      ChargeResult.ChargeResultDetail detail) {
    final Intent nextIntent
        = new Intent(sender, ChargeConfigComplete.class);

    nextIntent.putExtra("TRANSITION_PARAMETER", detail);

    // detail.count becomes the request code, so the caller's onActivityResult receives that value.
    // detail must not be null, since count is read from it.
    sender.startActivityForResult(nextIntent, detail.count);

  }

  @Override
  public final void setHandler(ChargeMethodHost presenter) {
    this.presenter = presenter;
  }

  @Override
  public final ChargeMethodHost getHandler() {
    return this.presenter;
  }

  @Override
  public final void onBackPressed() {
    Invocation invocation = SignatureFactory.makeInvocation(ON_BACK_PRESSED_SITE, this, this);
    BackPressAspect.aspectOf();
    BackPressAspect.beforeBackPressed(invocation);
    // TOPへ戻る
    TopPage.startTopPage(this , new TopPageParams.TopPageTransition(), false);
    ChargeConfigComplete.this.finish();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    CreateAspect.beforeCreate(
        SignatureFactory.makeInvocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
    super.onCreate(savedInstanceState);
    // Views here are found with findViewById rather than bound, so there is no binding step after
    // setContentView.
    setContentView(R.layout.chargational_chargekitting_complete);

    // A null bundle means a fresh start, so the detail is taken from the intent. Otherwise the
    // saved ChargeResult replaces it and the intent is not read.
    if (savedInstanceState == null) {
      // 画面遷移パラメータの取得
      ChargeResult.ChargeResultDetail cardRef = (ChargeResult.ChargeResultDetail)
          getIntent().getSerializableExtra(
              "TRANSITION_PARAMETER");

      model = new ChargeResult();
      model.detail = cardRef;
    } else {
      model = (ChargeResult) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
    }


    // トップへ戻るボタン
    ((Button)findViewById(R.id.toTopBtn)).setVisibility(View.VISIBLE);

    ((Button)findViewById(R.id.continueBtn)).setOnClickListener(new ChargeConfigCompleteChargeClickListener(this));
    ((Button)findViewById(R.id.toTopBtn)).setOnClickListener(new ChargeConfigCompleteTopClickListener(this));

  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same key onCreate reads, so the restored model matches what was shown.
    outState.putSerializable(SAVED_KEY_MODEL , this.model);
  }

  private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

}
