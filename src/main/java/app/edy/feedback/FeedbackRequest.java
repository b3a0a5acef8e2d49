/*
 * Authenticated feedback request whose getters expose the device model, OS release, app version,
 * edyType, rating, category and feedback text under JSONHint names, so a JSONIC encoder writes
 * them with those keys. The target URL comes from a string resource.
 */
package app.edy.feedback;

import android.content.Context;
import android.os.Build;

import app.edy.api.OAuthRequest;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * Keeps the members from being removed or renamed by the shrinker, since the JSON encoder finds
 * the getters by reflection.
 */
@KeepClassMembers
public final class FeedbackRequest extends OAuthRequest {
    /**
     * Filled from Build.MODEL when the object is constructed, before the constructor body runs.
     */
    private final String deviceName = Build.MODEL;
    private final String appVer;
    private final String androidOsVer;
    private final String edyType;
    private final String appRating;
    private final String category;
    private final String feedback;

    public FeedbackRequest(Context context, String accessToken, String appVer, String edyType, String appRating, String category, String feedback) {
        super(context, accessToken);
        this.appVer = appVer;
        // Read from the platform at construction, not passed in by the caller.
        this.androidOsVer = Build.VERSION.RELEASE;
        this.edyType = edyType;
        this.appRating = appRating;
        this.category = category;
        this.feedback = feedback;
        setUrl(context.getString(2131756385));
    }

    /**
     * JSON key names come from these hints, not from the getter names, so renaming a hint changes
     * the wire format.
     */
    @JSONHint(name = "android_os_ver")
    public String getAndroidOsVer() {
        return this.androidOsVer;
    }

    @JSONHint(name = "apprating")
    public String getAppRating() {
        return this.appRating;
    }

    @JSONHint(name = "app_ver")
    public String getAppVer() {
        return this.appVer;
    }

    @JSONHint(name = "category")
    public String getCategory() {
        return this.category;
    }

    @JSONHint(name = "device_name")
    public String getDeviceName() {
        return this.deviceName;
    }

    @JSONHint(name = "typeofedy")
    public String getEdyType() {
        return this.edyType;
    }

    @JSONHint(name = "feedback")
    public String getFeedback() {
        return this.feedback;
    }
}
