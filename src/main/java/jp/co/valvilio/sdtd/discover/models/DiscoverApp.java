/*
 * Holds one discover app entry, filled by Gson from JSON keys, and copies itself through a Parcel
 * by packing every field into one Bundle that the private constructor reads back by key.
 * buildOpenIntent views storeUrl and otherwise falls back to buildStoreIntent, which points at the
 * store details page for appId. buildLaunchIntent parses launchInfo as an intent URI and otherwise
 * asks the package manager for the package's launcher intent. isMarkedNew defers to the nested
 * MarkNewInfo time window.
 */
package jp.co.valvilio.sdtd.discover.models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URISyntaxException;

import jp.belvevio.edyapp.R;

/**
 * Model representing Discover app info.
 */
@SuppressWarnings("unused")
public class DiscoverApp implements Parcelable, Serializable {
    /**
     * Parcelable needs this public CREATOR; each item is rebuilt through the private Parcel
     * constructor.
     */
    public static final Creator<DiscoverApp> CREATOR = new Creator() {
        public DiscoverApp createFromParcel(Parcel in) {
            return new DiscoverApp(in);
        }

        public DiscoverApp[] newArray(int size) {
            return new DiscoverApp[size];
        }
    };
    /**
     * Several JSON keys differ from the field names (icon, alternativeIcon, launchInfo, markNew),
     * and the Bundle keys used for parceling follow the field names instead, for example
     * "iconUrl".
     */
    @SerializedName("appId")
    private final String appId;
    @SerializedName("name")
    private final String name;
    @SerializedName("alternativeName")
    private final String alternativeName;
    @SerializedName("icon")
    private final String iconUrl;
    @SerializedName("alternativeIcon")
    private final String alternativeIconUrl;
    @SerializedName("description")
    private final String description;
    @SerializedName("averageRating")
    private final double averageRating;
    @SerializedName("storeUrl")
    private final String storeUrl;
    @SerializedName("launchInfo")
    private final String launchIntentUrl;
    @SerializedName("numRatings")
    private final int numRatings;
    /**
     * Not final, and null when no markNew data is present; isMarkedNew then returns false.
     */
    @SerializedName("markNew")
    private MarkNewInfo markNewInfo;

    private DiscoverApp(Parcel in) {
        // The class loader is needed so the nested MarkNewInfo Parcelable can be unmarshalled;
        // every key read below must match the one writeToParcel writes, or the field comes back
        // null or 0.
        Bundle b = in.readBundle(this.getClass().getClassLoader());
        appId = b.getString("appId");
        name = b.getString("name");
        alternativeName = b.getString("alternativeName");
        iconUrl = b.getString("iconUrl");
        alternativeIconUrl = b.getString("alternativeIconUrl");
        description = b.getString("description");
        averageRating = b.getDouble("averageRating");
        storeUrl = b.getString("storeUrl");
        launchIntentUrl = b.getString("launchIntentUrl");
        numRatings = b.getInt("numRatings");
        markNewInfo = b.getParcelable("markNewInfo");
    }

    public String getAppId() {
        return appId;
    }

    public String getAlternativeName() {
        return alternativeName;
    }

    public String getAlternativeIconUrl() {
        return alternativeIconUrl;
    }

    public Intent buildOpenIntent(Context context) {
        // A null or empty storeUrl goes straight to the store details page for appId.
        if (TextUtils.isEmpty(storeUrl)) {
            return buildStoreIntent(context);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri.Builder builder = Uri.parse(storeUrl).buildUpon();
            intent.setData(builder.build());
            // NEW_TASK lets the intent be started from a non-Activity context, such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (ActivityNotFoundException e) {
            // no app that can open this url
            return buildStoreIntent(context);
        }
    }

    public final Intent buildStoreIntent(Context c) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details")
                    .buildUpon()
                    .appendQueryParameter("id", appId)
                    .build());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = "https://play.google.com/store/apps/details";
                intent.setData(Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("id", appId)
                        .build());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } catch (ActivityNotFoundException e1) {
                // This path shows a toast and returns null, so callers must check for null before
                // starting the intent.
                Toast.makeText(c, R.string.discover_error_app_not_installed, Toast.LENGTH_SHORT).show();
                return null;
            }
        }
    }

    /**
     * Build launch Intent to launch the app.
     *
     * @param c the context
     * @return the Intent
     */
    public Intent buildLaunchIntent(Context c) {
        try {
            // A null or empty launchInfo, or one that fails to parse, falls through to the package
            // launcher intent below.
            if (!TextUtils.isEmpty(launchIntentUrl)) {
                Intent intent = Intent.parseUri(launchIntentUrl, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        } catch (URISyntaxException ignored) {
            ignored.getMessage();
        }

        // PackageManager returns null when the package is not installed or has no launcher
        // activity, so this method may return null.
        return c.getPackageManager().getLaunchIntentForPackage(appId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A debug string with most fields; storeUrl is left out.
        StringBuilder sb = new StringBuilder("DiscoverApp");
        sb.append(":[");
        sb.append("appID=").append(appId).append(",");
        sb.append("name=").append(name).append(",");
        sb.append("alternativeName=").append(alternativeName).append(",");
        sb.append("description=").append(description).append(",");
        sb.append("iconUrl=").append(iconUrl).append(",");
        sb.append("alternativeIconUrl=").append(alternativeIconUrl).append(",");
        sb.append("averageRating=").append(averageRating).append(",");
        sb.append("launchInfo=").append(launchIntentUrl).append(",");
        sb.append("numRatings=").append(numRatings);
        sb.append("markNewInfo=").append(markNewInfo);
        sb.append("];");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields go into one Bundle, so the reader matches fields by key rather than by write
        // order.
        Bundle b = new Bundle();
        b.putString("appId", appId);
        b.putString("name", name);
        b.putString("alternativeName", alternativeName);
        b.putString("iconUrl", iconUrl);
        b.putString("alternativeIconUrl", alternativeIconUrl);
        b.putString("description", description);
        b.putDouble("averageRating", averageRating);
        b.putString("storeUrl", storeUrl);
        b.putString("launchIntentUrl", launchIntentUrl);
        b.putInt("numRatings", numRatings);
        // The nested MarkNewInfo is stored as a Parcelable and may be null.
        b.putParcelable("markNewInfo", markNewInfo);
        dest.writeBundle(b);
    }

    /**
     * @return if this application is marked new
     */
    public boolean isMarkedNew() {
        // False when there is no MarkNewInfo, or when the current time is outside its start and
        // end window.
        return markNewInfo != null && markNewInfo.isActive();
    }
}
