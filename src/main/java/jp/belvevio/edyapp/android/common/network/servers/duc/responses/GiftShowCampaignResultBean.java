/*
 * Holds the gift list decoded from the gift_list key, using GiftShowResultBean.GiftInfo as the
 * entry type so this campaign response yields the same entries.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class GiftShowCampaignResultBean extends ApiResponse {

    private List<GiftShowResultBean.GiftInfo> giftList;

    public List<GiftShowResultBean.GiftInfo> getGiftList() {
        // An absent gift_list leaves the field null, so callers get a new empty list; that list is
        // not stored back.
        if (giftList == null) {
            return new ArrayList<GiftShowResultBean.GiftInfo>();
        }
        return giftList;
    }

    @JSONHint(name = "gift_list")
    public void setGiftList(List<GiftShowResultBean.GiftInfo> giftList) {
        this.giftList = giftList;
    }

}
