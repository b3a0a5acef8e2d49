package jp.co.valvilio.sdtd.pointcard.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The point-card SDK's banner list (BannerListRequest): the banners under "data". */
public class BannerListResponse {
    @SerializedName("data")
    public List<BannerListEntry> data;

    public List<BannerListEntry> getData() {
        return data;
    }
}
