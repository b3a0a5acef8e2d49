/*
 * Shows a grid of apps that DiscoverAppAdapter loads from the source held by
 * DiscoverManager.instance, with a progress bar and message view for the loading and empty states.
 * When the adapter reports a loaded list, the list is stored on the inherited appList field,
 * copied into the adapter's own list, and the grid is redrawn. Each time the view is created, a
 * visit-page broadcast is also sent.
 */
package jp.co.valvilio.sdtd.discover.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import applist.AppListFragment;

import java.util.ArrayList;

import jp.co.valvilio.sdtd.discover.DiscoverManager;
import jp.co.valvilio.sdtd.discover.DiscoverUtil;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;
import jp.belvevio.edyapp.R;

/**
 * DiscoverPage displays the grid of Apps.
 */
public class DiscoverPageFragment extends AppListFragment implements DiscoverAppAdapter.AppListCallback {
    /**
     * Set in onAttach, which runs before onCreateView, so the broadcast there has a context.
     */
    public Context context;
    public TextView messageView;
    public DiscoverAppAdapter adapter;
    public ProgressBar progressBar;

    /**
     * Callback from DiscoverAppAdapter
     */
    @Override
    public void onAppsLoaded(DiscoverAppList appList) {
        this.appList = appList;
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        DiscoverAppList adapterList = adapter.appList;
        // The adapter gets a new list holding the same entries, so later changes to appList.apps
        // do not reach the grid unless this callback runs again.
        ArrayList apps = new ArrayList<>(appList.apps);
        adapterList.apps = new ArrayList<>(apps);
        // Without this call the grid would keep showing the old entries.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshEmptyState() {
        // An empty list is treated as still loading, so the spinner shows; the inherited
        // empty-state handling hides it again once an empty list has arrived.
        if(appList.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The inherited handling runs after the spinner step, so it can override what was set
        // here.
        super.refreshEmptyState();
    }

    /**
     * Fragment Lifecycle
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.discover_page_fragment, container, false);

        GridView gridView = (GridView) v.findViewById(R.id.discover_gridview);
        messageView = (TextView) v.findViewById(R.id.discover_message);
        progressBar = (ProgressBar) v.findViewById(R.id.discover_progress_bar);

        // A new adapter is built on every view creation, with this fragment as its callback for
        // onAppsLoaded.
        adapter = new DiscoverAppAdapter(getActivity(), this, DiscoverManager.instance.getSource());
        gridView.setAdapter(adapter);

        // Sent every time the view is created, including recreation, with no extra data in either
        // of the last two arguments.
        DiscoverUtil.sendAppBroadcast(context, "com.valvilio.esd.sdk.events.discover.visitpage", null, null);
        return v;
    }

}
