/*
 * Shows Transaction records as history rows, each with a formatted date, an amount and an icon for
 * the transaction kind. The date pattern and amount format come from string resources once in the
 * constructor and are shared by every bind. Rows are reused through a view holder kept in the
 * row's tag, and no row is enabled for taps.
 */
package app.card.ui;

import payment.model.Transaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;

public final class EdyHistoryAdapter extends ArrayAdapter<Transaction> {
    public final String amountFormat;
    public final SimpleDateFormat dateFormat;
    public final LayoutInflater inflater;

    public final class HistoryViewHolder {
        public TextView amountView;
        public TextView dateView;
        public ImageView iconView;
    }

    @SuppressLint({"SimpleDateFormat"})
    public EdyHistoryAdapter(Context context, ArrayList arrayList) {
        super(context, 0, arrayList);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // The date pattern is a string resource, so its layout can differ per resource
        // configuration; one formatter instance serves every row.
        this.dateFormat = new SimpleDateFormat(context.getString(R.string.history_brows_full_date_format));
        // Format string applied to each transaction's count with String.format.
        this.amountFormat = context.getString(R.string.common_amount_format);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    @SuppressLint({"InflateParams"})
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Transaction item = getItem(i);
        LayoutInflater layoutInflater = this.inflater;
        // A null item still yields a row, reusing the given view or inflating a fresh one, so the
        // list never receives null; its contents are left as they are.
        if (item == null) {
            return view == null ? layoutInflater.inflate(R.layout.edy_history_view_item, (ViewGroup) null) : view;
        }
        HistoryViewHolder historyViewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.edy_history_view_item, (ViewGroup) null);
            historyViewHolder = new HistoryViewHolder();
            historyViewHolder.dateView = (TextView) view.findViewById(R.id.history_item_date);
            historyViewHolder.iconView = (ImageView) view.findViewById(R.id.history_item_icon);
            historyViewHolder.amountView = (TextView) view.findViewById(R.id.history_item_amount);
            view.setTag(historyViewHolder);
        } else {
            historyViewHolder = (HistoryViewHolder) view.getTag();
        }
        // The calendar is turned into a Date for the shared formatter.
        historyViewHolder.dateView.setText(this.dateFormat.format(item.calendar.getTime()));
        TextView textView = historyViewHolder.amountView;
        // The count is the only format argument, so the format string needs exactly one matching
        // specifier.
        Object[] objArr = {item.count};
        textView.setText(String.format(this.amountFormat, objArr));
        // The icon is the drawable id supplied by the transaction's kind.
        historyViewHolder.iconView.setImageResource(item.kind.getDrawableId());
        return view;
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public final boolean isEnabled(int i) {
        // Every row is disabled, so taps on history entries are not delivered as item clicks.
        return false;
    }
}
