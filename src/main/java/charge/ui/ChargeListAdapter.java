/*
 * Renders each RegistrationItem as one list row with a title, value, description and icon, and
 * hides the row when the item is not available. getView inflates a row only when no recycled view
 * is given, runs bind once to check the row's required views and gather five of them into a
 * ViewHolder, and stores that holder in the view's tag for reuse. missingView turns a failed check
 * into an exception that names the resource.
 */
package charge.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.protobuf.n0_2;

import java.util.ArrayList;

import registration.RegistrationItem;

/**
 * 登録項目の一覧を表示するリストアダプター.
 */
public final class ChargeListAdapter extends ArrayAdapter<RegistrationItem> {

    // インフレーター
    public final LayoutInflater inflater;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param items リスト
     */
    public ChargeListAdapter(final Context context, final ArrayList<RegistrationItem> items) {
        // ArrayAdapter is given layout resource 0; the superclass's getView, which would inflate
        // it, is overridden below.
        super(context, 0, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** {@inheritDoc} */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        // Only a new row pays for inflation and bind; the holder saved as the tag lets recycled
        // rows skip the checks in bind.
        if (convertView == null) {
            view = this.inflater.inflate(2131493187, null, false);
            holder = this.bind(view);
            view.setTag(holder);
        } else {
            view = convertView;
            // Every row this adapter creates carries a ViewHolder tag, so this cast holds for
            // views it made itself.
            holder = (ViewHolder) view.getTag();
        }

        final RegistrationItem item = this.getItem(position);

        if (item.isAvailable()) {
            // Set again on each call because a recycled row may come back GONE from an unavailable
            // item.
            holder.rootView.setVisibility(View.VISIBLE);
            // タイトル
            final String title = item.getTitle();
            holder.titleView.setText(title);
            // 値
            final String value = item.getValue();
            holder.valueView.setVisibility(View.VISIBLE);
            holder.valueView.setText(value);
            // 案内文
            final String description = item.getDescription();
            holder.detailView.setText(description);
            final TextView v = holder.detailView;

            // 色
            final Context context = this.getContext();
            v.setTextColor(ContextCompat.getColor(context, item.getIconRes()));
            holder.iconView.setImageResource(item.getImageRes());
        } else {
            // rootView is the inflated row itself, so this hides the whole row while the item
            // still counts toward the adapter's size.
            holder.rootView.setVisibility(View.GONE);
        }
        return view;
    }

    // 行レイアウトの必須ビューを取得する。欠けているビューがあれば例外を投げる。
    private ViewHolder bind(final View view) {
        // The row's top view must be a LinearLayout, or this cast throws ClassCastException.
        final LinearLayout root = (LinearLayout) view;
        // Ids are checked in this order and the first null result throws; four of the results are
        // only checked and not kept in the holder.
        if ((ImageView) n0_2.b(view, 2131297303) == null) {
            throw missingView(view, 2131297303);
        }
        final TextView titleView = (TextView) n0_2.b(view, 2131297304);
        if (titleView == null) {
            throw missingView(view, 2131297304);
        }
        final ImageView iconView = (ImageView) n0_2.b(view, 2131297305);
        if (iconView == null) {
            throw missingView(view, 2131297305);
        }
        final TextView detailView = (TextView) n0_2.b(view, 2131297306);
        if (detailView == null) {
            throw missingView(view, 2131297306);
        }
        final TextView valueView = (TextView) n0_2.b(view, 2131297307);
        if (valueView == null) {
            throw missingView(view, 2131297307);
        }
        if ((LinearLayout) n0_2.b(view, 2131297308) == null) {
            throw missingView(view, 2131297308);
        }
        if ((RelativeLayout) n0_2.b(view, 2131297309) == null) {
            throw missingView(view, 2131297309);
        }
        if ((LinearLayout) n0_2.b(view, 2131297310) == null) {
            throw missingView(view, 2131297310);
        }
        final ViewHolder holder = new ViewHolder();
        holder.rootView = root;
        holder.titleView = titleView;
        holder.valueView = valueView;
        holder.iconView = iconView;
        holder.detailView = detailView;
        return holder;
    }

    private static NullPointerException missingView(final View view, final int id) {
        // getResourceName gives the id in package:type/entry form, so the message names the view
        // instead of a raw number; it throws Resources.NotFoundException if the id is unknown.
        final String resourceName = view.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** ViewHolder. */
    public final class ViewHolder {
        public LinearLayout rootView;
        public TextView titleView;
        public TextView valueView;
        public ImageView iconView;
        public TextView detailView;
    }
}
