package jp.co.valvilio.sdtd.discover.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import jp.co.valvilio.sdtd.discover.DiscoverManager;
import jp.co.valvilio.sdtd.discover.DiscoverUtil;
import jp.co.valvilio.sdtd.discover.models.DiscoverApp;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

/**
 * Grid adapter of the discover page: one cell per partner app (its name); a tap opens the app's
 * store page (or the app itself when installed). It asks the source for the list when made and hands
 * each list received to the callback.
 */
public class DiscoverAppAdapter extends BaseAdapter implements DiscoverManager.Listener {

    /** Told when a list arrives. */
    public interface AppListCallback {
        void onAppsLoaded(DiscoverAppList appList);
    }

    public final Activity activity;
    public final AppListCallback callback;
    /** The list the grid shows (the callback copies each received list into it). */
    public DiscoverAppList appList = new DiscoverAppList();

    public DiscoverAppAdapter(Activity activity, AppListCallback callback, DiscoverManager.Source source) {
        this.activity = activity;
        this.callback = callback;
        source.load(activity, this);
    }

    @Override
    public void onAppListLoaded(DiscoverAppList list) {
        callback.onAppsLoaded(list);
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public DiscoverApp getItem(int position) {
        return appList.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.discover_app_cell, parent, false));
        final DiscoverApp app = getItem(position);
        cell.setText(app.getAlternativeName());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = app.buildLaunchIntent(activity);
                if (intent == null) {
                    intent = app.buildOpenIntent(activity);
                }
                if (intent == null) {
                    return;
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.getMessage();
                }
            }
        });
        return cell;
    }
}
