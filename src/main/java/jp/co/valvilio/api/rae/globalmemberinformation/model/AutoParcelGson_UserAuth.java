/*
 * Wraps a single username string as an immutable value. Gson fills it from the username key, and
 * Android Parcels carry it through CREATOR, the private constructor and writeToParcel; getValue
 * returns it.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.Objects;

public final class AutoParcelGson_UserAuth extends UserAuth {
    public static final Parcelable.Creator<AutoParcelGson_UserAuth> CREATOR = new Parcelable.Creator<AutoParcelGson_UserAuth>() {
        @Override
        public AutoParcelGson_UserAuth createFromParcel(Parcel in) {
            return new AutoParcelGson_UserAuth(in);
        }

        @Override
        public AutoParcelGson_UserAuth[] newArray(int size) {
            return new AutoParcelGson_UserAuth[size];
        }
    };
    public static final ClassLoader CL = AutoParcelGson_UserAuth.class.getClassLoader();

    @SerializedName("username")
    public final String username;

    /**
     * Rejects a null username with a NullPointerException whose message is Null username. Every
     * instance built from a Parcel therefore has a non-null value, which equals and hashCode rely
     * on when they call methods on it.
     */
    private AutoParcelGson_UserAuth(final Parcel in) {
        String value = (String) in.readValue(CL);
        Objects.requireNonNull(value, "Null username");
        username = value;
    }

    @Override
    public String getValue() {
        return username;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UserAuth) {
            UserAuth that = (UserAuth) o;
            return username.equals(that.getValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: username a has String hash 97, so h becomes 1 * 1000003 = 1000003, then 1000003
        // XOR 97 = 999970.
        int h = 1;
        h *= 1000003;
        h ^= username.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "UserAuth{"
                + "username=" + username
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(username);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder extends UserAuth.Builder {
        public Builder() {
            BitSet mutableBitSet = new BitSet();
        }
    }
}
