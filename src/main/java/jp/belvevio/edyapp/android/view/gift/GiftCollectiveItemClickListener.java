/*
 * Handles taps on rows of the collective gift list. It logs the click, then rejects taps on
 * filtered rows or during a rebuild by unchecking the row. Otherwise it adds or subtracts the
 * gift's amount from the stored balance according to the row's new checked state and shows the
 * result. It then rebuilds every row's filter flag against the card's retention limit, and enables
 * receive only while something is checked. The busy flag and the disabled list keep the rebuild
 * from being re-entered.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.crashlytics.aspect.CrashlyticsAspect;
import app.format.NumberFormatter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.edy.errors.ApplicationShareInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;

public final class GiftCollectiveItemClickListener implements AdapterView.OnItemClickListener {
    public static final Invocation.InvocationTarget staticPart;
    public final GiftCollectiveChargeFragment fragment;

    static {
        SignatureFactory factory = new SignatureFactory(GiftCollectiveItemClickListener.class, "GiftCollectiveChargeFragment.java");
        staticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onItemClick",
                "jp.belvevio.edyapp.android.view.gift.GiftCollectiveChargeFragment$1",
                "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "void"));
    }

    public GiftCollectiveItemClickListener(GiftCollectiveChargeFragment fragment) {
        
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        Object[] args = new Object[]{parent, view, Integer.valueOf(position), Long.valueOf(id)};

        Invocation clickSignature = new Invocation(staticPart, this, this, args);
        CrashlyticsAspect.getInstance().getClass();
        
        CrashlyticsAspect.logOnItemClick(clickSignature);

        ListView listView = (ListView) parent;
        
        GiftCollectiveChargeFragment.GiftItem item = (GiftCollectiveChargeFragment.GiftItem) listView.getItemAtPosition(position);
        listView.getCheckedItemCount();

        // The ListView has already toggled this row to checked, so a filtered row is reset.
        if (item.filterVisible) {
            listView.setItemChecked(position, false);
            return;
        }

        GiftCollectiveChargeFragment fragment = this.fragment;
        if (fragment.busy) {
            listView.setItemChecked(position, false);
            return;
        }

        fragment.busy = true;
        parent.setEnabled(false);

        Serializable listExtra = fragment.getArguments().getSerializable("GIFT_COLLECTIVE_LIST_GIFT");
        
        ArrayList<GiftShowResultBean.GiftInfo> giftInfos;
        if (listExtra instanceof ArrayList) {
            giftInfos = (ArrayList) listExtra;
        } else {
            giftInfos = new ArrayList();
        }

        String edyNo = fragment.getArguments().getString("GIFT_COLLECTIVE_LIST_EDY_NO");

        ApplicationShareInfo shareInfo = ApplicationShareInfo.getInstance();
        
        int limit = (int) shareInfo.getEntry(edyNo).details.retentionLimit;
        GiftCollectiveChargeFragment.GiftItemAdapter adapter = (GiftCollectiveChargeFragment.GiftItemAdapter) fragment.giftListView.getAdapter();
        SparseBooleanArray checkedPositions = fragment.giftListView.getCheckedItemPositions();

        // The position indexes the argument list, which relies on it being in the same order as
        // the adapter's rows.
        GiftShowResultBean.GiftInfo info = (GiftShowResultBean.GiftInfo) giftInfos.get(position);
        
        int amount = info.getAmount();
        int balance = fragment.collectiveState.balance;
        // The ListView toggles the row before this runs, so checked means newly selected. Example:
        // 48000 plus a 3000 gift gives 51000, and unchecking it gives 48000 again.
        if (fragment.giftListView.isItemChecked(position)) {
            balance = balance + amount;
        } else {
            balance = balance - amount;
        }
        fragment.collectiveState.balance = balance;

        String balanceText = NumberFormatter.formatNumber(balance);
        fragment.afterBalance.setText(balanceText);

        // Unchecked gifts that would push the balance over the limit are filtered out
        ArrayList<GiftCollectiveChargeFragment.GiftItem> items = new ArrayList();

        int index = 0;
        Iterator iterator = giftInfos.iterator();
        while (iterator.hasNext()) {
            GiftShowResultBean.GiftInfo gift = (GiftShowResultBean.GiftInfo) iterator.next();
            GiftCollectiveChargeFragment.GiftItem giftItem = fragment.new GiftItem(gift);
            
            // Checked rows are never filtered. Example with limit 50000 and balance 48000: an
            // unchecked 3000 gift would reach 51000, so it is filtered. The new items have
            // selected false; checks stay in the ListView.
            if (!checkedPositions.get(index) && gift.getAmount() + balance > limit) {
                giftItem.filterVisible = true;
            }
            items.add(giftItem);
            index++;
        }

        boolean hasChecked = fragment.giftListView.getCheckedItemCount() != 0;
        fragment.receiveButton.setEnabled(hasChecked);

        // Suppressing notifications during clear and addAll leaves a single refresh at the end.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();

        fragment.busy = false;
        parent.setEnabled(true);
    }
}
