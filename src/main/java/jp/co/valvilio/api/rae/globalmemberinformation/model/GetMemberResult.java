/*
 * Abstract Parcelable container that exposes a UserProfile, a UserAuth, and lists of UserCard and
 * UserAddress through abstract getters. Concrete subclasses must store the values and implement
 * the Parcelable methods.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import java.util.List;

@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class GetMemberResult implements Parcelable {
    public GetMemberResult() {
    }

    public abstract UserProfile getProfile();

    public abstract UserAuth getAuth();

    public abstract List<UserCard> getCards();

    public abstract List<UserAddress> getAddresses();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
