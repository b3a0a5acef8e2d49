/*
 * Request for one page of a gift listing. The page size, page number and filter are stored as
 * final ints, and each is written under its hinted key. The URL is set from a string resource.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class GiftShowRequestBean extends ApiRequest {

    /**
     * The three ints are sent as given; nothing here checks that the page number or page size is
     * positive.
     */
    private final int giftDisplayPageMax;
    private final int currentPage;
    private final int giftDisplayFilter;

    /**
     * The argument order is pageMax, currentPage, filter, so swapping two ints at a call site
     * compiles silently and sends the wrong values.
     */
    public GiftShowRequestBean(Context context,
                               String transactionId,
                               String certificate,
                               int giftDisplayPageMax,
                               int currentPage,
                               int giftDisplayFilter) {
        super(context, transactionId, certificate);
        super.setUrl(context.getString(2131756355));
        this.giftDisplayPageMax = giftDisplayPageMax;
        this.currentPage = currentPage;
        this.giftDisplayFilter = giftDisplayFilter;
    }

    @JSONHint(name="current_page")
    public int getCurrentPage() {
        return currentPage;
    }

    @JSONHint(name="gift_display_filter")
    public int getGiftDisplayFilter() {
        return giftDisplayFilter;
    }

    @JSONHint(name="gift_display_page_max")
    public int getGiftDisplayPageMax() {
        return giftDisplayPageMax;
    }
}
