/*
 * Immutable value object for creating a member, which Android can pass between components through
 * a Parcel. writeToParcel writes the ten fields in a fixed order, and the private constructor,
 * reached only through CREATOR, reads them back in that same order, so the two lists must change
 * together. Username and password are required and checked on read. Every other field may be null,
 * and equals, hashCode and toString handle null for each of them.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;
import java.util.List;

public final class AutoParcelGson_CreateMemberParam
        extends CreateMemberParam {

    /**
     * Android finds a Parcelable's factory through its public static CREATOR field.
     * createFromParcel rebuilds an instance from written data, and newArray sizes arrays of this
     * type.
     */
    public static final Parcelable.Creator<AutoParcelGson_CreateMemberParam> CREATOR
            = new Parcelable.Creator<AutoParcelGson_CreateMemberParam>() {
        @Override
        public AutoParcelGson_CreateMemberParam createFromParcel(Parcel in) {
            return new AutoParcelGson_CreateMemberParam(in);
        }

        @Override
        public AutoParcelGson_CreateMemberParam[] newArray(int size) {
            return new AutoParcelGson_CreateMemberParam[size];
        }
    };

    /**
     * Loader handed to each readValue call so it can resolve the classes of nested values such as
     * the profile, address and card objects.
     */
    public static final ClassLoader CL = AutoParcelGson_CreateMemberParam.class.getClassLoader();
    public final String username;
    public final String password;
    public final String ipAddress;
    public final String registrationRoute;
    public final String securityParameters;
    public final String clientMemberId;
    public final UserProfile profile;
    public final UserAddress address;
    public final UserCard card;
    public final List<String> customParameters;

    /**
     * Reads every value into a local first and assigns afterwards, so a missing username or
     * password throws NullPointerException before any field is set. Reads follow the writeToParcel
     * order exactly. Swapping two reads would put, say, the password into the username field, or
     * make the cast fail for the typed values.
     */
    private AutoParcelGson_CreateMemberParam(Parcel in) {
        super();
        String username = (String) in.readValue(CL);
        String password = (String) in.readValue(CL);
        String ipAddress = (String) in.readValue(CL);
        String registrationRoute = (String) in.readValue(CL);
        String securityParameters = (String) in.readValue(CL);
        String clientMemberId = (String) in.readValue(CL);
        UserProfile profile = (UserProfile) in.readValue(CL);
        UserAddress address = (UserAddress) in.readValue(CL);
        UserCard card = (UserCard) in.readValue(CL);
        // Unchecked cast: readValue returns whatever list was written, and its elements are not
        // checked to be strings here.
        List<String> customParameters = (List<String>) in.readValue(CL);
        if (username == null) {
            throw new NullPointerException("Null username");
        }
        this.username = username;
        if (password == null) {
            throw new NullPointerException("Null password");
        }
        this.password = password;
        this.ipAddress = ipAddress;
        this.registrationRoute = registrationRoute;
        this.securityParameters = securityParameters;
        this.clientMemberId = clientMemberId;
        this.profile = profile;
        this.address = address;
        this.card = card;
        this.customParameters = customParameters;
    }

    @Override
    public UserAddress getAddress() {
        return address;
    }

    @Override
    public UserCard getCard() {
        return card;
    }

    @Override
    public String getSecurityParameters() {
        return securityParameters;
    }

    @Override
    public List<String> getCustomParameters() {
        return customParameters;
    }

    @Override
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Accepts any CreateMemberParam, not just this class, and compares through its getters.
     * Username and password are compared directly because the constructor guarantees they are
     * non-null. The other fields count two nulls as equal, and the list must hold equal elements
     * in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CreateMemberParam) {
            CreateMemberParam that = (CreateMemberParam) o;
            return this.username.equals(that.getUsername())
                    && this.password.equals(that.getPassword())
                    && (this.ipAddress == null ? that.getIpAddress() == null : this.ipAddress.equals(that.getIpAddress()))
                    && (this.registrationRoute == null ? that.getRegistrationRoute() == null : this.registrationRoute.equals(that.getRegistrationRoute()))
                    && (this.securityParameters == null ? that.getSecurityParameters() == null : this.securityParameters.equals(that.getSecurityParameters()))
                    && (this.clientMemberId == null ? that.getClientMemberId() == null : this.clientMemberId.equals(that.getClientMemberId()))
                    && (this.profile == null ? that.getProfile() == null : this.profile.equals(that.getProfile()))
                    && (this.address == null ? that.getAddress() == null : this.address.equals(that.getAddress()))
                    && (this.card == null ? that.getCard() == null : this.card.equals(that.getCard()))
                    && (this.customParameters == null ? that.getCustomParameters() == null : this.customParameters.equals(that.getCustomParameters()));
        }
        return false;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public UserProfile getProfile() {
        return profile;
    }

    @Override
    public String getRegistrationRoute() {
        return registrationRoute;
    }

    /**
     * Folds each field into h by multiplying by 1000003 and then XORing in the field's hash, with
     * null counting as 0; int overflow simply wraps. Starting at 1, the first step gives 1000003,
     * which is then XORed with username.hashCode(). It hashes the same fields that equals
     * compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.username.hashCode();
        h *= 1000003;
        h ^= this.password.hashCode();
        h *= 1000003;
        h ^= (ipAddress == null) ? 0 : this.ipAddress.hashCode();
        h *= 1000003;
        h ^= (registrationRoute == null) ? 0 : this.registrationRoute.hashCode();
        h *= 1000003;
        h ^= (securityParameters == null) ? 0 : this.securityParameters.hashCode();
        h *= 1000003;
        h ^= (clientMemberId == null) ? 0 : this.clientMemberId.hashCode();
        h *= 1000003;
        h ^= (profile == null) ? 0 : this.profile.hashCode();
        h *= 1000003;
        h ^= (address == null) ? 0 : this.address.hashCode();
        h *= 1000003;
        h ^= (card == null) ? 0 : this.card.hashCode();
        h *= 1000003;
        h ^= (customParameters == null) ? 0 : this.customParameters.hashCode();
        return h;
    }

    @Override
    public String getClientMemberId() {
        return clientMemberId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * Lists clientMemberId before securityParameters, which differs from the order used in the
     * parcel; null fields print as "null".
     */
    @Override
    public String toString() {
        return "CreateMemberParam"
                + "{"
                + "username=" + username
                + ", "
                + "password=" + password
                + ", "
                + "ipAddress=" + ipAddress
                + ", "
                + "registrationRoute=" + registrationRoute
                + ", "
                + "clientMemberId=" + clientMemberId
                + ", "
                + "securityParameters=" + securityParameters
                + ", "
                + "profile=" + profile
                + ", "
                + "address=" + address
                + ", "
                + "card=" + card
                + ", "
                + "customParameters=" + customParameters
                + "}";
    }

    /**
     * Each writeValue tags its value with a type marker so readValue can rebuild it, and flags is
     * not used. The order here defines the layout the constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(username);
        dest.writeValue(password);
        dest.writeValue(ipAddress);
        dest.writeValue(registrationRoute);
        dest.writeValue(securityParameters);
        dest.writeValue(clientMemberId);
        dest.writeValue(profile);
        dest.writeValue(address);
        dest.writeValue(card);
        dest.writeValue(customParameters);
    }

    /**
     * Zero means the written contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder extends CreateMemberParam.Builder {

        public Builder() {
            // the flag set is created but not kept
            new BitSet();
        }
    }
}
