/*
 * Shows one card's transaction history as a list, taking the card id from the fragment arguments
 * and the history from the shared per-card entry in ApplicationShareInfo. onCreate reads the id,
 * and onCreateView inflates the layout and the footer, calls setupList, then adds a header that
 * cannot be selected and wires item and footer clicks. Both kinds of click reach the host activity
 * only when it implements CardHistoryCallbacks. The item handler and SeeMoreClickListener read and
 * write the same DoubleTapAspect.lastClickTime, so the two share one tap gate. setupList can be
 * called again after a card read to rebind the list.
 */
package jp.belvevio.edyapp.android.view.details;

import app.analytics.params.Analytics;
import app.crashlytics.aspect.CrashlyticsAspect;
import app.crash.ErrorReporter;
import app.aspect.DoubleTapAspect;
import entry.AppEntry;
import app.card.ui.EdyHistoryAdapter;
import app.card.ui.PlaceholderButtonAdapter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import payment.model.Transaction;
import app.edy.errors.ApplicationShareInfo;
import app.charge.ViewHelpers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.belvevio.edyapp.R;

public class CardHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Join-point descriptor for onItemClick, built once in the static block and handed to
     * CrashlyticsAspect on every item click.
     */
    public static final Invocation.InvocationTarget onItemClickSignature;
    public String cardId;
    /**
     * "See more" footer; it must be inflated before setupList runs, because setupList adds it to
     * the list.
     */
    public View footerView;

    static {
        final SignatureFactory factory = new SignatureFactory(CardHistoryFragment.class, "CardHistoryFragment.java");
        onItemClickSignature = factory.createMethodExecution(factory.parseMethod("1", "onItemClick", "jp.belvevio.edyapp.android.view.details.CardHistoryFragment",
                "android.widget.AdapterView:android.view.View:int:long", "adapterView:view:position:id", "void"));
    }

    /**
     * Picks the adapter from the card's history: a null history gets a placeholder adapter with no
     * footer, and a non-null one (even an empty list) gets the history adapter plus the footer.
     * The entry from getEntry(cardId) is dereferenced without a check, so cardId must name an
     * existing entry.
     */
    public final void setupList(ListView listView) {
        final ArrayList<Transaction> histories = ApplicationShareInfo.getInstance().getEntry(cardId).details.historyList;
        if (histories == null) {
            // A null history is the state in which onItemClick may ask the activity to read the
            // card.
            listView.setAdapter(new PlaceholderButtonAdapter(getActivity()));
        } else {
            listView.setAdapter(new EdyHistoryAdapter(getActivity(), histories));
            // Passing true makes the footer a selectable row; its own click listener is set in
            // onCreateView.
            listView.addFooterView(footerView, null, true);
            listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public interface CardHistoryCallbacks {
        void onHistoryItemClicked();
        void onSeeMoreClicked();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments cardId stays null and is still used for the entry lookups later.
        if (getArguments() != null) {
            cardId = getArguments().getString("cardId");
        }
        Analytics.trackScreen(null, "[Android_app]top_detail:history", null);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_process, container, false);

        ListView historyList = v.findViewById(R.id.history_list);
        // Inflated with no parent so it can be attached later as a list footer.
        footerView = inflater.inflate(R.layout.list_footer_hint, null);
        setupList(historyList);

        final View headerView = inflater.inflate(R.layout.list_header_columns, null);
        // Passing false makes the header row disabled, so it reports no item clicks. The isEnabled
        // check in onItemClick asks the list's wrapping adapter, which covers this header row as
        // well.
        historyList.addHeaderView(headerView, null, false);
        historyList.setHeaderDividersEnabled(false);

        historyList.setOnItemClickListener(this);

        footerView.setOnClickListener(new SeeMoreClickListener(this));

        return v;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Boxes the four click arguments so Crashlytics can log the call as a join point before
        // the click is handled.
        final Object[] args = {adapterView, view, new Integer(position), new Long(id)};
        final Invocation joinPoint = new Invocation(onItemClickSignature, this, this, args);
        CrashlyticsAspect.aspectOf();
        CrashlyticsAspect.logItemClick(joinPoint);
        DoubleTapAspect.aspectOf();
        try {
            // On a passing tap the time is stamped first, so a second tap arriving while the
            // callback runs is judged against this one.
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                final FragmentActivity activity = getActivity();
                if (activity instanceof CardHistoryCallbacks) {
                    // A read is requested only when the host implements the callbacks, the entry
                    // is not enabled, no history is loaded yet, and the clicked row is enabled.
                    final AppEntry entry = ApplicationShareInfo.getInstance().getEntry(cardId);
                    // トップカードではなく、履歴がない場合のみ読み取りへ進む
                    if (!entry.enabled && entry.details.historyList == null
                            && ((ListView) adapterView).getAdapter().isEnabled(position)) {
                        ((CardHistoryCallbacks) activity).onHistoryItemClicked();
                    }
                }
            } else {
                // Worked case: with lastClickTime 10,000 and a current time of 9,000, the stamp
                // becomes 8,500.
                final long currentTimeMillis = System.currentTimeMillis();
                // 時計が戻った場合は次のタップを受け付ける
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            // Any Throwable in the handler is reported and swallowed, so it never leaves the click
            // callback.
            ErrorReporter.getInstance().report(e);
        }
    }

}
