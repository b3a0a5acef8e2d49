/*
 * Shows the local-government point menu and runs a card-signing path that ends in an in-app
 * browser POST. onCreate wires three click listeners and records one analytics event. When card
 * details arrive, MyNumberPointActionListener passes the card's Edy number and IDm to
 * GiftSearchListSigner, and the signer reports to OpenBrowserAuthListener. On success that
 * listener builds a form body from the signed values and opens InternalBrowser with it; on failure
 * it shows an error dialog. Both listeners hold no state and receive the activity as a call
 * argument.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import app.analytics.params.Analytics;
import aspect.ActivityAspect;
import app.model2.BaseRecord;
import app.model2.StateHolder;
import felica.model.CardDetails;
import app.gift2.GiftSearchListSigner;
import app.charge.FelicaControllerFactory;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import mynumber.menu.FelicaOsaifuClickListener;
import mynumber.MyNumberPointAuthClickListener;
import mynumber.MyNumberPointInfoClickListener;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * マイナンバーポイントメニュー画面
 */
public class LocalGovernmentMyNumberPointMenu extends BaseActivity {
    /**
     * Built once in the static block, then passed to ActivityAspect.advise at the start of each
     * onCreate, wrapped together with this instance and the saved-state bundle.
     */
    public static final Invocation.InvocationTarget onCreateSite;

    static {
        SignatureFactory factory = new SignatureFactory(LocalGovernmentMyNumberPointMenu.class,
                "LocalGovernmentMyNumberPointMenu.java");
        onCreateSite = factory.createSite(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu",
                "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so it runs before any base-class setup and before the
        // layout exists.
        ActivityAspect.advise(SignatureFactory.createInvocation(onCreateSite, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById lookups below. Each view is cast to
        // TextView or Button, so a layout with a different view type under one of these ids fails
        // with ClassCastException.
        setContentView(R.layout.local_gov_mynumberpoint_menu_layout);

        ((TextView) findViewById(R.id.mynumberpoint_info)).setOnClickListener(new MyNumberPointInfoClickListener(this));

        ((Button) findViewById(R.id.felica_osaifu_btn)).setOnClickListener(new FelicaOsaifuClickListener(this));

        ((Button) findViewById(R.id.mynumberpoint_start_auth)).setOnClickListener(new MyNumberPointAuthClickListener(this));

        // ANALYTICS START
        Analytics.track(null, "[Android_app]maina:jichitai", null);
        // ANALYTICS END
    }

    /**
     * Card-access callback. Every method casts the Context to this activity, so it must be called
     * with a LocalGovernmentMyNumberPointMenu or it throws ClassCastException. showMessage and
     * showError behave the same and show the text in one plain dialog.
     */
    public static final class MyNumberPointActionListener implements FelicaControllerFactory.FelicaCallback<Context> {
        @Override
        public final void showMessage(Context cx, String message) {
            LocalGovernmentMyNumberPointMenu activity = (LocalGovernmentMyNumberPointMenu) cx;
            FelicaHelper.showDialog(activity, message, null);
        }

        @Override
        public final void showError(Context cx, String message) {
            LocalGovernmentMyNumberPointMenu activity = (LocalGovernmentMyNumberPointMenu) cx;
            FelicaHelper.showDialog(activity, message, null);
        }

        @Override
        public final void onCardInfo(Context cx, CardDetails card) {
            LocalGovernmentMyNumberPointMenu activity = (LocalGovernmentMyNumberPointMenu) cx;
            // The card's edyNo and IDm are sent for signing against the DEJIKYU server, and
            // the outcome goes to OpenBrowserAuthListener.
            GiftSearchListSigner.start(
                    activity,
                    new OpenBrowserAuthListener(),
                    GiftSearchListSigner.GiftServerType.DEJIKYU,
                    card.edyNo,
                    card.getCardIdm()
            );
        }
    }

    /**
     * Receives the signing result. It keeps no fields and gets the hosting activity as an
     * argument, so it never holds an activity between calls.
     */
    public static final class OpenBrowserAuthListener implements GiftSearchListSigner.GiftSearchListener {
        @Override
        public final void onSuccess(FragmentActivity activity, GiftSearchListSigner.GiftServerType type, String edyNo, String idm, String timestamp, String signature) {
            Context appContext = activity.getApplicationContext();
            Invocation.InvocationTarget site = LocalGovernmentMyNumberPointMenu.onCreateSite;
            // The target URL comes from the server type handed back by the signer, which is the
            // DEJIKYU type chosen in onCardInfo.
            String url = type.getUrl(appContext);

            StateHolder.ConnectionState connectionState = new StateHolder.ConnectionState();
            BaseRecord record = new BaseRecord();
            record.setEdyNo(edyNo);
            connectionState.edyNumber = url;
            connectionState.registered = true;
            connectionState.baseRecord = record;
            connectionState.resetHistory = false;

            // Only query parameters are appended, so getEncodedQuery below yields just the
            // percent-encoded form string. For example, Edy number 1234, IDm 01AB, timestamp 99
            // and signature a+b give edy_no=1234&idm=01AB&time_stamp=99&sign=a%2Bb.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("edy_no", edyNo);
            builder.appendQueryParameter("idm", idm);
            builder.appendQueryParameter("time_stamp", timestamp);
            builder.appendQueryParameter("sign", signature);

            StateHolder.MessageHolder messageHolder = new StateHolder.MessageHolder();
            Uri postBody = builder.build();
            messageHolder.body = postBody.getEncodedQuery();

            // Opens the URL in the internal browser, with the encoded form string as the message
            // body.
            InternalBrowser.launchForPost(activity, connectionState, messageHolder);
        }

        @Override
        public final void onFailure(FragmentActivity activity, ApiResponse errorResult) {
            // A signing failure shows the API error in a dialog; nothing here finishes the screen.
            ErrorHandler.showErrorWithDialog(activity, errorResult, null, null);
        }
    }
}
