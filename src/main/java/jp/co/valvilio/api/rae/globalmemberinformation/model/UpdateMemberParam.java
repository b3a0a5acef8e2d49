/*
 * Parcelable request value for updating a member, exposed only through abstract getters and marked
 * deprecated.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

/** The abstract value type that AutoParcelGson_UpdateMemberParam implements (member information API). */
@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class UpdateMemberParam implements Parcelable {
    public UpdateMemberParam() {
    }

    /**
     * Its getters are the same names and types as CreateMemberParam's, minus address, card and
     * custom parameters.
     */
    public abstract String getSecurityParameters();

    public abstract String getIpAddress();

    public abstract String getPassword();

    public abstract UserProfile getProfile();

    public abstract String getRegistrationRoute();

    public abstract String getClientMemberId();

    public abstract String getUsername();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
