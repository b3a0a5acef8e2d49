/*
 * Immutable result of a member lookup, holding auth, profile, an address list and a card list.
 * Gson fills it from the JSON keys named by @SerializedName, and Android passes it through a
 * Parcel. The private constructor, reached through CREATOR, reads the four values in the order
 * writeToParcel writes them and rejects any null. That is why the getters, equals and hashCode use
 * the fields without null checks.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;

public final class AutoParcelGson_GetMemberResult
        extends GetMemberResult {

    public static final Parcelable.Creator<AutoParcelGson_GetMemberResult> CREATOR
            = new Parcelable.Creator<AutoParcelGson_GetMemberResult>() {
        @Override
        public AutoParcelGson_GetMemberResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetMemberResult(in);
        }

        @Override
        public AutoParcelGson_GetMemberResult[] newArray(int size) {
            return new AutoParcelGson_GetMemberResult[size];
        }
    };

    /**
     * Class loader passed to readValue so nested user objects and list elements can be resolved.
     */
    public static final ClassLoader CL = AutoParcelGson_GetMemberResult.class.getClassLoader();
    @SerializedName("auth")
    public final UserAuth auth;
    @SerializedName("profile")
    public final UserProfile profile;
    @SerializedName("addresses")
    public final List<UserAddress> addresses;
    @SerializedName("cards")
    public final List<UserCard> cards;

    /**
     * Reads all four values before validating any of them. A null in any position throws
     * NullPointerException naming that field, and no object is produced.
     */
    private AutoParcelGson_GetMemberResult(Parcel in) {
        super();
        UserAuth auth = (UserAuth) in.readValue(CL);
        UserProfile profile = (UserProfile) in.readValue(CL);
        // Unchecked casts: the list elements are not verified to be UserAddress or UserCard here.
        List<UserAddress> addresses = (List<UserAddress>) in.readValue(CL);
        List<UserCard> cards = (List<UserCard>) in.readValue(CL);
        if (auth == null) {
            throw new NullPointerException("Null auth");
        }
        this.auth = auth;
        if (profile == null) {
            throw new NullPointerException("Null profile");
        }
        this.profile = profile;
        if (addresses == null) {
            throw new NullPointerException("Null addresses");
        }
        this.addresses = addresses;
        if (cards == null) {
            throw new NullPointerException("Null cards");
        }
        this.cards = cards;
    }

    @Override
    public List<UserAddress> getAddresses() {
        return addresses;
    }

    @Override
    public UserAuth getAuth() {
        return auth;
    }

    @Override
    public List<UserCard> getCards() {
        return cards;
    }

    @Override
    public UserProfile getProfile() {
        return profile;
    }

    /**
     * Matches any GetMemberResult through its getters. The lists must hold equal elements in the
     * same order to compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetMemberResult) {
            GetMemberResult that = (GetMemberResult) o;
            return this.auth.equals(that.getAuth())
                    && this.profile.equals(that.getProfile())
                    && this.addresses.equals(that.getAddresses())
                    && this.cards.equals(that.getCards());
        }
        return false;
    }

    /**
     * Uses the same multiply-by-1000003-then-XOR fold as the other models, over the fields that
     * equals compares, with no null guards. Order matters: folding profile before auth would give
     * a different value.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.auth.hashCode();
        h *= 1000003;
        h ^= this.profile.hashCode();
        h *= 1000003;
        h ^= this.addresses.hashCode();
        h *= 1000003;
        h ^= this.cards.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "GetMemberResult"
                + "{"
                + "auth=" + auth
                + ", "
                + "profile=" + profile
                + ", "
                + "addresses=" + addresses
                + ", "
                + "cards=" + cards
                + "}";
    }

    /**
     * The write order auth, profile, addresses, cards is the read order the constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(auth);
        dest.writeValue(profile);
        dest.writeValue(addresses);
        dest.writeValue(cards);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder extends GetMemberResult.Builder {

        public Builder() {
            // the flag set is created but not kept
            new BitSet();
        }
    }
}
