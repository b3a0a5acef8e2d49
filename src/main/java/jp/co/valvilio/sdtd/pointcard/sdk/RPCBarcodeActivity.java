/*
 * Shows the member card screen with a barcode. The theme is chosen from the member rank.
 * Unregistered members get UnregisteredFragment plus an OverlayView, while registered members get
 * BarcodeFragment. A RankFragment is added only on a fresh start. While the barcode is shown,
 * brightness is forced to maximum and reset after 20 seconds, on focus loss or on toggle; the
 * reset timer relies on a handler that exists only between onStart and onStop. Registered members
 * see a cash snackbar on each resume until they tap its action, which stores a false preference
 * flag. Menu items open campaigns, help, shops, or the pay app with a web fallback.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.CashSnackbar;
import core.MemberInfo;
import core.PointCardManager;
import core.SnackbarActionListener;
import core.UnregisteredFragment;

import jp.belvevio.edyapp.R;

public class RPCBarcodeActivity extends AppCompatActivity
        implements BarcodeFragment.Listener,
        OverlayView.Listener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Records the current boost state so onBarcodeToggled can flip it.
     */
    public boolean brightnessBoosted;
    public CashSnackbar cashSnackbar;
    /**
     * Posted by setBrightnessBoost(true) and removed on every call, so only the most recent
     * boost's timer is pending.
     */
    public final Runnable brightnessResetRunnable = new Runnable() {
        @Override
        public final void run() {
            setBrightnessBoost(false);
        }
    };
    /**
     * Null after onStop. setBrightnessBoost then still changes the brightness but schedules no
     * reset.
     */
    public Handler handler = new Handler();
    public OverlayView payView;

    @Override
    public final void showDialog(DialogFragment dialog) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        DialogFragment previousDialog = (DialogFragment) supportFragmentManager.findFragmentByTag("barcode_dialog");
        // Dismisses any earlier dialog under the same tag, so at most one "barcode_dialog" is
        // shown.
        if (previousDialog != null) {
            previousDialog.dismiss();
        }
        dialog.show(supportFragmentManager, "barcode_dialog");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Pay availability chooses the menu resource. Only the pay variant has action_pay, whose
        // action view gets wired.
        if (PointCardManager.instance.isPayAvailable()) {
            menuInflater.inflate(R.menu.rpcsdk_menu, menu);
            // The action view takes clicks itself, so the listener re-issues them as the
            // action_pay menu action, which reaches the case in onOptionsItemSelected.
            menu.findItem(R.id.action_pay).getActionView().setOnClickListener(new PayButtonClickListener(menu));
        } else {
            menuInflater.inflate(R.menu.rpcsdk_menu_no_rpay, menu);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_campaigns:
                startActivity(new Intent(this, RPCServiceCampaignActivity.class));
                break;
            case R.id.action_help:
                startActivity(new Intent(this, UserGuideActivity.class));
                break;
            case R.id.action_pay:
                try {
                    startActivity(createPayAppIntent());
                    break;
                } catch (ActivityNotFoundException unused) {
                    break;
                }
            case R.id.action_shops:
                Intent intent = PointCardManager.instance.createWebViewIntent(this, Uri.parse("https://partners.example/partner/"));
                intent.putExtra("rpcsdk.intent.extra.TITLE", getString(R.string.rpcsdk_shop_text));
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                // Unknown items, including none of the above, go to the superclass.
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        CashSnackbar snackbar = this.cashSnackbar;
        if (snackbar != null) {
            // Dismissed on pause, and onResume calls showCashSnackbar to build it again.
            snackbar.dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        showCashSnackbar();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so that onCreate can restore it into PointCardManager when the activity is
        // recreated from this bundle.
        bundle.putString("access_token", PointCardManager.instance.getAccessToken());
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.handler == null) {
            this.handler = new Handler();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages((Object) null);
            this.handler = null;
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus resets brightness right away instead of waiting for the timer.
        if (!hasFocus) {
            setBrightnessBoost(false);
        }
    }

    public final void setBrightnessBoost(boolean boosted) {
        this.brightnessBoosted = boosted;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // 1.0 forces full brightness, and -1.0 returns control to the system setting.
        attributes.screenBrightness = boosted ? 1.0f : -1.0f;
        getWindow().setAttributes(attributes);
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacks(this.brightnessResetRunnable);
            if (boosted) {
                // The reset runs 20000 ms, 20 seconds, after the boost.
                this.handler.postDelayed(this.brightnessResetRunnable, 20000);
            }
        }
    }

    public final void showBarcode() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The tag check keeps an existing BarcodeFragment, such as one restored after recreation,
        // instead of replacing it.
        if (supportFragmentManager.findFragmentByTag("barcode") == null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.frag_barcode, new BarcodeFragment(), "barcode");
            // commitAllowingStateLoss avoids an exception if this runs after state has been saved.
            transaction.commitAllowingStateLoss();
        }
        showCashSnackbar();
    }

    public final void showCashSnackbar() {
        // The flag defaults to true, so the snackbar appears for registered members until its
        // action stores false.
        if (getSharedPreferences(getPackageName(), 0).getBoolean("cash_snackbar_message", true) && MemberInfo.isRegistered(this)) {
            CashSnackbar existing = this.cashSnackbar;
            // When the snackbar is already shown, it is kept and no second one is built.
            if (existing != null && existing.isShown()) {
                return;
            }
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rank_with_theme_snackbar);
            this.cashSnackbar = new CashSnackbar(viewGroup, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rpcsdk_custom_snackbar, viewGroup, false), new CashSnackbar.ContentCallback());
            this.cashSnackbar.getView().setPadding(0, 0, 0, 0);
            this.cashSnackbar.setDuration(-2);
            ((TextView) this.cashSnackbar.getView().findViewById(R.id.rpcsdk_snackbar_text)).setText(Html.fromHtml(getString(R.string.rpcsdk_rakuten_cash_snackbar_message)));
            CashSnackbar snackbar = this.cashSnackbar;
            String string = getString(R.string.rpcsdk_rakuten_cash_snackbar_action);
            View.OnClickListener dismissListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Writing false makes the check at the top of showCashSnackbar fail from now
                    // on.
                    SharedPreferences.Editor edit = RPCBarcodeActivity.this.getSharedPreferences(RPCBarcodeActivity.this.getPackageName(), 0).edit();
                    edit.putBoolean("cash_snackbar_message", false);
                    edit.apply();
                    cashSnackbar.dismiss();
                }
            };
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.rpcsdk_snackbar_action);
            textView.setText(string);
            textView.setOnClickListener(new SnackbarActionListener(dismissListener));
            View view = this.cashSnackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.rpcsdk_snackbar_background));
            view.setRotation(180.0f);
            view.setPadding(0, 0, 0, 0);
            // Hand the snackbar to the snackbar manager so that it gets shown
            this.cashSnackbar.show();
        }
    }

    @Override
    public final void onBarcodeShown() {
        setBrightnessBoost(true);
    }

    @Override
    public final void onBarcodeToggled() {
        setBrightnessBoost(!this.brightnessBoosted);
    }

    @Override
    public final void onClose() {
        finish();
    }

    public final Intent createPayAppIntent() {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The flags are FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK.
        intent.addFlags(268435456);
        intent.addFlags(32768);
        intent.setPackage("jp.co.valvilio.pay");
        intent.setData(new Uri.Builder().scheme("rakutenpay").appendQueryParameter("referrerUrl", getPackageName()).build());
        // 65536 is MATCH_DEFAULT_ONLY. If nothing in the pay package resolves the deep link, a
        // plain web VIEW intent is returned instead.
        return getPackageManager().queryIntentActivities(intent, 65536).isEmpty() ? new Intent("android.intent.action.VIEW", Uri.parse("https://links.example/pay-app")) : intent;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        int themeId;
        // 8192 is FLAG_SECURE, which blocks screenshots and non-secure displays of this window.
        getWindow().setFlags(8192, 8192);
        // Ranks 2 to 5 get their own themes, and any other value gets the base barcode theme.
        switch (MemberInfo.getRank(this)) {
            case 2:
                themeId = R.style.RPCSDKTheme_Barcode_Silver;
                break;
            case 3:
                themeId = R.style.RPCSDKTheme_Barcode_Gold;
                break;
            case 4:
                themeId = R.style.RPCSDKTheme_Barcode_Platinum;
                break;
            case 5:
                themeId = R.style.RPCSDKTheme_Barcode_Diamond;
                break;
            default:
                themeId = R.style.RPCSDKTheme_Barcode;
                break;
        }
        // The theme is set before super.onCreate and setContentView, so the inflated views use it.
        setTheme(themeId);
        super.onCreate(bundle);
        setContentView(R.layout.rpcsdk_activity_mycard);
        getDelegate().setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
        if (!MemberInfo.isRegistered(this)) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.frag_barcode, new UnregisteredFragment(), (String) null);
            transaction.commitAllowingStateLoss();
            this.payView = new OverlayView(this);
            // Makes OverlayView's close callback reach onClose, which finishes the activity.
            this.payView.listener = this;
            ((ViewGroup) findViewById(android.R.id.content)).addView(this.payView);
        } else {
            showBarcode();
        }
        // A non-null bundle means recreation. The token is restored, and RankFragment is not added
        // again, since it is restored together with the other fragments.
        if (bundle != null) {
            PointCardManager.instance.setAccessToken(bundle.getString("access_token"));
        } else {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.frag_rank_container, new RankFragment(), "rank");
            transaction.commit();
        }
        // -1 is RESULT_OK, set on every creation.
        setResult(-1);
    }
}
