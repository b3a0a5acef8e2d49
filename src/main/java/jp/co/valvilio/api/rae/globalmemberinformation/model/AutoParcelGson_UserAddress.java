/*
 * Holds one member address as an immutable value that can move in two ways. Gson maps JSON keys
 * onto the public final fields through annotations, and Android Parcels carry the value between
 * components through CREATOR, the private Parcel constructor and writeToParcel. The constructor
 * and writeToParcel must walk the twenty fields in the same order, because a Parcel stores no
 * field names and each readValue consumes the next written value. The getters overriding
 * UserAddress return those fields, and equals, hashCode and toString draw on the same twenty
 * values, so equal contents compare and hash alike.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.ZonedDateTime;

public final class AutoParcelGson_UserAddress extends UserAddress {

    /**
     * Android uses this creator to rebuild instances from a Parcel. createFromParcel hands the
     * Parcel straight to the private constructor, so reading starts at the Parcel's current
     * position, and newArray only allocates an empty array of the requested length.
     */
    public static final Parcelable.Creator<AutoParcelGson_UserAddress> CREATOR = new Parcelable.Creator<AutoParcelGson_UserAddress>() {

        @Override
        public AutoParcelGson_UserAddress createFromParcel(Parcel in) {
            return new AutoParcelGson_UserAddress(in);
        }

        @Override
        public AutoParcelGson_UserAddress[] newArray(int size) {
            return new AutoParcelGson_UserAddress[size];
        }
    };
    /**
     * Class loader passed to every readValue call, so any value that needs a class lookup while
     * being read resolves through this class's loader.
     */
    public static final ClassLoader CL = AutoParcelGson_UserAddress.class.getClassLoader();

    @SerializedName("id")
    public final String addressId;
    @SerializedName("countryCd")
    public final String countryCode;
    @SerializedName("lastName")
    public final String lastName;
    @SerializedName("firstName")
    public final String firstName;
    @SerializedName("firstNameKana")
    public final String firstNameKana;
    @SerializedName("lastNameKana")
    public final String lastNameKana;
    @SerializedName("middleName")
    public final String middleName;
    @SerializedName("postalCode")
    public final String postalCode;
    @SerializedName("region")
    public final String region;
    @SerializedName("locality")
    public final String locality;
    @SerializedName("streetAddress1")
    public final String streetAddress1;
    @SerializedName("streetAddress2")
    public final String streetAddress2;
    @SerializedName("phone")
    public final String phone;
    @SerializedName("companyName")
    public final String companyName;
    @SerializedName("companyType")
    public final String companyType;
    /**
     * These two flags are primitive booleans and can never be null, so equals compares them with
     * == and hashCode uses fixed constants instead of a null check.
     */
    @SerializedName("homeAddress")
    public final boolean homeAddress;
    @SerializedName("defaultDeliveryAddress")
    public final boolean defaultDeliveryAddress;
    @SerializedName("userMemo")
    public final String userMemo;
    /**
     * Both timestamps go through DateJsonAdapters.ZonedDateTimeAdapter instead of Gson's default
     * field handling, so their JSON text format is whatever that adapter reads and writes.
     */
    @SerializedName("updatedDatetime")
    @JsonAdapter(DateJsonAdapters.ZonedDateTimeAdapter.class)
    public final ZonedDateTime updatedDatetime;
    @SerializedName("registeredDatetime")
    @JsonAdapter(DateJsonAdapters.ZonedDateTimeAdapter.class)
    public final ZonedDateTime registeredDatetime;

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Adding, removing or
     * swapping a line here without the matching change there shifts every later value, so casts
     * either fail with ClassCastException or put data into the wrong field.
     */
    private AutoParcelGson_UserAddress(final Parcel in) {
        addressId = (String) in.readValue(CL);
        countryCode = (String) in.readValue(CL);
        lastName = (String) in.readValue(CL);
        firstName = (String) in.readValue(CL);
        firstNameKana = (String) in.readValue(CL);
        lastNameKana = (String) in.readValue(CL);
        middleName = (String) in.readValue(CL);
        postalCode = (String) in.readValue(CL);
        region = (String) in.readValue(CL);
        locality = (String) in.readValue(CL);
        streetAddress1 = (String) in.readValue(CL);
        streetAddress2 = (String) in.readValue(CL);
        phone = (String) in.readValue(CL);
        companyName = (String) in.readValue(CL);
        companyType = (String) in.readValue(CL);
        // The (Boolean) cast unboxes into a primitive and assumes a non-null value. writeToParcel
        // always writes Boolean.valueOf of the primitive, so a Parcel produced by this class meets
        // that assumption.
        homeAddress = (Boolean) in.readValue(CL);
        defaultDeliveryAddress = (Boolean) in.readValue(CL);
        userMemo = (String) in.readValue(CL);
        updatedDatetime = (ZonedDateTime) in.readValue(CL);
        registeredDatetime = (ZonedDateTime) in.readValue(CL);
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getCompanyType() {
        return companyType;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getFirstNameKana() {
        return firstNameKana;
    }

    @Override
    public String getAddressId() {
        return addressId;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getLastNameKana() {
        return lastNameKana;
    }

    @Override
    public String getLocality() {
        return locality;
    }

    @Override
    public String getMiddleName() {
        return middleName;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public ZonedDateTime getRegisteredDatetime() {
        return registeredDatetime;
    }

    @Override
    public String getStreetAddress1() {
        return streetAddress1;
    }

    @Override
    public String getStreetAddress2() {
        return streetAddress2;
    }

    @Override
    public ZonedDateTime getUpdatedDatetime() {
        return updatedDatetime;
    }

    @Override
    public String getUserMemo() {
        return userMemo;
    }

    @Override
    public boolean getDefaultDeliveryAddress() {
        return defaultDeliveryAddress;
    }

    @Override
    public boolean getHomeAddress() {
        return homeAddress;
    }

    /**
     * Compares against any UserAddress, not only this class, and reads the other side through its
     * getters. A reference field matches when both sides are null or when equals agrees, and the
     * two booleans must be identical. For example, an address with a null middleName equals
     * another only if that one's getMiddleName() also returns null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UserAddress) {
            UserAddress that = (UserAddress) o;
            return (addressId == null ? that.getAddressId() == null : addressId.equals(that.getAddressId()))
                    && (countryCode == null ? that.getCountryCode() == null : countryCode.equals(that.getCountryCode()))
                    && (lastName == null ? that.getLastName() == null : lastName.equals(that.getLastName()))
                    && (firstName == null ? that.getFirstName() == null : firstName.equals(that.getFirstName()))
                    && (firstNameKana == null ? that.getFirstNameKana() == null : firstNameKana.equals(that.getFirstNameKana()))
                    && (lastNameKana == null ? that.getLastNameKana() == null : lastNameKana.equals(that.getLastNameKana()))
                    && (middleName == null ? that.getMiddleName() == null : middleName.equals(that.getMiddleName()))
                    && (postalCode == null ? that.getPostalCode() == null : postalCode.equals(that.getPostalCode()))
                    && (region == null ? that.getRegion() == null : region.equals(that.getRegion()))
                    && (locality == null ? that.getLocality() == null : locality.equals(that.getLocality()))
                    && (streetAddress1 == null ? that.getStreetAddress1() == null : streetAddress1.equals(that.getStreetAddress1()))
                    && (streetAddress2 == null ? that.getStreetAddress2() == null : streetAddress2.equals(that.getStreetAddress2()))
                    && (phone == null ? that.getPhone() == null : phone.equals(that.getPhone()))
                    && (companyName == null ? that.getCompanyName() == null : companyName.equals(that.getCompanyName()))
                    && (companyType == null ? that.getCompanyType() == null : companyType.equals(that.getCompanyType()))
                    && homeAddress == that.getHomeAddress()
                    && defaultDeliveryAddress == that.getDefaultDeliveryAddress()
                    && (userMemo == null ? that.getUserMemo() == null : userMemo.equals(that.getUserMemo()))
                    && (updatedDatetime == null ? that.getUpdatedDatetime() == null : updatedDatetime.equals(that.getUpdatedDatetime()))
                    && (registeredDatetime == null ? that.getRegisteredDatetime() == null : registeredDatetime.equals(that.getRegisteredDatetime()));
        }
        // Anything that is not a UserAddress, including null, is unequal.
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in
        // the field's hash, using 0 for null. Because of this, field order changes the result.
        // Equal addresses of this class hash alike because equals checks the same fields. After
        // the first step h is 1000003, and addressId's hash is then mixed in.
        int h = 1;
        h *= 1000003;
        h ^= (addressId == null) ? 0 : addressId.hashCode();
        h *= 1000003;
        h ^= (countryCode == null) ? 0 : countryCode.hashCode();
        h *= 1000003;
        h ^= (lastName == null) ? 0 : lastName.hashCode();
        h *= 1000003;
        h ^= (firstName == null) ? 0 : firstName.hashCode();
        h *= 1000003;
        h ^= (firstNameKana == null) ? 0 : firstNameKana.hashCode();
        h *= 1000003;
        h ^= (lastNameKana == null) ? 0 : lastNameKana.hashCode();
        h *= 1000003;
        h ^= (middleName == null) ? 0 : middleName.hashCode();
        h *= 1000003;
        h ^= (postalCode == null) ? 0 : postalCode.hashCode();
        h *= 1000003;
        h ^= (region == null) ? 0 : region.hashCode();
        h *= 1000003;
        h ^= (locality == null) ? 0 : locality.hashCode();
        h *= 1000003;
        h ^= (streetAddress1 == null) ? 0 : streetAddress1.hashCode();
        h *= 1000003;
        h ^= (streetAddress2 == null) ? 0 : streetAddress2.hashCode();
        h *= 1000003;
        h ^= (phone == null) ? 0 : phone.hashCode();
        h *= 1000003;
        h ^= (companyName == null) ? 0 : companyName.hashCode();
        h *= 1000003;
        h ^= (companyType == null) ? 0 : companyType.hashCode();
        h *= 1000003;
        // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode
        // returns.
        h ^= homeAddress ? 1231 : 1237;
        h *= 1000003;
        h ^= defaultDeliveryAddress ? 1231 : 1237;
        h *= 1000003;
        h ^= (userMemo == null) ? 0 : userMemo.hashCode();
        h *= 1000003;
        h ^= (updatedDatetime == null) ? 0 : updatedDatetime.hashCode();
        h *= 1000003;
        h ^= (registeredDatetime == null) ? 0 : registeredDatetime.hashCode();
        return h;
    }

    @Override
    public String toString() {
        // Some labels differ from both the field name and the JSON key. For example, firstNameKana
        // prints as firstNameKatakana, phone as phoneNumber and addressId as id. Null fields print
        // as the word null.
        return "UserAddress{"
                + "id=" + addressId + ", "
                + "countryCode=" + countryCode + ", "
                + "lastName=" + lastName + ", "
                + "firstName=" + firstName + ", "
                + "firstNameKatakana=" + firstNameKana + ", "
                + "lastNameKatakana=" + lastNameKana + ", "
                + "middleName=" + middleName + ", "
                + "postalCode=" + postalCode + ", "
                + "region=" + region + ", "
                + "locality=" + locality + ", "
                + "streetAddress1=" + streetAddress1 + ", "
                + "streetAddress2=" + streetAddress2 + ", "
                + "phoneNumber=" + phone + ", "
                + "companyName=" + companyName + ", "
                + "companyType=" + companyType + ", "
                + "homeAddress=" + homeAddress + ", "
                + "defaultDeliveryAddress=" + defaultDeliveryAddress + ", "
                + "userMemo=" + userMemo + ", "
                + "updatedDateTime=" + updatedDatetime + ", "
                + "registeredDateTime=" + registeredDatetime
                + "}";
    }

    /**
     * Writes each field with writeValue, which puts a type marker ahead of each value so that
     * nulls and the mixed types read back correctly. This order is the contract the Parcel
     * constructor depends on. flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(addressId);
        dest.writeValue(countryCode);
        dest.writeValue(lastName);
        dest.writeValue(firstName);
        dest.writeValue(firstNameKana);
        dest.writeValue(lastNameKana);
        dest.writeValue(middleName);
        dest.writeValue(postalCode);
        dest.writeValue(region);
        dest.writeValue(locality);
        dest.writeValue(streetAddress1);
        dest.writeValue(streetAddress2);
        dest.writeValue(phone);
        dest.writeValue(companyName);
        dest.writeValue(companyType);
        // The primitives are boxed explicitly so writeValue stores them as Boolean objects, which
        // the constructor casts back with (Boolean).
        dest.writeValue(Boolean.valueOf(homeAddress));
        dest.writeValue(Boolean.valueOf(defaultDeliveryAddress));
        dest.writeValue(userMemo);
        dest.writeValue(updatedDatetime);
        dest.writeValue(registeredDatetime);
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only content kind this mask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Extends UserAddress.Builder with only a no-argument constructor; it declares no setters or
     * build method of its own.
     */
    public static final class Builder extends UserAddress.Builder {
        public Builder() {
            BitSet mutableBitSet = new BitSet();
        }

    }

}
