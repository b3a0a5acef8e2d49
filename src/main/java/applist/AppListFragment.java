package applist;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

/**
 * Base of the SDK's app-list fragments: holds the list shown and its empty state.
 * The empty-state message (a view with id app_list_empty in the subclass's layout, if any) shows once a
 * list has arrived and holds no app; it follows the list each time the list view's adapter reports a change.
 */
public abstract class AppListFragment extends Fragment {

    /** The list shown now; empty until the source delivers one. */
    public DiscoverAppList appList = new DiscoverAppList();

    /** Whether a list has arrived (the list view's adapter reported a change); until then it is loading. */
    private boolean listArrived;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdapterView<?> listView = findListView(view);
        if (listView != null && listView.getAdapter() != null) {
            listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    listArrived = true;
                    refreshEmptyState();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEmptyState();
    }

    /** Shows the empty-state view once an empty list has arrived, hides it otherwise; with it shown, loading has ended. */
    public void refreshEmptyState() {
        View root = getView();
        if (root == null) {
            return;
        }
        boolean arrivedEmpty = listArrived && appList.size() == 0;
        View empty = root.findViewById(R.id.app_list_empty);
        if (empty != null) {
            empty.setVisibility(arrivedEmpty ? View.VISIBLE : View.GONE);
        }
        View loading = root.findViewById(R.id.discover_progress_bar);
        if (loading != null && arrivedEmpty) {
            loading.setVisibility(View.GONE);
        }
    }

    /** The view that shows the list (the first adapter view under root). */
    private static AdapterView<?> findListView(View root) {
        if (root instanceof AdapterView) {
            return (AdapterView<?>) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
