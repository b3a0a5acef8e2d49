/*
 * Requests one page of gifts from the ungiftreg_showgift URL. The caller sets the page size and
 * the current page. The client type is always "AndNFC", and the filter is always the value of
 * GiftDisplayFilter.ALL.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

import gifttype.GiftDisplayFilter;

public class UnregisteredCardGiftShowRequestBean extends ApiRequest {

    public UnregisteredCardGiftShowRequestBean(Context context, String cifarubeKey, String appPrivKey, int pageMax,
                                               int currentPage) {
        super(context, cifarubeKey, appPrivKey, "AndNFC");
        setUrl(context.getString(R.string.ungiftreg_showgift));
        // pageMax is stored as giftDisplayPageMax. Neither it nor currentPage is range-checked, so
        // zero or negative values are sent as given.
        this.giftDisplayPageMax = pageMax;
        this.currentPage = currentPage;
        // The filter is not a constructor parameter, so every instance sends the int from
        // GiftDisplayFilter.ALL, and callers cannot narrow it.
        this.giftDisplayFilter = GiftDisplayFilter.ALL.getGiftDisplayFilter();
    }

    private final int giftDisplayPageMax;

    private final int currentPage;

    private final int giftDisplayFilter;

    @JSONHint(name="gift_display_page_max")
    public int getGiftDisplayPageMax() {
        return giftDisplayPageMax;
    }

    @JSONHint(name="current_page")
    public int getCurrentPage() {
        return currentPage;
    }


    @JSONHint(name="gift_display_filter")
    public int getGiftDisplayFilter() {
        return giftDisplayFilter;
    }

}
