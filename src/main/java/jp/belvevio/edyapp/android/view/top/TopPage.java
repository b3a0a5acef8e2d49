package jp.belvevio.edyapp.android.view.top;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.charge.AppUtils;
import app.crash.ErrorReporter;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import app.settings.AddCardFragment;
import app.settings.ButtonFragment;
import app.settings.EdyCardFragment;
import app.settings.TabOsaifuIssuedFragment;
import app.util.ClientFactory;
import app.util.ListenerCallback;
import app.util.TransactionState;
import base.BaseActivity;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.setting.SettingActivity;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment;
import jp.belvevio.edyapp.android.view.top.fragment.MyPageLoginFragment;
import jp.belvevio.edyapp.android.view.top.fragment.MyPagePointInfoFragment;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardNotLoggedInFragment;
import jp.belvevio.edyapp.android.view.top.fragment.TabOsaifuFragment;
import model.ScreenState;
import params.DialogParams;
import state.SessionState;
import toppage.TopPageParams;

/**
 * The top page: the hub most screens return to. It shows two tabs, the phone's chip ("osaifu")
 * and the registered cards, and opens on the tab and card that the {@link TopPageParams.TopPageTransition}
 * it was started with asks for.
 *
 * <p>Other screens open it with {@link #startTopPage} (also spelled {@link #launch}, {@link #open},
 * {@link #start}, {@link #startPage}); an existing top page is brought back with the screens above
 * it cleared.
 */
public class TopPage extends BaseActivity implements ButtonFragment.ClickListener,
        TabCardNotLoggedInFragment.CardActionListener, MyPageLoginFragment.LoginNavigationListener,
        MyPagePointInfoFragment.PointsNavigationListener, TabOsaifuIssuedFragment.IssuedTabActions,
        EdyCardFragment.EdyCardFragmentListener, AddCardFragment.AddCardFragmentListener,
        app.dialog.ReadCardDialogFragment.ReadCardListener {

    private static final String TAG = "TopPage";

    /** The join point of onCreate, which callers name before they open this screen. */
    public static final reflect.signature.Invocation.InvocationTarget onCreateJoinPoint =
            new reflect.signature.SignatureFactory(TopPage.class, "TopPage.java").createMethodExecution(
                    new reflect.signature.SignatureFactory(TopPage.class, "TopPage.java").parseMethod("4", "onCreate",
                            "jp.belvevio.edyapp.android.view.top.TopPage", "android.os.Bundle", "savedInstanceState", "void"));

    /** Intent extra holding the {@link TopPageParams.TopPageTransition}. */
    public static final String EXTRA_TRANSITION = "TOP_PAGE_TRANSITION";
    /** Intent extra: true when the page should reload what it shows (card info, balance). */
    public static final String EXTRA_REFRESH = "TOP_PAGE_REFRESH";
    private static final String SAVE_PAGE_MODEL = "SAVE_PAGE_MODEL";

    /** Tag of the fragment shown in the tab container. */
    static final String TAB_FRAGMENT_TAG = "TOP_PAGE_TAB";

    /**
     * Screens the page's menu and buttons lead to, by class name: an
     * entry whose screen is not in this build is not offered.
     */
    static final String SCREEN_SETTING = SettingActivity.class.getName();
    static final String SCREEN_HELP = "jp.belvevio.edyapp.android.view.top.HelpPage";
    static final String SCREEN_APP_INFO = "jp.belvevio.edyapp.android.view.top.ApplicationInformationPage";
    static final String SCREEN_ONLINE_BALANCE = "jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu";
    static final String SCREEN_MERCHANT_LIST = "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity";
    static final String SCREEN_COUPON = "jp.belvevio.edyapp.android.view.coupon.Coupon";
    static final String SCREEN_GAME = "jp.belvevio.edyapp.android.view.game.Game";
    static final String SCREEN_GIFT = "jp.belvevio.edyapp.android.view.gift.GiftChargeList";
    static final String SCREEN_ENAVI_GIFT = "jp.belvevio.edyapp.android.view.gift.EnaviChargeList";
    static final String SCREEN_OTHER_CARD = "jp.belvevio.edyapp.android.view.top.OtherCardFunction";
    static final String SCREEN_CARD_FUNCTION = "jp.belvevio.edyapp.android.view.top.RakutenCardFunction";
    static final String SCREEN_MOBILE_CHANGE = "jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange";
    static final String SCREEN_BARCODE = "jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeExplain";
    static final String SCREEN_TUTORIAL = "jp.belvevio.edyapp.android.view.tutorial.Tutorial";
    static final String SCREEN_FEEDBACK = "jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput";
    static final String SCREEN_DISCOVER = "jp.belvevio.edyapp.android.view.top.DiscoverPage";
    static final String SCREEN_CAMPAIGN = "jp.belvevio.edyapp.android.view.campaign.Campaign";
    static final String SCREEN_LOGOUT = "jp.belvevio.edyapp.android.view.sso.LogoutConfirm";
    static final String SCREEN_ISSUE = "jp.belvevio.edyapp.android.view.initsetting.NonIssueTop";
    static final String SCREEN_DETAILS = "jp.belvevio.edyapp.android.view.details.DetailsPage";
    static final String SCREEN_CARD_DESIGN = "jp.belvevio.edyapp.android.view.card.CardDesignTypeSelect";
    static final String SCREEN_POINT_SETTING = "jp.belvevio.edyapp.android.view.setting.PointSetting";
    static final String SCREEN_NOTIFICATION_SETTING = "jp.belvevio.edyapp.android.view.setting.NotificationSetting";
    static final String SCREEN_INTERNAL_BROWSER = "jp.belvevio.edyapp.android.common.activity.InternalBrowser";
    /** Charge with points and from the cash balance: web screens opened after the member signs in. */
    static final String SCREEN_POINT_CHARGE = "jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView";
    static final String SCREEN_CASH_CHARGE = "jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView";
    /** The member's registration status: what is still to do before charging (the top page's notice icon). */
    static final String SCREEN_REGISTRATION_STATUS =
            "jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus";

    /** Menu entries: title and screen. */
    static final int[] MENU_TITLES = {
            R.string.top_menu_setting, R.string.top_menu_help, R.string.top_menu_app_info,
            R.string.top_menu_online_balance, R.string.top_menu_merchant_list, R.string.top_menu_coupon,
            R.string.top_menu_game, R.string.top_menu_gift, R.string.top_menu_enavi_gift,
            R.string.top_menu_other_card, R.string.top_menu_card_function, R.string.top_menu_mobile_change,
            R.string.top_menu_barcode, R.string.top_menu_tutorial, R.string.top_menu_feedback,
            R.string.top_menu_discover, R.string.top_menu_campaign, R.string.top_menu_logout,
            R.string.top_menu_point_charge, R.string.top_menu_cash_charge,
            R.string.top_menu_registration_status,
    };
    static final String[] MENU_SCREENS = {
            SCREEN_SETTING, SCREEN_HELP, SCREEN_APP_INFO,
            SCREEN_ONLINE_BALANCE, SCREEN_MERCHANT_LIST, SCREEN_COUPON,
            SCREEN_GAME, SCREEN_GIFT, SCREEN_ENAVI_GIFT,
            SCREEN_OTHER_CARD, SCREEN_CARD_FUNCTION, SCREEN_MOBILE_CHANGE,
            SCREEN_BARCODE, SCREEN_TUTORIAL, SCREEN_FEEDBACK,
            SCREEN_DISCOVER, SCREEN_CAMPAIGN, SCREEN_LOGOUT,
            SCREEN_POINT_CHARGE, SCREEN_CASH_CHARGE,
            SCREEN_REGISTRATION_STATUS,
    };

    /** Extra naming the card (card number) for the card screens started from a tile. */
    public static final String EXTRA_EDY_NO = "EDY_NO";

    /** Card number the next shown top page should select (set by charge / detail screens). */
    private static String pendingEdyNo;
    /** Set when a login or setting changed what the page shows; the page reloads when next shown. */
    private static boolean restartNeeded;

    /** The page's state; the same object as {@link #topPageParams}. */
    public TopPageParams pageModel;
    /** The page's state as the tab fragments read it. */
    public TopPageParams topPageParams;
    /** The page's hold on the card it shows (pending page code reads it as logic). */
    public final app.balance.CardInfoFlow logic = new app.balance.CardInfoFlow(this);

    /** The page's view model, kept by the activity's ViewModelStore (page code reads it as viewModel). */
    public app.click.topmenu.TopPageViewModel viewModel;

    private TabLayout tabs;

    /** The chip tab: issued (balance), not issued (start button) or no chip app. */
    public TabOsaifuFragment osaifuFragment;
    /** The card tab while the member is logged in: the registered cards with their balances (shown by showTab). */
    public TabCardFragment cardFragment = new TabCardFragment();
    /** The card tab while no member is logged in (shown by showTab). */
    public TabCardNotLoggedInFragment notLoggedInCardFragment = new TabCardNotLoggedInFragment();
    /** The member area above the tabs while logged out: the login button. */
    public MyPageLoginFragment myPageLoginFragment;
    /** The member area above the tabs while logged in: the member's points. */
    public MyPagePointInfoFragment myPagePointInfoFragment;
    /** Whether a member is logged in (the card tab shows the cards then). */
    public boolean loggedIn;
    /**
     * The system's notification-permission request (POST_NOTIFICATIONS), launched from the push lead dialog's
     * settings button (NotificationPermissionDialogListener). Registered in onCreate with
     * NotificationPermissionDialogs.registerRationaleLauncher and the page controller's (logic's) ReviewPageAction,
     * which reads the card id that TopPageStartupTask keeps there.
     */
    public androidx.activity.result.ActivityResultLauncher<String> permissionLauncher;
    /** True while the chip is being read. */
    boolean chipReading;
    /** The chip session of the read now running. */
    private app.felica2.FelicaSession<CardDetails> chipSession;

    // ---- entry points -------------------------------------------------------------------------

    /**
     * Opens the top page.
     *
     * @param context    the screen opening it (a non-activity context starts a new task)
     * @param transition where the page opens and what it does next; null for the default
     * @param refresh    true to have the page reload what it shows
     */
    public static void startTopPage(Context context, TopPageParams.TopPageTransition transition, boolean refresh) {
        context.startActivity(createIntent(context, transition, refresh));
    }

    /** Same as {@link #startTopPage}. */
    public static void launch(Context context, TopPageParams.TopPageTransition transition, boolean refresh) {
        startTopPage(context, transition, refresh);
    }

    /** Same as {@link #startTopPage}. */
    public static void open(Context context, TopPageParams.TopPageTransition transition, boolean refresh) {
        startTopPage(context, transition, refresh);
    }

    /** Same as {@link #startTopPage}. */
    public static void start(Context context, TopPageParams.TopPageTransition transition, boolean refresh) {
        startTopPage(context, transition, refresh);
    }

    /** Same as {@link #startTopPage} without a refresh. */
    public static void start(Context context, TopPageParams.TopPageTransition transition) {
        startTopPage(context, transition, false);
    }

    /** Same as {@link #startTopPage}. */
    public static void startPage(Context context, TopPageParams.TopPageTransition transition, boolean refresh) {
        startTopPage(context, transition, refresh);
    }

    /** The intent that opens the top page as {@link #startTopPage} does. */
    public static Intent createIntent(Context context, TopPageParams.TopPageTransition transition, boolean refresh) {
        if (transition == null) {
            transition = new TopPageParams.TopPageTransition();
        }
        Intent intent = new Intent(context, TopPage.class);
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putExtra(EXTRA_REFRESH, refresh);
        if (transition.clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (transition.clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Has the next shown top page select the card with this number. */
    public static void setPendingEdyNo(String edyNo) {
        pendingEdyNo = edyNo;
        // the charge screens name the card here as its charge starts: the balance held for the card is the
        // one from before the charge until the chip write's result reaches it
        cache.CardBalanceManager.getInstance().chargeStarted(edyNo);
    }

    /** Marks the card being charged, so the top page shows it when the charge screens return. */
    public static void setChargeTarget(String edyNo) {
        setPendingEdyNo(edyNo);
    }

    /** Called when a charge starts for the card with this number (label). */
    public static void onChargeStart(String label) {
        setPendingEdyNo(label);
    }

    /** Has the top page reload what it shows the next time it comes to the front. */
    public static void markRestartNeeded() {
        restartNeeded = true;
    }

    // ---- lifecycle ----------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(app.click.topmenu.TopPageViewModel.class);
        // the member sign-in of the flows started from the page: a login with the RA cookie and the exchange token
        // (charge with the member ID, charge settings, member-card auto-charge) resumes its flow when both arrive
        app.auth3.UserAuthorizationViewModel auth =
                new androidx.lifecycle.ViewModelProvider(this).get(app.auth3.UserAuthorizationViewModel.class);
        viewModel.setUserAuthorizationViewModel(auth);
        auth.beginMediation(this);
        // the page's controller (the view model's loginSession) takes the card lists the resumed flows ask for
        viewModel.setLoginSession(logic);
        // My Page, the bank charge and settings, the point and cash charges resume on the RA cookie alone
        livedata.LiveDataObserver.observe(auth.getRaCookieData(), this,
                (kotlin.jvm.functions.Function1) new app.click.topmenu.TopPageLoginCallback(viewModel, this));
        livedata.LiveDataObserver.observe(
                new livedata.CombinedLiveData(getApplicationContext(), auth.getExchangeTokenData(), auth.getRaCookieData()),
                this, (kotlin.jvm.functions.Function1) new app.click.topmenu.LoginStateResultHandler(viewModel, this));
        // the system's notification-permission request; a grant registers the page's card for push notices
        permissionLauncher = app.push.NotificationPermissionDialogs.registerRationaleLauncher(this,
                new app.balance.ReviewPageAction(logic, this));
        setContentView(R.layout.top_page);
        setTitle(R.string.top_page_title);
        // the header icons: the point-card barcode page (TopPage$6) and the merchant page (TopPage$7)
        findViewById(R.id.top_page_barcode_icon).setOnClickListener(new app.click.topmenu.TopIconClickListener(this));
        findViewById(R.id.top_page_message_icon).setOnClickListener(new app.click.topmenu.MessageClickListener(this));

        TopPageParams model = null;
        if (savedInstanceState != null) {
            model = (TopPageParams) savedInstanceState.getSerializable(SAVE_PAGE_MODEL);
        }
        if (model == null) {
            model = new TopPageParams();
        }
        pageModel = model;
        topPageParams = model;

        setUpMyPageArea();
        setUpMyNumberPointArea();

        tabs = findViewById(R.id.top_page_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.top_page_tab_osaifu));
        tabs.addTab(tabs.newTab().setText(R.string.top_page_tab_card));
        tabs.addOnTabSelectedListener(new TabListener(this));

        if (savedInstanceState == null) {
            applyTransition(getIntent());
            // The chip is read each time the page is opened: its balance and card number show
            // on the chip tab once read.
            readChip();
        } else {
            selectTab(model.tab);
        }
        showCardNumber();
        // every session result (a login, the stored session, null after a logout) sets the member's login state
        auth.getCreateSessionResult().observe(this, new app.click.topmenu.HandleDataResultAction(viewModel, this)::invoke);
        // the login state switches the member area (login button or points) and the card tab's fragment
        app.click.topmenu.TopPageVisibilityObserver visibility = new app.click.topmenu.TopPageVisibilityObserver(this);
        viewModel.isLoggedIn().observe(this, in -> {
            loggedIn = Boolean.TRUE.equals(in);
            visibility.onChanged(!loggedIn);
            // the observer switches a card tab already on screen; one not yet shown (the page's window is attached
            // after onResume) gets the fragment of the login state here
            switchTabFragments();
        });
        // once the member's session is known: the device's cards and the member's registration status
        viewModel.isLoggedIn().observe(this, in -> logic.onLoginState(this, Boolean.TRUE.equals(in)));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(
                negaResultReceiver, new android.content.IntentFilter("NEGA_SERVICE_RESULT_FLAG"));
        // the startup task takes the card the page was opened for and asks the member's stored session
        new app.click.topmenu.TopPageStartupTask(this).run();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        applyTransition(intent);
        if (pageModel.pageState == TopPageParams.PageState.REFRESH) {
            readChip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending card or a reload request from another screen is applied when the page shows.
        if (restartNeeded || pendingEdyNo != null) {
            restartNeeded = false;
            if (pendingEdyNo != null) {
                pageModel.edyNo = pendingEdyNo;
                pendingEdyNo = null;
            }
            new app.balance.TopPageRefresher().invoke(this);
        }
        showCardNumber();
        showLogoutNotice();
        // an auto-charge error kept by a background run is shown once the member opens the page
        if (app.autocharge2.TopPageErrors.hasPendingError(this)) {
            app.autocharge2.TopPageErrors.showPendingError(this);
        }
    }

    /** The notice after a logout (LogoutConfirm sets IS_NEED_SHOW_AFTER_LOGOUT_DIALOG), shown once. */
    void showLogoutNotice() {
        if (Boolean.TRUE.equals(app.charge.AppPrefs.PrefKey.IS_NEED_SHOW_AFTER_LOGOUT_DIALOG.getValue(this))) {
            app.charge.AppPrefs.PrefKey.IS_NEED_SHOW_AFTER_LOGOUT_DIALOG.setValue(this, false);
            showNotice(getString(R.string.logout_complete_message));
        }
    }

    /** Reloads what the page shows: the chip read again and the shown tab afresh (the page controller's refresh). */
    public void reload() {
        pageModel.pageState = TopPageParams.PageState.REFRESH;
        readChip();
        showTab(pageModel.tab, true);
    }

    @Override
    protected void onDestroy() {
        // A read still running is cancelled; its result would have no page to show on.
        if (chipReading && chipSession != null) {
            chipSession.cancel();
        }
        chipSession = null;
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(negaResultReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_PAGE_MODEL, pageModel);
    }

    /**
     * Signs the member out (the card list found no card of this device or member) and opens the top page
     * afresh once the session is gone.
     */
    public void logoutAndStart() {
        viewModel.userAuthorizationViewModel.logout(result -> {
            startTopPage(this, new TopPageParams.TopPageTransition(), true);
            finish();
            return kotlin.Unit.INSTANCE;
        });
    }

    /** Rebuilds the page from its saved state and has it reload what it shows. */
    public void restartTopPage() {
        pageModel.pageState = TopPageParams.PageState.REFRESH;
        recreate();
    }

    /** Shows the progress indicator while the page loads. */
    public void showLoadingDialog() {
        showProgress();
    }

    /** Shows the progress indicator while an operation started from the page runs. */
    public void showProgressDialog() {
        showProgress();
    }

    // ---- the chip -----------------------------------------------------------------------------

    /**
     * Reads the phone's chip through the app's reader: a chip session of {@link ClientFactory}
     * ({@code createStorage}, the storage mode for the phone's own chip) selects the e-money and
     * reads its card number and balance; the card read becomes the active entry of
     * {@link ApplicationShareInfo}, which the chip tab shows.
     */
    void readChip() {
        if (chipReading) {
            return;
        }
        chipReading = true;
        showProgress();
        app.felica2.FelicaSession<CardDetails> session =
                ClientFactory.createStorage(getApplicationContext(), ClientFactory.StorageMode.INTERNAL, new ChipRead(this));
        chipSession = session;
        if (!session.start()) {
            // Another chip access is running: the page shows what it has.
            onChipReadEnd();
        }
    }

    /** The chip's card as read: kept as the active entry; the chip tab and the number show it. */
    void onChipRead(CardDetails details) {
        onChipReadEnd();
        if (details == null || details.edyNo == null) {
            return;
        }
        ApplicationShareInfo shareInfo = ApplicationShareInfo.getInstance();
        shareInfo.entries.put(details.edyNo, new AppEntry(details, true));
        shareInfo.currentCardId = details.edyNo;
        if (pageModel.edyNo == null) {
            pageModel.edyNo = details.edyNo;
        }
        showCardNumber();
        if (pageModel.tab == TopPageParams.TAB_OSAIFU) {
            showTab(TopPageParams.TAB_OSAIFU, true);
        }
    }

    /**
     * The chip could not be read (no e-money issued on it, chip locked or busy): the chip tab shows
     * what fits the entries the app has (the start button when the phone's e-money is not issued).
     */
    void onChipReadFailed(TransactionState state) {
        onChipReadEnd();
        Log.i(TAG, "chip not read: " + (state == null ? null : state.state + " " + state.additionalInfo));
        if (pageModel.tab == TopPageParams.TAB_OSAIFU) {
            showTab(TopPageParams.TAB_OSAIFU, true);
        }
    }

    /** True while the chip is being read. */
    public boolean isReadingChip() {
        return chipReading;
    }

    void onChipReadEnd() {
        chipReading = false;
        chipSession = null;
        hideProgress();
        checkPendingNega();
    }

    /**
     * A blocked-card check still pending (PUSH_NEGA_STATE PROCESSING) runs again from the page once the chip is free
     * (NegaService with CALL_FROM_TOP_FLAG); its result comes back to {@link #negaResultReceiver}.
     */
    void checkPendingNega() {
        Integer state = app.charge.AppPrefs.PrefKey.PUSH_NEGA_STATE.getValue(this);
        if (state != null && state == app.nega.push.NegaPushController.PushStatus.PROCESSING.ordinal()) {
            startService(new Intent(this, jp.belvevio.edyapp.android.component.service.push.NegaService.class)
                    .putExtra("CALL_FROM_TOP_FLAG", true));
        }
    }

    /** The result of a blocked-card check the page started (NegaResultNotifier): NegaError when it failed. */
    final android.content.BroadcastReceiver negaResultReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra("NEGA_SERVICE_IS_SUCCESS_FLAG", false)) {
                startActivity(new Intent(TopPage.this, NegaError.class));
            }
        }
    };

    /** The card number of the chip's e-money, once it has been read. */
    public String getChipEdyNo() {
        ArrayList<AppEntry> active = ApplicationShareInfo.getInstance().listActive();
        return active.isEmpty() ? null : active.get(0).details.edyNo;
    }

    /** Shows the chip's card number above the tabs (hidden until the chip has been read). */
    void showCardNumber() {
        String edyNo = getChipEdyNo();
        View row = findViewById(R.id.top_page_card_number_row);
        if (edyNo == null) {
            row.setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.top_page_card_number)).setText(AppUtils.formatWithSpaces(edyNo));
        row.setVisibility(View.VISIBLE);
    }

    /**
     * The chip session's callback: on the session's thread it reads the IDm, the card number,
     * the balance and the history; the results come back on the main thread. The page is held weakly.
     */
    static final class ChipRead implements ListenerCallback<CardDetails> {
        private final WeakReference<TopPage> pageRef;

        ChipRead(TopPage page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public Object execute(app.felica2.FelicaSession session) throws Exception {
            CardDetails details = new CardDetails();
            details.issuerId = session.readText();
            // the IDm read as hex text is also the card's IDm bytes (what the charge flows send as idm)
            details.idm = hexBytes(details.issuerId);
            details.edyNo = session.readString();
            details.recordIndex = session.readInt();
            // the trades the details page's history tab lists; none when the read fails
            ((felica.reader.FelicaEdyReader) session.session).getEdyHistory(details);
            // the card's holding limit, as the full read has it (the collective gift receive preselects by it)
            ((felica.reader.FelicaEdyReader) session.session).getRetentionLimit(details);
            return details;
        }

        static byte[] hexBytes(String hex) {
            if (hex == null || hex.length() % 2 != 0) {
                return null;
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }

        @Override
        public void apply(Context context, CardDetails result) {
            TopPage page = pageRef.get();
            if (page != null && !page.isFinishing()) {
                page.onChipRead(result);
            }
        }

        /** The chip could not be selected. */
        @Override
        public void onFinished(TransactionState state) {
            failed(state);
        }

        /** A read on the chip failed. */
        @Override
        public void onProgress(TransactionState state) {
            failed(state);
        }

        @Override
        public void onFailed(TransactionState state) {
            failed(state);
        }

        private void failed(TransactionState state) {
            TopPage page = pageRef.get();
            if (page != null && !page.isFinishing()) {
                page.onChipReadFailed(state);
            }
        }

        /** The chip session could not run (another access holds the chip). */
        @Override
        public void onInit() {
            failed(null);
        }

        @Override
        public void onBegin(TransactionState state) {
        }

        @Override
        public void onSuccessState(TransactionState state) {
        }
    }

    /** Shows a message in the app's alert dialog. */
    void showNotice(String message) {
        if (message == null || message.isEmpty() || isFinishing()) {
            return;
        }
        DialogParams params = new DialogParams();
        params.message = message;
        params.positiveLabel = getString(android.R.string.ok);
        StandardAlertDialogFragment.showDialog(this, params);
    }

    // ---- tabs ---------------------------------------------------------------------------------

    /** Reads the transition from the intent into the page model and shows the requested tab. */
    void applyTransition(Intent intent) {
        TopPageParams.TopPageTransition transition = null;
        if (intent != null) {
            transition = (TopPageParams.TopPageTransition) intent.getSerializableExtra(EXTRA_TRANSITION);
        }
        if (transition == null) {
            transition = new TopPageParams.TopPageTransition();
        }
        boolean refresh = intent != null && intent.getBooleanExtra(EXTRA_REFRESH, false);
        pageModel.transition = transition;
        pageModel.pageState = refresh ? TopPageParams.PageState.REFRESH : TopPageParams.PageState.NOT_DEFINED;
        if (transition.edyNo != null) {
            pageModel.edyNo = transition.edyNo;
        } else if (transition.label != null) {
            pageModel.edyNo = transition.label;
        }
        if (transition.action == TopPageParams.TopPageTransition.TransactionAction.CHARGE
                || transition.destination == TopPageParams.TopPageTransition.Destination.CHARGE
                || transition.type == TopPageParams.TopPageTransition.TransactionType.CHARGE) {
            pageModel.kind = TopPageParams.TopPageKind.CHARGE;
        } else {
            pageModel.kind = TopPageParams.TopPageKind.NORMAL;
        }
        int tab = transition.tab;
        if (tab != TopPageParams.TAB_CARD && transition.cardId != null) {
            // A registered card to show lives on the card tab.
            tab = TopPageParams.TAB_CARD;
        }
        if (transition.type == TopPageParams.TopPageTransition.TransactionType.EDY_CARD) {
            // a link to the e-money cards opens the card tab
            tab = TopPageParams.TAB_CARD;
        }
        selectTab(tab);
        showTab(tab, refresh);
        if (transition.type != TopPageParams.TopPageTransition.TransactionType.NOTHING
                || transition.destination == TopPageParams.TopPageTransition.Destination.CHARGE) {
            final TopPageParams.TopPageTransition named = transition;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> runTransition(named));
        }
    }

    /**
     * Opens what a link or a notification names (the transition's type; a notification's charge destination)
     * once the page is shown and its chip read, through the page's own entries.
     */
    void runTransition(final TopPageParams.TopPageTransition transition) {
        if (isFinishing() || isDestroyed() || pageModel.transition != transition) {
            return;
        }
        if (chipReading) {
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> runTransition(transition), 100L);
            return;
        }
        String edyNo = transition.edyNo != null ? transition.edyNo : transition.label != null ? transition.label : getChipEdyNo();
        switch (transition.destination == TopPageParams.TopPageTransition.Destination.CHARGE
                ? TopPageParams.TopPageTransition.TransactionType.CHARGE : transition.type) {
            case CHARGE:
                // as the charge tile: the card's charge method from the server, then that method's screen
                if (edyNo != null) {
                    setChargeTarget(edyNo);
                    app.click.topmenu.TopPageViewModel.Companion.startCardCharge(this, edyNo);
                }
                break;
            case POINT_CHARGE:
                startPointCharge();
                break;
            case GIFT:
                startGiftChargeList();
                break;
            case POINT_SETTING:
                onPointsRequested();
                break;
            case NOTIFICATION:
                onPrimaryAction(edyNo);
                break;
            case REO: {
                // as the details page's online-account entry (RppItem)
                app.model.store.ResponseHolder.ResponseEntry entry = new app.model.store.ResponseHolder.ResponseEntry();
                entry.name = edyNo;
                entry.requestCode = 8001;
                jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity.start(this, entry);
                break;
            }
            default:
                break;
        }
    }

    /** Selects the tab in the tab bar (its listener then shows its fragment). */
    void selectTab(int tab) {
        if (tab < 0 || tab >= tabs.getTabCount()) {
            tab = TopPageParams.TAB_OSAIFU;
        }
        TabLayout.Tab t = tabs.getTabAt(tab);
        if (t != null && !t.isSelected()) {
            t.select();
        } else {
            showTab(tab, false);
        }
    }

    /**
     * Puts the fragment of the tab into the container, unless it is already there and no reload is
     * asked for. The chip tab is {@link TabOsaifuFragment}; the card tab is {@link TabCardFragment}
     * while a member is logged in and {@link TabCardNotLoggedInFragment} otherwise.
     */
    void showTab(int tab, boolean reload) {
        if (tab != TopPageParams.TAB_CARD) {
            tab = TopPageParams.TAB_OSAIFU;
        }
        pageModel.tab = tab;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        Fragment current = fm.findFragmentByTag(TAB_FRAGMENT_TAG);
        Class<? extends Fragment> wanted;
        if (tab == TopPageParams.TAB_OSAIFU) {
            wanted = TabOsaifuFragment.class;
        } else {
            wanted = loggedIn ? TabCardFragment.class : TabCardNotLoggedInFragment.class;
        }
        if (!reload && current != null && current.getClass() == wanted) {
            return;
        }
        Fragment fragment;
        if (wanted == TabOsaifuFragment.class) {
            osaifuFragment = new TabOsaifuFragment();
            fragment = osaifuFragment;
        } else if (wanted == TabCardFragment.class) {
            cardFragment = new TabCardFragment();
            fragment = cardFragment;
        } else {
            notLoggedInCardFragment = new TabCardNotLoggedInFragment();
            fragment = notLoggedInCardFragment;
        }
        fm.beginTransaction().replace(R.id.top_page_container, fragment, TAB_FRAGMENT_TAG).commitNow();
        if (fragment == cardFragment) {
            // The card pager is built once the tab's view is there; it opens on the card asked for.
            cardFragment.setupTabs(pageModel.transition != null ? pageModel.transition.cardId : null);
        }
    }

    /** Shows the card tab's fragment that fits the login state (cards, or the login prompt). */
    public void switchTabFragments() {
        if (pageModel.tab == TopPageParams.TAB_CARD) {
            showTab(TopPageParams.TAB_CARD, false);
        }
    }

    /** Records the member's login state; its observer updates the member area and the card tab. */
    public void setLoggedIn(boolean loggedIn) {
        viewModel.isLoggedIn().setValue(loggedIn);
    }

    private static final String TAG_MYPAGE_LOGIN = "TOP_PAGE_MYPAGE_LOGIN";
    private static final String TAG_MYPAGE_POINTS = "TOP_PAGE_MYPAGE_POINTS";

    /** Puts the two member-area fragments above the tabs (or finds them after a restart). */
    void setUpMyPageArea() {
        FragmentManager fm = getSupportFragmentManager();
        myPageLoginFragment = (MyPageLoginFragment) fm.findFragmentByTag(TAG_MYPAGE_LOGIN);
        myPagePointInfoFragment = (MyPagePointInfoFragment) fm.findFragmentByTag(TAG_MYPAGE_POINTS);
        if (myPageLoginFragment == null || myPagePointInfoFragment == null) {
            myPageLoginFragment = new MyPageLoginFragment();
            myPagePointInfoFragment = new MyPagePointInfoFragment();
            fm.beginTransaction()
                    .add(R.id.top_page_mypage_container, myPageLoginFragment, TAG_MYPAGE_LOGIN)
                    .add(R.id.top_page_mypage_container, myPagePointInfoFragment, TAG_MYPAGE_POINTS)
                    .commitNow();
        }
    }

    private static final String TAG_MYNUMBER_POINT = "TOP_PAGE_MYNUMBER_POINT";

    /**
     * Puts the public point programme's entry (MyNumberPointFragment) below the member area, shown as a menu item
     * once its view exists.
     */
    void setUpMyNumberPointArea() {
        FragmentManager fm = getSupportFragmentManager();
        final jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment fragment;
        if (fm.findFragmentByTag(TAG_MYNUMBER_POINT) == null) {
            fragment = new jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment();
            fm.beginTransaction().add(R.id.top_page_mynumberpoint_container, fragment, TAG_MYNUMBER_POINT).commitNow();
        } else {
            fragment = (jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment)
                    fm.findFragmentByTag(TAG_MYNUMBER_POINT);
        }
        fragment.getViewLifecycleOwnerLiveData().observe(this, owner -> {
            if (owner != null) {
                fragment.applyMode(
                        jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment.ViewMode.MENU_ITEM);
            }
        });
    }

    /** Hides the chip tab's charge button (no charge method to offer). */
    public void hideChargeButton() {
        View button = findViewById(R.id.chargeButton);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    // ---- menu and the screens the page leads to ---------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_SCREENS.length; i++) {
            if (isScreenInBuild(MENU_SCREENS[i])) {
                menu.add(Menu.NONE, i + 1, i, MENU_TITLES[i]);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId() - 1;
        if (index >= 0 && index < MENU_SCREENS.length) {
            if (SCREEN_SETTING.equals(MENU_SCREENS[index])) {
                openSettings();
                return true;
            }
            if (SCREEN_POINT_CHARGE.equals(MENU_SCREENS[index])) {
                startPointCharge();
                return true;
            }
            if (SCREEN_CASH_CHARGE.equals(MENU_SCREENS[index])) {
                startCashCharge();
                return true;
            }
            if (SCREEN_LOGOUT.equals(MENU_SCREENS[index])) {
                // the member's session is confirmed first; LogoutConfirm opens on success, else an alert
                viewModel.userAuthorizationViewModel.createSession(
                        (kotlin.jvm.functions.Function1) new app.click.topmenu.TopPageLogoutHandler(this));
                return true;
            }
            // the tiles' own listeners (first-commit app.click.topmenu) open their screens with the page's state
            View.OnClickListener tile = tileListener(MENU_SCREENS[index]);
            if (tile != null) {
                tile.onClick(findViewById(R.id.top_page_container));
                return true;
            }
            return openScreen(MENU_SCREENS[index], null);
        }
        return super.onOptionsItemSelected(item);
    }

    /** The top page's tile listener that opens this screen; null for a screen opened by openScreen. */
    View.OnClickListener tileListener(String screen) {
        switch (screen) {
            case SCREEN_COUPON:
                return new app.click.topmenu.CouponClickListener(this);
            case SCREEN_GAME:
                return new app.click.topmenu.GameClickListener(this);
            case SCREEN_MERCHANT_LIST:
                return new app.click.topmenu.MerchantListClickListener(this);
            case SCREEN_GIFT:
                return new app.click.topmenu.GiftClickListener(this);
            case SCREEN_ENAVI_GIFT:
                return new app.click.topmenu.EnaviChargeClickListener(this);
            case SCREEN_REGISTRATION_STATUS:
                return new app.click.topmenu.TopNoticeClickListener(this);
            default:
                return null;
        }
    }

    /**
     * Opens the member's registration status with the state the page keeps (My Page registration, identity
     * check and the card's charge method: pageModel.serviceRegistrationStatusParameter).
     */
    public void startServiceRegistrationStatus() {
        Intent intent = new Intent().setClassName(this, SCREEN_REGISTRATION_STATUS);
        intent.putExtra("TRANSITION_PARAMETER", pageModel.serviceRegistrationStatusParameter);
        startActivity(intent);
    }

    /** Opens the gift list for the page's cards (the gift tile). */
    public void startGiftChargeList() {
        openScreen(SCREEN_GIFT, null);
    }

    /** Whether the screen with this class name is in this build. */
    static boolean isScreenInBuild(String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Starts the screen with this class name (with the card number when given); false when the
     * screen is not in this build.
     */
    public boolean openScreen(String className, String edyNo) {
        if (!isScreenInBuild(className)) {
            Log.i(TAG, "screen not in this build: " + className);
            return false;
        }
        Intent intent = new Intent().setClassName(this, className);
        java.io.Serializable transition = transitionFor(className, edyNo);
        if (transition != null) {
            // the screen reads its launch parameters in onCreate (it closes or fails without them)
            intent.putExtra("TRANSITION_PARAMETER", transition);
        }
        if (edyNo != null) {
            intent.putExtra(EXTRA_EDY_NO, edyNo);
        }
        if (SCREEN_DETAILS.equals(className)) {
            // the details page reads its card as a card status
            if (edyNo == null || ApplicationShareInfo.getInstance().getEntry(edyNo) == null) {
                return false;
            }
            intent.putExtra("TRANSITION_PARAMETER", detailsStatus(edyNo, pageModel.cardInfo));
        }
        try {
            startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            ErrorReporter.getInstance().report(e);
            return false;
        }
    }

    /**
     * The card status the details page shows for a card the page holds: the phone's chip is the mobile e-money,
     * another card an e-money card; its charge setting and credit-card availability as the server's device card
     * info (cardInfo) gives them (no setting when not known); the phone card's point link (its programme's name) and
     * online link, an NFC card's point link, as cardInfo gives them (none / unknown when not known).
     */
    static edy.member.state.CardStatusHolder.CardStatus detailsStatus(String edyNo, CardGetDeviceCardInfoResultBean cardInfo) {
        boolean osaifu = ApplicationShareInfo.getInstance().getEntry(edyNo).isTopDetail;
        payment.model.ChargeSetting setting = null;
        CardGetDeviceCardInfoResultBean.NfcCardInfo nfc = null;
        if (cardInfo != null && osaifu && cardInfo.getOsaifuketaiInfoList().get(edyNo) != null
                && cardInfo.getOsaifuketaiInfoList().get(edyNo).getChargeSettings() != null) {
            setting = cardInfo.getOsaifuketaiInfoList().get(edyNo).getChargeSettings().getType();
        } else if (cardInfo != null && !osaifu && (nfc = cardInfo.getNfcCardInfoMap().get(edyNo)) != null
                && nfc.getCardChargeSettings() != null) {
            setting = nfc.getCardChargeSettings().getType();
        }
        CardGetDeviceCardInfoResultBean.OsaifuketaiInfo mobile = cardInfo != null && osaifu ? cardInfo.getOsaifuketaiInfoList().get(edyNo) : null;
        CardGetDeviceCardInfoResultBean.PointSettings point = mobile != null ? mobile.getPointSettings() : null;
        boolean pointLinked = point != null ? point.getIssuerId() != null
                : nfc != null && nfc.getPointLinkageInfo() != null && nfc.getPointLinkageInfo().isLinkage();
        edy.member.state.CardStatusHolder.CardStatus status = new edy.member.state.CardStatusHolder.CardStatus(edyNo,
                osaifu ? CardGetDeviceCardInfoResultBean.EdyNoType.MOBILE
                        : CardGetDeviceCardInfoResultBean.EdyNoType.EDY_CARD_CAN_ADD_POINT,
                new edy.member.state.CardStatusHolder.EdyNoHolder(setting != null ? setting : payment.model.ChargeSetting.NO_CHARGE_SETTING),
                new edy.member.state.CardStatusHolder.LinkState(point != null && point.getDispTxt() != null ? point.getDispTxt() : "", pointLinked),
                mobile != null && mobile.getEdyOnlineLinkStatus() != null ? mobile.getEdyOnlineLinkStatus()
                        : CardGetDeviceCardInfoResultBean.EdyOnlineLinkStatus.UNKNOWN, osaifu);
        if (nfc != null && nfc.getCreditAvailableFlg() != null) {
            status.creditAvailableFlg = nfc.getCreditAvailableFlg();
            status.messageRelatedEdycard = nfc.getMessageRelatedEdycard();
        }
        return status;
    }

    /**
     * The launch parameters (TRANSITION_PARAMETER) that a screen of the page reads in onCreate, built as
     * its first-commit callers build them, for the card edyNo (the chip's card when null); null for a
     * screen that takes none.
     */
    java.io.Serializable transitionFor(String className, String edyNo) {
        String cardNo = edyNo != null ? edyNo : getChipEdyNo();
        switch (className) {
            case SCREEN_GIFT:
                // the gift list closes itself without its transition parameters
                return new transition.GiftListArgs();
            case SCREEN_POINT_SETTING: {
                // as SettingActivity's point entry: the card number (code) and the card's IDm (label)
                app.model.Envelope.Content content = new app.model.Envelope.Content();
                content.code = cardNo;
                AppEntry entry = cardNo == null ? null : ApplicationShareInfo.getInstance().getEntry(cardNo);
                content.label = entry == null ? null : entry.details.issuerId;
                return content;
            }
            case SCREEN_CAMPAIGN: {
                // as the campaign area: the card number goes into the page's user agent
                app.edy.model.PayloadHolder.Payload payload = new app.edy.model.PayloadHolder.Payload();
                payload.message = cardNo;
                return payload;
            }
            case SCREEN_COUPON: {
                // as the merchant list's coupon button (Coupon.start)
                SessionState.StateDetail detail = new SessionState.StateDetail();
                detail.label = cardNo;
                return detail;
            }
            case SCREEN_GAME: {
                // as the merchant list's stamp-rally button (Game.launch)
                app.game.GameExtras.GameParams params = new app.game.GameExtras.GameParams();
                params.edyNo = cardNo;
                params.stampEnabled = cardNo != null;
                params.showHome = true;
                return params;
            }
            case SCREEN_MERCHANT_LIST: {
                ScreenState.ScreenInfo info = new ScreenState.ScreenInfo();
                info.edyNo = cardNo;
                info.showBadge = true;
                return info;
            }
            case SCREEN_HELP: {
                // the help page passes on whether this phone's chip holds the e-money
                model.HelpExtras.HelpParams help = new model.HelpExtras.HelpParams();
                help.osaifuRegistered = getChipEdyNo() != null;
                return help;
            }
            case SCREEN_ONLINE_BALANCE: {
                app.top.OnlineBalanceExtras.OnlineBalanceParams balance = new app.top.OnlineBalanceExtras.OnlineBalanceParams();
                balance.osaifuRegistered = getChipEdyNo() != null;
                return balance;
            }
            case SCREEN_TUTORIAL:
                // the chip's tutorial on a phone whose chip holds the e-money, else the card (NFC) one
                return new app.state.TutorialState.TutorialParameter(getChipEdyNo() != null
                        ? app.state.TutorialState.TutorialType.OSAIFU : app.state.TutorialState.TutorialType.NFC);
            case SCREEN_NOTIFICATION_SETTING: {
                // as SettingActivity's notification entry: the card (label) in the payload's token
                app.model.SessionHolder.Payload payload = new app.model.SessionHolder.Payload();
                payload.token = new app.model2.BaseRecord();
                payload.token.setLabel(cardNo);
                return payload;
            }
            case SCREEN_ENAVI_GIFT:
                // so does the card-issuer gift list
                return new giftmodel.GiftListParams();
            case SCREEN_FEEDBACK: {
                // the feedback input sends its label as the member service's token: the card number
                app.settings.store.ParameterStore.NamedEntry feedback = new app.settings.store.ParameterStore.NamedEntry();
                feedback.label = cardNo;
                return feedback;
            }
            case SCREEN_CARD_DESIGN:
                // the card tile whose picture is changed, as the card tab builds it (TabCardFragment)
                return new ua.TransitionParameter(cardTile(cardNo));
            default:
                return null;
        }
    }

    /** The card tab's tile of this card: its number, design picture id, enabled flag and record index. */
    tabcard.TabCardItem cardTile(String edyNo) {
        for (Object o : edy.transaction.store.EdyInfoDao.findAll(app.database.AppDatabaseHelper.getInstance(this))) {
            app.edy.account.CardIdentity card = (app.edy.account.CardIdentity) o;
            if (card.edyNo.equals(edyNo)) {
                AppEntry entry = ApplicationShareInfo.getInstance().getEntry(edyNo);
                return new tabcard.TabCardItem(edyNo, card.extraInfo, card.enabled,
                        entry == null ? 0 : entry.details.recordIndex);
            }
        }
        return new tabcard.TabCardItem(edyNo, null, true, 0);
    }

    /** Opens a web page of a notice picture in the app's browser (as the flows open it: InternalBrowser.launch). */
    void openLink(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        app.model2.StateHolder.ConnectionState connection = new app.model2.StateHolder.ConnectionState();
        app.model2.BaseRecord record = new app.model2.BaseRecord();
        record.label = getChipEdyNo();
        // the URL goes in edyNumber, the card number in the record's label (as NotificationExecuteDummyActivity)
        connection.edyNumber = url;
        connection.baseRecord = record;
        jp.belvevio.edyapp.android.common.activity.InternalBrowser.launch(this, connection);
    }

    /** The remote notice settings (pictures above and under the chip and card tiles, their links). */
    static app.config2.RemoteConfigAppCloseJson notices() {
        return app.config2.RemoteConfigAppCloseJson.fromJson(
                app.config2.NoticeKey.APP_CLOSE_NOTIFICATION.getValueAsString());
    }

    // chip tab, not issued: start using the e-money on the phone
    @Override
    public void onButtonClick() {
        openScreen(SCREEN_ISSUE, null);
    }

    // member area, logged out: log in through the page's sign-in (the login screen answers only a mediated sign-in)
    @Override
    public void onLoginRequested() {
        viewModel.startMyPageLogin(this);
    }

    // member area, logged in: the member's point programmes
    @Override
    public void onPointsRequested() {
        openScreen(SCREEN_POINT_SETTING, null);
    }

    // card tab, logged out: log in
    @Override
    public void onCardTapped() {
        viewModel.startMyPageLogin(this);
    }

    // chip tab, issued (TabOsaifuIssuedFragment)
    @Override
    public void openBalance() {
        openScreen(SCREEN_ONLINE_BALANCE, getChipEdyNo());
    }

    @Override
    public void openCharge() {
        // The charge starts with the chip's card as the charge target.
        String edyNo = getChipEdyNo();
        setChargeTarget(edyNo);
        // the view model reads the card again and asks the server for its charge method (ChargeFlow),
        // which opens the charge screen of that method
        if (edyNo != null) {
            app.click.topmenu.TopPageViewModel.Companion.startCardCharge(this, edyNo);
        }
    }

    @Override
    public void openEdyHistory() {
        openScreen(SCREEN_DETAILS, getChipEdyNo());
    }

    @Override
    public void openLicense() {
        openLink(notices().getOsaifuAboveLink());
    }

    @Override
    public void openSend() {
        openScreen(SCREEN_MOBILE_CHANGE, getChipEdyNo());
    }

    @Override
    public void openSettings() {
        // The settings screen's entries read the card they are for from its transition.
        qe.SettingModel.Transition transition = new qe.SettingModel.Transition();
        ArrayList<AppEntry> active = ApplicationShareInfo.getInstance().listActive();
        if (!active.isEmpty()) {
            transition.setEdyNo(active.get(0).details.edyNo);
            transition.setIdm(active.get(0).details.getCardIdm());
        }
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("TRANSITION_PARAMETER", transition);
        startActivity(intent);
    }

    @Override
    public void openTopUp() {
        openLink(notices().getOsaifuUnderLink());
    }

    // card tiles (EdyCardFragment) and the add-card page (AddCardFragment)
    @Override
    public void onCloseRequested() {
        openLink(notices().getCardUnderLink());
    }

    @Override
    public void onNumberAction(String cardId) {
        // the card's picture: a picture saved there shows on the card tab when the user comes back
        cardDesignLauncher.launch(new Intent().setClassName(this, SCREEN_CARD_DESIGN)
                .putExtra("TRANSITION_PARAMETER", transitionFor(SCREEN_CARD_DESIGN, cardId)));
    }

    /** The card picture screens, opened for their result (CardDesignTypeSelect answers RESULT_OK after a save). */
    final androidx.activity.result.ActivityResultLauncher<Intent> cardDesignLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    showTab(TopPageParams.TAB_CARD, true);
                }
            });

    @Override
    public void onSecondaryAction(String cardId) {
        setChargeTarget(cardId);
        // the view model checks the card's credit availability and reads the card (onReadSuccess goes on)
        app.click.topmenu.TopPageViewModel.Companion.startCardCharge(this, cardId);
    }

    @Override
    public void onTertiaryAction(String cardId) {
        openScreen(SCREEN_DETAILS, cardId);
    }

    @Override
    public void onPrimaryAction(String cardId) {
        openScreen(SCREEN_NOTIFICATION_SETTING, cardId);
    }

    @Override
    public void onSimpleAction() {
        openLink(notices().getCardAboveLink());
    }

    @Override
    public void onAddCardRequested() {
        openScreen(SCREEN_POINT_SETTING, null);
    }

    @Override
    public void onGroupAction() {
        openScreen(SCREEN_HELP, null);
    }

    // card tab, the add-card page: the card held to the reader is read, then registered
    @Override
    public void onAddCard() {
        cardsetup.CardSetup.INSTANCE.launchAddCardFlow(this);
    }

    /**
     * The card read for registration: the member's registration check, then CardRegistrationConfirm; the card read
     * for a charge (startCardCharge): the charge flow with the card's charge method (LeadChargeLauncher).
     */
    @Override
    public void onReadSuccess(CardDetails cardDetails) {
        if (pageModel.kind != TopPageParams.TopPageKind.CHARGE) {
            app.charge.ErrorHandler.showBlockingProgress(this);
            viewModel.startFeliCaLogin(this, cardDetails);
        } else {
            new app.click.topmenu.LeadChargeLauncher(cardDetails, cardChargeSetting(cardDetails.edyNo)).invoke(this);
        }
    }

    /** The card's charge setting in the server's device card info (none when not known). */
    payment.model.ChargeSetting cardChargeSetting(String edyNo) {
        CardGetDeviceCardInfoResultBean.NfcCardInfo nfc =
                pageModel.cardInfo == null ? null : pageModel.cardInfo.getNfcCardInfoMap().get(edyNo);
        return nfc != null && nfc.getCardChargeSettings() != null
                ? nfc.getCardChargeSettings().getType() : payment.model.ChargeSetting.NONE;
    }

    @Override
    public void onError(String message) {
        showNotice(message);
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Charge with points for the chip's card: the member signs in (the view model's
     * startPointChargeLogin), then the point-charge web screen opens.
     */
    public void startPointCharge() {
        String edyNo = getChipEdyNo();
        if (edyNo == null) {
            return;
        }
        setChargeTarget(edyNo);
        viewModel.startPointChargeLogin(this, edyNo);
    }

    /**
     * Charge from the cash balance for the chip's card: the card is kept as the operation's context
     * (EdyToCashOperationContext) and the member signs in (EDY_TO_CASH); the cash-charge web screen opens with
     * the member's card list then ({@link #startEdyToCashCharge}).
     */
    public void startCashCharge() {
        String edyNo = getChipEdyNo();
        AppEntry entry = edyNo == null ? null : ApplicationShareInfo.getInstance().getEntry(edyNo);
        if (entry == null) {
            return;
        }
        setChargeTarget(edyNo);
        viewModel.getOperationContext().setValue(new app.click.topmenu.TopPageViewModel.EdyToCashOperationContext(
                edyNo, AppUtils.toHex(entry.details.idm), "", false, false));
        showLoadingDialog();
        viewModel.startUserAuthorization(this, app.click.topmenu.TopPageViewModel.UserAuthOperation.EDY_TO_CASH,
                false, false);
    }

    /**
     * Opens the cash-charge web screen for the signed-in member: the member's user name, ID token and subject,
     * the device's card list with the member's cash balance (cardInfo), the chip's card first.
     */
    public void startEdyToCashCharge(String userName, String idToken, String subject,
            CardGetDeviceCardInfoResultBean cardInfo) {
        // the sign-in's loading indicator (startCashCharge) ends here
        hideProgress();
        app.model4.CardDeviceSession.CardDeviceRecord record = new app.model4.CardDeviceSession.CardDeviceRecord(subject);
        record.info = cardInfo;
        record.subject = subject;
        record.memberId = userName;
        record.idToken = idToken;
        record.accountId = idToken; // the NFC cards' issuer check sends it as id_token
        record.priorityEdyNo = pageModel.edyNo != null ? pageModel.edyNo : getChipEdyNo();
        record.cardId = record.priorityEdyNo;
        record.cashBalance = cardInfo.getRakutenPointInfo() == null ? 0 : cardInfo.getRakutenPointInfo().getRakutenCash();
        Intent intent = new Intent(this, jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView.class);
        intent.putExtra("TRANSITION_PARAMETER", record);
        startActivity(intent);
    }

    /** Shows the selected tab's fragment. */
    static final class TabListener implements TabLayout.OnTabSelectedListener {
        private final TopPage page;

        TabListener(TopPage page) {
            this.page = page;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            page.showTab(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
