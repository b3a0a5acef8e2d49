/*
 * Shows a card design type selection screen with four card-type buttons and hands the chosen type
 * to CardDesignSelect. On first launch the screen state is built from the intent's transition
 * parameter; after recreation it is read back from the saved bundle under the same key that
 * onSaveInstanceState writes. Each button gets its own ListClickListener, which holds the activity
 * weakly and sends an analytics action. The listener then starts CardDesignSelect for a result,
 * and an OK result closes this screen with the same result code.
 */
package jp.belvevio.edyapp.android.view.card;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

import hc.ScreenAspect;
import jp.belvevio.edyapp.R;

import cardtype.CardType;
import aspect.ClickAspect;
import ua.TransitionParameter;

import click.ClickTimer;
import request.CardDesignRequest;
import wd.CardDesignState;
import app.analytics.params.Analytics;

/**
   「カードデザイン種別選択」画面のクラスです。
 */
@Deprecated
public class CardDesignTypeSelect
        extends base.BaseActivity {

    /* onCreate の実行を表すジョインポイント */
    public static Invocation.InvocationTarget onCreateJoinPoint;

    /* カードデザイン情報 */
    public CardDesignState cardDesign;

    /**
       リクエストコード: カードデザイン選択画面
     */
    public static int requestCode = 6789;

    static {
        // Built once when the class loads, so every onCreate call reuses the same join point
        // description instead of rebuilding it.
        final SignatureFactory factory = new SignatureFactory("CardDesignTypeSelect.java", CardDesignTypeSelect.class);
        onCreateJoinPoint = factory.makeStaticPart("method-execution",
                factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.card.CardDesignTypeSelect",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 37);
    }

    /**
       A Bind on ActivityForResult

       @param requestCode    Request code
       @param resultCode     ResultCode
       @param data           Delivered intent data
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        // カードデザイン選択画面から
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK closes this screen, and the request code is not checked, so any child
            // returning OK ends it. Other results leave the user here to pick again, and the
            // returned data intent is not forwarded.
            this.setResult(resultCode);
            this.finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The activity is passed as both the current object and the target, and the screen hook
        // runs before super.onCreate so it sees the creation first.
        final Invocation joinPoint = SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState);
        ScreenAspect.getInstance().beforeCreate(joinPoint);

        super.onCreate(savedInstanceState);

        // カードデザインの種別選択画面のトラッキング
        Analytics.trackState("[Android_app]top_card_detail:design_list", null, null);

        // インスタンス状態の復元
        if (savedInstanceState == null) {
            // 遷移パラメーターの取得
            final TransitionParameter parameter;
            // The fresh-start branch depends on the caller putting a TransitionParameter under
            // this key. A different key or type here would break the cast or the state built from
            // it.
            parameter = (TransitionParameter)
                    getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.cardDesign = new CardDesignState(parameter);
        } else {
            // This key must match the one written in onSaveInstanceState, or the restored state
            // cannot be found.
            this.cardDesign =
                    (CardDesignState)
                    savedInstanceState.getSerializable("SAVE_INSTANCE_CARD_DESIGN_SELECT");
        }

        this.setContentView(R.layout.card_design_type_select);
        final Button ratuten = (Button) findViewById(R.id.btn_card_type_rakuten);
        // Each lookup is null-checked, so a layout without one of these buttons still loads and
        // just offers fewer choices.
        if(ratuten != null) {
            ratuten.setOnClickListener(new ListClickListener(this, CardType.RAKUTEN,
                                                             "top_card_detail_design_edypoint"));
        }
        final Button credit = (Button) findViewById(R.id.btn_card_type_credit);
        if(credit != null) {
            credit.setOnClickListener(new ListClickListener(this, CardType.CREDIT,
                                                            "top_card_detail_design_credit"));
        }
        final Button other = (Button) findViewById(R.id.btn_card_type_other);
        if(other != null) {
            other.setOnClickListener(new ListClickListener(this, CardType.OTHER,
                                                           "top_card_detail_design_others"));
        }
        final Button picture = (Button) findViewById(R.id.btn_card_type_picture);
        if(picture != null) {
            picture.setOnClickListener(new ListClickListener(this, CardType.PICTURE,
                                                             "top_card_detail_design_pict"));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore branch in onCreate, keeping the card info across recreation so
        // startCardDesign can still read it.
        outState.putSerializable("SAVE_INSTANCE_CARD_DESIGN_SELECT", this.cardDesign);

    }

    /**
       A リスト選択処理

       リストの選択時に、カテゴリタイプに紐づく【カードデザイン選択】へ画面遷移する。
     */
    public static class ListClickListener implements View.OnClickListener {
        /* onClick の実行を表すジョインポイント */
        public static Invocation.InvocationTarget onClickJoinPoint;

        /**
         * A weak reference keeps the listener from holding a finished activity in memory.
         * startCardDesign stops quietly once the reference has been cleared.
         */
        public final WeakReference<CardDesignTypeSelect> activityRef;
        public final CardType cardType;
        public final String  trackingName;

        static {
            final SignatureFactory factory = new SignatureFactory("CardDesignTypeSelect.java", ListClickListener.class);
            onClickJoinPoint = factory.makeStaticPart("method-execution",
                    factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.card.CardDesignTypeSelect$ListClickListener",
                            "android.view.View", "v", "", "void"), 132);
        }

        public ListClickListener(final CardDesignTypeSelect activity, 
                                 final CardType type, final String t_nm) {
            this.activityRef = new WeakReference<CardDesignTypeSelect>(activity);
            this.cardType = type;
            this.trackingName = t_nm; // for tracking
        }


        @Override
        public void onClick(final View v) {
            // This runs outside the try block, so an exception thrown by the click hook is not
            // caught by the reporter below.
            ClickAspect.beforeClick(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));

            try {
                // 連打防止: 前回の押下から一定時間経過している場合のみ処理する
                if (ClickTimer.isIntervalElapsed(ClickTimer.lastClickTime) == true) {
                    // lastClickTime is a static field shared by every listener, so one accepted
                    // tap also blocks quick taps on the other buttons. It is stamped before
                    // navigating so that a second tap during the transition is rejected.
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    this.startCardDesign();
                } else {
                    // 端末時刻が戻ったときの対応
                    final long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime) {
                        // When the device clock has moved backwards, the stamp is pulled back to
                        // just before now. For example, last 10000 and now 4000 give 3500, so the
                        // interval is measured from the current time and not from a future one.
                        ClickTimer.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable thr) {
                // Every Throwable is reported and swallowed, so a failing tap never crashes the
                // screen.
                app.crash.ErrorReporter.getInstance().report(thr);
            }
        }

        /**
           カードデザイン選択処理
         */
        private void startCardDesign() {
            // 選択された項目をタグ送信
            final String path = "[Android_app]top_card_detail:design_list";
            // The action is tracked before the activity check, so it is counted even when the
            // activity is already gone.
            Analytics.trackAction(path, this.trackingName);

            final CardDesignTypeSelect activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

             // get an arguments
            final CardDesignRequest.Args parameter;
            // Combines the card info carried in through the transition parameter with the type
            // bound to this button.
            parameter =
                    new CardDesignRequest.Args(activity.cardDesign.parameter.cardInfo, cardType);

            final Uri designUri = CardDesignSelect.photoUri;

            // Build transition intent
            final Intent transition;
            transition = new Intent(activity,
                                    CardDesignSelect.class);
            transition.putExtra("TRANSITION_PARAMETER", parameter);
            // Uses the class's static request code; the result arrives in onActivityResult above.
            activity.startActivityForResult(transition, requestCode);
        }
    }

}
