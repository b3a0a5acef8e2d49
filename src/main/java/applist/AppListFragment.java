package applist;

import android.view.View;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

/**
 * Base of the SDK's app-list fragments: holds the list shown and its empty state.
 * The empty-state message (a view with id app_list_empty in the subclass's layout, if any) shows while
 * the list holds no app.
 */
public abstract class AppListFragment extends Fragment {

    /** The list shown now; empty until the source delivers one. */
    public DiscoverAppList appList = new DiscoverAppList();

    @Override
    public void onResume() {
        super.onResume();
        refreshEmptyState();
    }

    /** Shows the empty-state view while the list is empty, hides it otherwise. */
    public void refreshEmptyState() {
        View root = getView();
        if (root == null) {
            return;
        }
        View empty = root.findViewById(R.id.app_list_empty);
        if (empty != null) {
            empty.setVisibility(appList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
