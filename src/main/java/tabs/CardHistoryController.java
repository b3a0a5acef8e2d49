package tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.aspect.DoubleTapAspect;
import app.card.ui.EdyCardDetailAdapter;
import app.charge.ViewHelpers;
import app.details.menu.ChargeSettingItem;
import app.details.menu.CopyNumberItem;
import app.details.menu.DeleteItem;
import app.details.menu.DetailsMenuItem;
import app.details.menu.NotificationItem;
import app.details.menu.PointSettingItem;
import app.details.menu.RppItem;
import app.details.menu.ServiceRegistrationItem;
import app.details.menu.TopCardDetailItem;
import app.details.menu.TopPageItem;
import app.edy.errors.ApplicationShareInfo;
import edy.member.state.CardStatusHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;

/**
 * The details page's balance tab: the card's menu rows (card number, settings, links). A tap on an enabled row runs
 * its action on the page; a tap on the card number row copies the number.
 */
public final class CardHistoryController extends Fragment {
    public ArrayAdapter<DetailsMenuItem> adapter;

    /**
     * The rows for the page's card: its number and charge setting; the phone's card has its settings and removal, a
     * card of the member its links.
     */
    public List<DetailsMenuItem> loadItems(Context context) {
        List<DetailsMenuItem> items = new ArrayList<>();
        DetailsPage page = (DetailsPage) getActivity();
        if (page == null || context == null) {
            return items;
        }
        CardStatusHolder model = page.detailsModel;
        items.add(new CopyNumberItem(context, model));
        items.add(new ChargeSettingItem(context, model));
        items.add(new PointSettingItem(context, model));
        items.add(new RppItem(context, model));
        if (ApplicationShareInfo.getInstance().getEntry(model.info.edyNo).isTopDetail) {
            items.add(new ServiceRegistrationItem(context));
            items.add(new NotificationItem(context));
            items.add(new DeleteItem(context));
            items.add(new TopPageItem(context));
        } else {
            items.add(new TopCardDetailItem(context));
        }
        return items;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_details_menu, container, false);
        // the first commit's row adapter: title, value, the enabled rows' badge, the action icon that copies the value
        adapter = new EdyCardDetailAdapter(requireActivity(), new ArrayList<>(loadItems(inflater.getContext())));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            DetailsMenuItem item = adapter.getItem(position);
            if (item.isEnabled()) {
                item.performAction((DetailsPage) requireActivity());
            } else {
                item.copyValue();
            }
        });
        return list;
    }
}
