package tabs;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;

/**
 * The details page's tabs: the balance tab shows the card's menu (page.historyController), the history tab the
 * card's trades (page.cardHistoryFragment), in the page's details_container.
 */
public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final DetailsPage page;

    public RadioCheckedListener(DetailsPage page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment shown = checkedId == R.id.tab_button_balance ? page.historyController : page.cardHistoryFragment;
        if (shown == null || page.isFinishing()) {
            return;
        }
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.details_container, shown)
                .commitAllowingStateLoss();
    }
}
