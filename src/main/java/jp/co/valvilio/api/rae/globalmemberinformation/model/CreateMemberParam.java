/*
 * Parcelable request value for creating a member, exposed only through abstract getters and marked
 * deprecated; it nests the address and card value types from the same package.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import java.util.List;

/** The abstract value type that AutoParcelGson_CreateMemberParam implements (member information API). */
@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class CreateMemberParam implements Parcelable {
    public CreateMemberParam() {
    }

    /**
     * Address and card are themselves abstract Parcelable values.
     */
    public abstract UserAddress getAddress();

    public abstract UserCard getCard();

    public abstract String getSecurityParameters();

    public abstract List<String> getCustomParameters();

    public abstract String getIpAddress();

    public abstract String getPassword();

    public abstract UserProfile getProfile();

    public abstract String getRegistrationRoute();

    public abstract String getClientMemberId();

    public abstract String getUsername();

    /**
     * Empty here: it declares no setters and no build method.
     */
    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
