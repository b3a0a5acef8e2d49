package jp.belvevio.edyapp.android.view.top;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import base.BaseActivity;
import jp.belvevio.edyapp.R;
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
public class TopPage extends BaseActivity {

    private static final String TAG = "TopPage";

    /** Intent extra holding the {@link TopPageParams.TopPageTransition}. */
    public static final String EXTRA_TRANSITION = "TOP_PAGE_TRANSITION";
    /** Intent extra: true when the page should reload what it shows (card info, balance). */
    public static final String EXTRA_REFRESH = "TOP_PAGE_REFRESH";
    private static final String SAVE_PAGE_MODEL = "SAVE_PAGE_MODEL";

    /** Tag of the fragment shown in the tab container. */
    static final String TAB_FRAGMENT_TAG = "TOP_PAGE_TAB";

    /**
     * Fragments of the two tabs, by class name: the chip tab and the card tab. They are looked up
     * by name so that this page is built before the tab fragments join the build.
     */
    static final String[] TAB_FRAGMENTS = {
            "jp.belvevio.edyapp.android.view.top.fragment.TabOsaifuFragment",
            "jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment",
    };

    /** Card number the next shown top page should select (set by charge / detail screens). */
    private static String pendingEdyNo;
    /** Set when a login or setting changed what the page shows; the page reloads when next shown. */
    private static boolean restartNeeded;

    /** The page's state; the same object as {@link #topPageParams}. */
    public TopPageParams pageModel;
    /** The page's state as the tab fragments read it. */
    public TopPageParams topPageParams;

    private TabLayout tabs;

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
        setContentView(R.layout.top_page);
        setTitle(R.string.top_page_title);

        TopPageParams model = null;
        if (savedInstanceState != null) {
            model = (TopPageParams) savedInstanceState.getSerializable(SAVE_PAGE_MODEL);
        }
        if (model == null) {
            model = new TopPageParams();
        }
        pageModel = model;
        topPageParams = model;

        tabs = findViewById(R.id.top_page_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.top_page_tab_osaifu));
        tabs.addTab(tabs.newTab().setText(R.string.top_page_tab_card));
        tabs.addOnTabSelectedListener(new TabListener(this));

        if (savedInstanceState == null) {
            applyTransition(getIntent());
        } else {
            selectTab(model.tab);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        applyTransition(intent);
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
            pageModel.pageState = TopPageParams.PageState.REFRESH;
            showTab(pageModel.tab, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVE_PAGE_MODEL, pageModel);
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
        selectTab(tab);
        showTab(tab, refresh);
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
     * asked for.
     */
    void showTab(int tab, boolean reload) {
        if (tab < 0 || tab >= TAB_FRAGMENTS.length) {
            tab = TopPageParams.TAB_OSAIFU;
        }
        pageModel.tab = tab;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        Fragment current = fm.findFragmentByTag(TAB_FRAGMENT_TAG);
        String name = TAB_FRAGMENTS[tab];
        if (!reload && current != null && current.getClass().getName().equals(name)) {
            return;
        }
        Fragment fragment;
        try {
            fragment = fm.getFragmentFactory().instantiate(getClassLoader(), name);
        } catch (Fragment.InstantiationException e) {
            // The tab's fragment is not in this build: the tab stays empty.
            Log.w(TAG, "tab fragment not available: " + name, e);
            if (current != null) {
                fm.beginTransaction().remove(current).commitNow();
            }
            return;
        }
        fm.beginTransaction().replace(R.id.top_page_container, fragment, TAB_FRAGMENT_TAG).commitNow();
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
