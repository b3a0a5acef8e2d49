/*
 * Card details screen: it builds or restores a CardStatusHolder and uses the shared entry's
 * isTopDetail flag to choose the top-card panel or the other-card panel. It then shows the
 * balance, wires the back button and the tab group, and creates a CardHistoryFragment for the card
 * number. As the CardHistoryCallbacks host, it answers a history row click by opening the
 * read-card dialog. A successful read refreshes the balance and rebinds the fragment's list.
 * onActivityResult either relaunches this screen with the online link marked as not linked, or
 * sets needsRefresh, which the next onResume uses once to reselect the balance tab and reload the
 * controller's items. AnalyticsSdk is resumed and paused in step with the activity.
 */
package jp.belvevio.edyapp.android.view.details;

import app.analytics.params.Analytics;
import base.BaseActivity;
import app.model2.BaseRecord;
import app.crash.ErrorReporter;
import felica.model.CardDetails;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import messaging.AnalyticsSdk;
import app.dialog.ReadCardDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import edy.member.state.CardStatusHolder;
import tabs.BackClickListener;
import tabs.CardHistoryController;
import tabs.RadioCheckedListener;
import app.charge.AppPrefs;
import app.charge.UrlLauncher;
import app.charge.UrlUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import java.util.Locale;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class DetailsPage extends BaseActivity implements CardHistoryFragment.CardHistoryCallbacks, ReadCardDialogFragment.ReadCardListener {

    /**
     * Built from the intent's TRANSITION_PARAMETER on first creation and read back from
     * SAVE_INSTANCE_START after recreation. onSaveInstanceState writes it under that same key.
     */
    public CardStatusHolder detailsModel;
    /**
     * Its adapter is cleared and refilled in onResume when needsRefresh is set.
     */
    public CardHistoryController historyController;
    /**
     * onReadSuccess reads this fragment's view, so the fragment must have created its view by the
     * time a read succeeds.
     */
    public CardHistoryFragment cardHistoryFragment;

    /**
     * Set by onActivityResult on RESULT_OK and cleared after a single reload in onResume.
     */
    public boolean needsRefresh = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The join point is recorded before super.onCreate, so it is logged even on the early-exit
        // path below.
        Analytics.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // When this check returns true, the screen reports, restarts the app and returns before
        // detailsModel is set, so nothing below runs.
        if (EnvironmentUtil.hasNoRootTraces()) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException());
            Start.restart(this);
            finish();
            return;
        }
        if (savedInstanceState == null) {
            // There is no null check here; the cast and the later use of detailsModel.info require
            // the intent to carry this extra.
            final CardStatusHolder.CardStatus transitionParam = (CardStatusHolder.CardStatus) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            detailsModel = new CardStatusHolder(transitionParam);
        } else {
            detailsModel = (CardStatusHolder) savedInstanceState.getSerializable("SAVE_INSTANCE_START");
        }

        // The entry is dereferenced directly, so detailsModel.info.edyNo must have an entry in
        // ApplicationShareInfo.
        final boolean isTopCard = ApplicationShareInfo.getInstance().getEntry(detailsModel.info.edyNo).isTopDetail;
        if (isTopCard) {
            Analytics.trackScreen(null, "[Android_app]top_detail", null);
        } else {
            Analytics.trackScreen(null, "[Android_app]top_card_detail", null);
        }
        setContentView(R.layout.activity_details);
        final ViewGroup topPanel = findViewById(R.id.top_panel);
        final ViewGroup cardPanel = findViewById(R.id.card_panel);
        // The same flag also decides which text view updateBalanceText writes to, so the shown
        // panel and the balance text stay matched.
        if (ApplicationShareInfo.getInstance().getEntry(detailsModel.info.edyNo).isTopDetail) {
            topPanel.setVisibility(View.VISIBLE);
            cardPanel.setVisibility(View.GONE);
        } else {
            topPanel.setVisibility(View.GONE);
            cardPanel.setVisibility(View.VISIBLE);
        }
        // header終了

        updateBalanceText();
        //backボタンの設定
        final View backButton = findViewById(R.id.back_button);
        // The back and tab handlers each receive this activity.
        backButton.setOnClickListener(new BackClickListener(DetailsPage.this));
        //tab切り替えの設定
        final RadioGroup tabButtonGroup = findViewById(R.id.tab_button_group);
        // The listener is registered before the default tab is checked at the end of onCreate, so
        // that check fires it.
        tabButtonGroup.setOnCheckedChangeListener(new RadioCheckedListener(DetailsPage.this));
        // The controller and the fragment are assigned before the default tab is checked, so both
        // are non-null when the tab listener runs.
        historyController = new CardHistoryController();
        final String edyNo = detailsModel.info.edyNo;
        final CardHistoryFragment fragment = new CardHistoryFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("cardId", edyNo);
        fragment.setArguments(arguments);
        cardHistoryFragment = fragment;
        final RadioButton defaultRadioButton = findViewById(R.id.tab_button_balance);
        // Checking a RadioButton inside a RadioGroup fires the group's OnCheckedChangeListener, so
        // this selects the balance tab through RadioCheckedListener.
        defaultRadioButton.setChecked(true);
    }

    /**
     * Copies the card number and its formatted form into a BaseRecord, with the key version
     * narrowed to a byte in flags and the issue date in sequence.
     */
    public final BaseRecord createCardDetailModel() {
        final BaseRecord model = new BaseRecord();
        model.label = detailsModel.info.edyNo;
        model.name = detailsModel.info.getCardNumber();
        // 鍵バージョン
        model.flags = (byte) ApplicationShareInfo.getInstance().getEntry(detailsModel.info.edyNo).details.keyVersion;
        // カード発行日設定
        model.sequence = ApplicationShareInfo.getInstance().getEntry(detailsModel.info.edyNo).details.issueDate;

        return model;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads when savedInstanceState is non-null.
        outState.putSerializable("SAVE_INSTANCE_START", detailsModel);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs at most once per result: the balance tab is reselected, the controller's adapter is
        // refilled from loadItems, and then the flag is cleared.
        if (needsRefresh) {
            final RadioButton defaultRadioButton = findViewById(R.id.tab_button_balance);
            defaultRadioButton.setChecked(true);
            historyController.adapter.clear();
            historyController.adapter.addAll(historyController.loadItems(historyController.getContext()));
            historyController.adapter.notifyDataSetChanged();
            needsRefresh = false;
        }

        // Paired with pause in onPause; a "pageview" event is then sent on every resume, including
        // the first.
        AnalyticsSdk.instance.resume(this);

        AnalyticsSdk.instance.track(new CustomEvent("pageview").addAttribute(
                "screenname",
                "details"
        ));
    }

    @Override
    public final void onPause() {
        super.onPause();
        AnalyticsSdk.instance.pause();
    }

    /**
     * The text view is chosen by the same isTopDetail flag that chose the visible panel. A
     * recordIndex of -1 is shown as "-", and any other value is formatted with comma grouping and
     * a minimum width of 3. For example, 12345 becomes "12,345" and 5 becomes "  5".
     */
    public final void updateBalanceText() {
        // 残高表示
        final TextView balance;
        if (ApplicationShareInfo.getInstance().getEntry(detailsModel.info.edyNo).isTopDetail) {
            balance = findViewById(R.id.card_balance_tab);
        } else {
            balance = findViewById(R.id.balance_text_value);
        }
        final int recordIndex = ApplicationShareInfo.getInstance().getEntry(detailsModel.info.edyNo).details.recordIndex;
        balance.setText(recordIndex == -1 ? "-" : String.format(Locale.JAPAN, "%1$,3d", recordIndex));
    }

    public static final Invocation.InvocationTarget onCreateSignature;

    static {
        final SignatureFactory factory = new SignatureFactory(DetailsPage.class, "DetailsPage.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.details.DetailsPage", "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override
    public final void onHistoryItemClicked() {
        // Opens the read dialog for this card. The outcome comes back through onReadSuccess, onError
        // or onCancelled.
        ReadCardDialogFragment.showDialog(
                getSupportFragmentManager(),
                true,
                false,
                true,
                detailsModel.info.edyNo
        );
    }

    /**
     * Refreshes after a read: the balance is updated, then setupList swaps in an adapter for the
     * newly loaded history. Because the list has a header, ListView wraps that adapter in a
     * HeaderViewListAdapter, which the cast unwraps before notifying.
     */
    @Override
    public final void onReadSuccess(CardDetails cardDetails) {
        updateBalanceText();
        final CardHistoryFragment fragment = cardHistoryFragment;
        final ListView historyList = fragment.getView().findViewById(R.id.history_list);
        fragment.setupList(historyList);
        ((BaseAdapter) ((HeaderViewListAdapter) historyList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // Hands the card number to TopPage, which onActivityResult also does on RESULT_OK.
        TopPage.setPendingEdyNo(detailsModel.info.edyNo);
    }

    @Override
    public final void onError(String errorMessage) {
        // A failed read is shown only as a long toast with the message from the dialog.
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * A cancelled read leaves the screen unchanged.
     */
    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onSeeMoreClicked() {
        // Opens the history URL built from the url_details_history string, through a dialog.
        UrlLauncher.openUrlWithDialog(this, UrlUtils.buildEdyUrl(this, getString(R.string.url_details_history)), null);
    }

    @Override
    public final void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        final AppPrefs.PrefKey reoReleaseKey = AppPrefs.PrefKey.IS_NEED_UPDATE_AFTER_REO_RELEASE;
        // Because && binds tighter than ||, this is true when the preference flag is set, or when
        // request 8001 returned the REO release result code.
        boolean isNeedReEnter =
                (Boolean) reoReleaseKey.getManipulator().get(AppPrefs.getInstance(this))
                        || requestCode == 8001 &&
                        resultCode == RppTransparentActivity.ResultCode.RESULT_CODE_RELEASE_REO.getCode();
        if (isNeedReEnter) {
            // The flag is cleared before relaunching, so a later result does not trigger another
            // relaunch from the preference alone.
            reoReleaseKey.getManipulator().set(Boolean.FALSE, AppPrefs.getInstance(this));

            // Copies every field of the current status except the online link status, which is
            // forced to NOT_LINKED.
            final CardStatusHolder.CardStatus newCardStatusHolder = new CardStatusHolder.CardStatus(
                    detailsModel.info.edyNo,
                    detailsModel.info.edyNoType,
                    detailsModel.info.edyNoHolder,
                    detailsModel.info.linkState,
                    CardGetDeviceCardInfoResultBean.EdyOnlineLinkStatus.NOT_LINKED,
                    detailsModel.info.osaifuEnabled
            );
            final Intent detailsIntent = new Intent(this, DetailsPage.class);
            detailsIntent.putExtra("TRANSITION_PARAMETER", newCardStatusHolder);
            // Starts a new instance of this screen with request code 4747 and finishes this one.
            startActivityForResult(detailsIntent, 4747);
            finish();
        }

        // This check is independent of the relaunch above, so RESULT_OK still marks the card and
        // sets needsRefresh even when this instance is finishing.
        if (resultCode == RESULT_OK) {
            TopPage.setPendingEdyNo(detailsModel.info.edyNo);
            needsRefresh = true;
        }
    }
}
