/*
 * Runs the stamp-tab screen: two buttons open web pages through a dialog, and the footer buttons
 * send analytics and move to home, campaign, coupon or store search. Each button gets a
 * ButtonClickListener bound to one TopMenuItem constant. The listener traces the click, filters
 * rapid taps through the static DoubleTapAspect.lastClickTime shared by all listeners, and then
 * calls the constant's handleOnClick with the enclosing activity. Every handler reads
 * model.params, so onCreate must first fill model from the launch intent or restore it from saved
 * state. launch and launchForResult build that intent and may first replace the caller's edyNo.
 */
package jp.belvevio.edyapp.android.view.game;

import app.charge.UrlLauncher;
import app.charge.ViewHelpers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import trace.CreateTracer;

import com.felicanetworks.mfc.Felica;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.edy.model.PayloadHolder;
import app.edy.errors.ApplicationShareInfo;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import state.SessionState;
import model.ScreenState;
import app.game.GameExtras;
import entry.AppEntry;
import app.crash.ErrorReporter;
import tracking.ClickTracker;

public class Game extends BaseActivity
{
    /**
     * Inner (non-static) class so that handleOnClick can be given the enclosing Game.this along
     * with the tapped view.
     */
    public final class ButtonClickListener implements View.OnClickListener {
        /**
         * Built once in the static block below and passed with every click to ClickTracker as a
         * description of onClick.
         */
        public static final Invocation.InvocationTarget onClickJoinPoint;
        public final TopMenuItem item;

        static {
            SignatureFactory factory;
            onClickJoinPoint = (factory = new SignatureFactory(ButtonClickListener.class, "Game.java"))
                    .makeTarget(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.game.Game$ButtonClickListener", "android.view.View", "view", "void"));
        }

        public ButtonClickListener(TopMenuItem item) {
            this.item = item;
        }

        @Override
        public final void onClick(View view) {
            // Tracking runs before the tap filter, so every tap is recorded, including the ones
            // the filter then drops.
            ClickTracker.trackClick(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, view));
            try {
                // lastClickTime is static, so an accepted tap on any listener also changes the
                // check for taps on every other button.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // The time is stored before the handler runs, so a handler that throws still
                    // counts as an accepted click.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    this.item.handleOnClick(Game.this, view);
                }
                else {
                    // Pull the last click time back if the clock moved backwards
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // Example: stored 10000 and now 9000 gives a stored 8500, which lies in
                        // the past, so the next check is measured from a real earlier time and not
                        // from one in the future.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }
            catch (Throwable th) {
                // Any Throwable from tracking-free code, including a failing handler, is reported
                // and swallowed here rather than thrown back to the view's click dispatch.
                ErrorReporter.getInstance().report(th);
            }
        }
    }

    /**
     * Each constant sends one analytics event tagged with the caller app and the card number from
     * context.model.params, then does its own navigation.
     */
    public enum TopMenuItem {
        LUCKY_KUJI {

            @Override
            public void handleOnClick(Game context, View view) {
                String edyNo = context.model.params.edyNo;
                String callerApp = ApplicationShareInfo.getInstance().getTaskInfo(context).app;
                AnalyticsParams analyticsParams = new AnalyticsParams();
                analyticsParams.putCallerApp(callerApp);
                analyticsParams.putEdyNo(edyNo);
                Analytics.sendEvent("[Android_app]top_stamp_tab", null, analyticsParams, "stamprally_luckykuji");
                // Game is not finished here, so closing the dialog or the page leaves the user on
                // this screen.
                UrlLauncher.openUrlWithDialog(context, context.getString(R.string.stamp_lucky_url), null);
            }
        },


        HOME {
            @Override
            public void handleOnClick(Game context, View view) {
                String edyNo = context.model.params.edyNo;
                String callerApp = ApplicationShareInfo.getInstance().getTaskInfo(context).app;
                AnalyticsParams analyticsParams = new AnalyticsParams();
                analyticsParams.putCallerApp(callerApp);
                analyticsParams.putEdyNo(edyNo);
                Analytics.sendEvent("[Edy_Android_app]top", null, analyticsParams, "top_menu_home");
                ViewHelpers.startFadeIn(context, view);
                // No new activity is started; finishing returns to whatever activity lies below
                // Game in the back stack.
                context.finish();
            }
        },

        CAMPAIGN {
            @Override
            public void handleOnClick(Game context, View view) {
                String edyNo = context.model.params.edyNo;
                String callerApp = ApplicationShareInfo.getInstance().getTaskInfo(context).app;
                AnalyticsParams analyticsParams = new AnalyticsParams();
                analyticsParams.putCallerApp(callerApp);
                analyticsParams.putEdyNo(edyNo);
                Analytics.sendEvent("[Edy_Android_app]top", analyticsParams, null, "top_menu_campaign");
                PayloadHolder.Payload payload = new PayloadHolder.Payload();
                // The campaign screen receives the card number as the payload message.
                payload.message = context.model.params.edyNo;

                ViewHelpers.startFadeIn(context, view);
                jp.belvevio.edyapp.android.view.campaign.Campaign.start(context, payload);
                // Result 1010 with an empty intent is set before finish, so a caller that used
                // launchForResult receives it; with launch, the result goes to whichever activity
                // Game's own result is forwarded to.
                context.setResult(1010, new Intent());
                context.finish();
            }
        },
        COUPON {
            @Override
            public void handleOnClick(Game context, View view) {
                String edyNo = context.model.params.edyNo;
                String callerApp = ApplicationShareInfo.getInstance().getTaskInfo(context).app;
                AnalyticsParams analyticsParams = new AnalyticsParams();
                analyticsParams.putCallerApp(callerApp);
                analyticsParams.putEdyNo(edyNo);
                Analytics.sendEvent("[Edy_Android_app]top", analyticsParams, null, "top_menu_coupon");
                ViewHelpers.startFadeIn(context, view);
                SessionState.StateDetail param = new SessionState.StateDetail();
                boolean stampEnabled = context.model.params.stampEnabled;
                // The coupon screen's enabled flag is taken from showHome, and its label is the
                // card number.
                param.enabled = context.model.params.showHome;
                param.label = context.model.params.edyNo;
                Coupon.start(context, param);
                context.finish();
            }
        },
        SEARCH {
            @Override
            public void handleOnClick(Game context, View view) {
                String edyNo = context.model.params.edyNo;
                String callerApp = ApplicationShareInfo.getInstance().getTaskInfo(context).app;
                AnalyticsParams analyticsParams = new AnalyticsParams();
                analyticsParams.putCallerApp(callerApp);
                analyticsParams.putEdyNo(edyNo);
                Analytics.sendEvent("[Edy_Android_app]top", analyticsParams, null, "top_menu_store");
                ViewHelpers.startFadeIn(context, view);
                ScreenState.ScreenInfo param = new ScreenState.ScreenInfo();
                param.showBadge = context.model.params.showHome;
                param.edyNo = context.model.params.edyNo;
                Invocation.InvocationTarget joinPoint = EdyMerchantListActivity.ON_CREATE_PART;
                Intent intent = new Intent(context, EdyMerchantListActivity.class);
                // The merchant list gets its ScreenInfo under the same extra key Game reads.
                // FLAG_ACTIVITY_FORWARD_RESULT hands Game's result target on, so the merchant
                // list's result goes to the activity that started Game.
                intent.putExtra("TRANSITION_PARAMETER", param);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                context.startActivity(intent);
                context.finish();
            }
        },


        EDY_RALLY {
            @Override
            public void handleOnClick(Game context, View view) {
                String edyNo = context.model.params.edyNo;
                String callerApp = ApplicationShareInfo.getInstance().getTaskInfo(context).app;
                AnalyticsParams analyticsParams = new AnalyticsParams();
                analyticsParams.putCallerApp(callerApp);
                analyticsParams.putEdyNo(edyNo);
                Analytics.sendEvent("[Android_app]top_stamp_tab", analyticsParams, null, "stamprally_stamp");
                UrlLauncher.openUrlWithDialog(context, context.getString(R.string.edyrally_url), null);
            }
        };

        public abstract void handleOnClick(Game context, View view);
    }

    /**
     * Passed to CreateTracer at the start of each onCreate.
     */
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public GameExtras model;

    static  {
        SignatureFactory factory;
        onCreateJoinPoint = (factory = new SignatureFactory(Game.class, "Game.java")).makeTarget(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.game.Game", "android.os.Bundle", "savedInstanceState", "void"));
    }


    @Override
    public final void onCreate(Bundle bundle) {
        // Tracing runs before super.onCreate, so it also covers a create that fails later.
        CreateTracer.trace(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, bundle));
        super.onCreate(bundle);
        Analytics.sendScreen(null, "[Android_app]top_stamp_tab", null);
        setContentView(R.layout.game);
        // A null bundle means a fresh start, so params come from the launch intent. Otherwise the
        // whole model comes back from the key written in onSaveInstanceState.
        if (bundle == null) {
            this.model = new GameExtras();
            GameExtras.GameParams params = (GameExtras.GameParams)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model.params = params;
        }
        else {
            this.model = (GameExtras)bundle.getSerializable("SAVED_KEY_MODEL");
        }
        // The gift footer button is disabled and shown with its off image, and no listener is
        // attached to it.
        ImageButton btnGift = (ImageButton)findViewById(R.id.footer_btn_gift);
        btnGift.setEnabled(false);
        btnGift.setImageResource(R.drawable.z_bt_navi_01_off);
        Button button = (Button)findViewById(R.id.webstamp);
        button.setOnClickListener(new Game.ButtonClickListener(TopMenuItem.LUCKY_KUJI));
        button = (Button)findViewById(R.id.rally);
        button.setOnClickListener(new Game.ButtonClickListener(TopMenuItem.EDY_RALLY));
        ((ImageButton)findViewById(R.id.footer_btn_home)).setOnClickListener(new Game.ButtonClickListener(TopMenuItem.HOME));
        ((ImageButton)findViewById(R.id.footer_btn_campaign)).setOnClickListener(new Game.ButtonClickListener(TopMenuItem.CAMPAIGN));
        ((ImageButton)findViewById(R.id.footer_btn_coupon)).setOnClickListener(new Game.ButtonClickListener(TopMenuItem.COUPON));
        ((ImageButton)findViewById(R.id.footer_btn_shop)).setOnClickListener(new Game.ButtonClickListener(TopMenuItem.SEARCH));
        ImageView imgGiftAreaHome = (ImageView)findViewById(R.id.footer_btn_top);
        // Visibility 4 is View.INVISIBLE, so the image keeps its layout space when showHome is
        // false.
        if (!this.model.params.showHome) {
            imgGiftAreaHome.setVisibility(4);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back when it gets a non-null bundle.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Overwrites the caller's params.edyNo with the first active entry's number only when
     * Felica.isFelicaSupported() is true and the active list is not empty. Otherwise the caller's
     * value is kept.
     */
    public static void launch(BaseActivity activity, GameExtras.GameParams params) {
        if (Felica.isFelicaSupported() && !ApplicationShareInfo.getInstance().listActive().isEmpty()) {
            params.edyNo = ((AppEntry) ApplicationShareInfo.getInstance().listActive().get(0)).details.edyNo;
        }
        Intent intent = new Intent(activity, Game.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // FLAG_ACTIVITY_FORWARD_RESULT makes any result Game sets go to the activity that is
        // waiting for this activity's result, not to activity itself.
        activity.startActivity(intent);
    }

    /**
     * Fills edyNo the same way as launch, but starts Game with request code 2501 and no forward
     * flag, so results such as CAMPAIGN's 1010 come back to this activity.
     */
    public static void launchForResult(BaseActivity activity, GameExtras.GameParams params) {
        if (Felica.isFelicaSupported() && !ApplicationShareInfo.getInstance().listActive().isEmpty()) {
            params.edyNo = ((AppEntry) ApplicationShareInfo.getInstance().listActive().get(0)).details.edyNo;
        }
        Intent intent = new Intent(activity, Game.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        activity.startActivityForResult(intent, 2501);
    }
}
