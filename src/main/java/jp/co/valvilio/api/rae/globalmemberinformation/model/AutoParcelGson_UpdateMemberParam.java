/*
 * Immutable set of member fields for an update, passed between Android components through a
 * Parcel. Unlike the create model above, no field is required. The private constructor, reached
 * through CREATOR, stores whatever the parcel holds, including null, and equals, hashCode and
 * toString handle null for every field. The seven values are written and read in one fixed order
 * that both sides must keep.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

public final class AutoParcelGson_UpdateMemberParam
        extends UpdateMemberParam {

    public static final Parcelable.Creator<AutoParcelGson_UpdateMemberParam> CREATOR
            = new Parcelable.Creator<AutoParcelGson_UpdateMemberParam>() {
        @Override
        public AutoParcelGson_UpdateMemberParam createFromParcel(Parcel in) {
            return new AutoParcelGson_UpdateMemberParam(in);
        }

        @Override
        public AutoParcelGson_UpdateMemberParam[] newArray(int size) {
            return new AutoParcelGson_UpdateMemberParam[size];
        }
    };

    /**
     * Class loader handed to readValue so the nested UserProfile can be resolved.
     */
    public static final ClassLoader CL = AutoParcelGson_UpdateMemberParam.class.getClassLoader();
    public final String username;
    public final String password;
    public final String ipAddress;
    public final String registrationRoute;
    public final String securityParameters;
    public final String clientMemberId;
    public final UserProfile profile;

    /**
     * Reads seven values in writeToParcel order and assigns them unchanged, so a parcel holding
     * nulls yields an object with null fields rather than an exception. Adding, removing or
     * reordering a read shifts every later value, and the typed cast of profile can then throw
     * ClassCastException.
     */
    private AutoParcelGson_UpdateMemberParam(Parcel in) {
        super();
        String username = (String) in.readValue(CL);
        String password = (String) in.readValue(CL);
        String ipAddress = (String) in.readValue(CL);
        String registrationRoute = (String) in.readValue(CL);
        String securityParameters = (String) in.readValue(CL);
        String clientMemberId = (String) in.readValue(CL);
        UserProfile profile = (UserProfile) in.readValue(CL);
        this.username = username;
        this.password = password;
        this.ipAddress = ipAddress;
        this.registrationRoute = registrationRoute;
        this.securityParameters = securityParameters;
        this.clientMemberId = clientMemberId;
        this.profile = profile;
    }

    @Override
    public String getSecurityParameters() {
        return securityParameters;
    }

    @Override
    public String getIpAddress() {
        return ipAddress;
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
     * Accepts any UpdateMemberParam through its getters. Each field matches when both sides are
     * null or when equals holds, so two instances read from all-null parcels compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UpdateMemberParam) {
            UpdateMemberParam that = (UpdateMemberParam) o;
            return (this.username == null ? that.getUsername() == null : this.username.equals(that.getUsername()))
                    && (this.password == null ? that.getPassword() == null : this.password.equals(that.getPassword()))
                    && (this.ipAddress == null ? that.getIpAddress() == null : this.ipAddress.equals(that.getIpAddress()))
                    && (this.registrationRoute == null ? that.getRegistrationRoute() == null : this.registrationRoute.equals(that.getRegistrationRoute()))
                    && (this.securityParameters == null ? that.getSecurityParameters() == null : this.securityParameters.equals(that.getSecurityParameters()))
                    && (this.clientMemberId == null ? that.getClientMemberId() == null : this.clientMemberId.equals(that.getClientMemberId()))
                    && (this.profile == null ? that.getProfile() == null : this.profile.equals(that.getProfile()));
        }
        return false;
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
     * Starts at 1 and, for each of the seven fields, multiplies by 1000003 and then XORs in the
     * field's hash, using 0 for null. An instance with every field null still gets a nonzero
     * value, because the multiplications run regardless. The result is 1000003 to the seventh
     * power, wrapped to int, and it stays odd because every factor is odd.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (username == null) ? 0 : this.username.hashCode();
        h *= 1000003;
        h ^= (password == null) ? 0 : this.password.hashCode();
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
        return h;
    }

    /**
     * Prints clientMemberId before securityParameters, an order that differs from the parcel
     * layout; null fields print as "null".
     */
    @Override
    public String toString() {
        return "UpdateMemberParam"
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
                + "}";
    }

    /**
     * The order written here is the layout the constructor reads back.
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder extends UpdateMemberParam.Builder {

        public Builder() {
            // the flag set is created but not kept
            new BitSet();
        }
    }
}
