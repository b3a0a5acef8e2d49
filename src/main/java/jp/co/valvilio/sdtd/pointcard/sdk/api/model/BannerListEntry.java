package jp.co.valvilio.sdtd.pointcard.sdk.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of the point-card SDK's banner list (RPCSDKClient.BANNER_URL_PROD): its image, the page it opens,
 * its type (1 = image only; other types also need a description) and the description text.
 */
public class BannerListEntry {
    @SerializedName("image")
    public String image;
    @SerializedName("url")
    public String url;
    @SerializedName("type")
    public int type;
    @SerializedName("description")
    public String description;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
