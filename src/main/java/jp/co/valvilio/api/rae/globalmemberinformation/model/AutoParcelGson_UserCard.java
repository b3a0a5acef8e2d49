/*
 * Holds one saved payment card as an immutable value that Gson maps from JSON and Android Parcels
 * move between components. The private Parcel constructor and writeToParcel must handle the twelve
 * fields in the same order, because each readValue consumes the next written value. The getters
 * overriding UserCard return the fields, and equals, hashCode and toString use all twelve, so
 * equal contents compare and hash alike. The timestamp JSON keys here are spelled updatedDateTime
 * and registeredDateTime with a capital T, unlike updatedDatetime and registeredDatetime in
 * UserAddress.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.ZonedDateTime;

public final class AutoParcelGson_UserCard extends UserCard {

    public static final Parcelable.Creator<AutoParcelGson_UserCard> CREATOR = new Parcelable.Creator<AutoParcelGson_UserCard>() {

        @Override
        public AutoParcelGson_UserCard createFromParcel(Parcel in) {
            return new AutoParcelGson_UserCard(in);
        }

        @Override
        public AutoParcelGson_UserCard[] newArray(int size) {
            return new AutoParcelGson_UserCard[size];
        }
    };
    public static final ClassLoader CL = AutoParcelGson_UserCard.class.getClassLoader();

    @SerializedName("cardToken")
    public final String cardToken;
    @SerializedName("countryCd")
    public final String countryCode;
    @SerializedName("brandCd")
    public final String brandCode;
    @SerializedName("cardHolderName")
    public final String cardHolderName;
    /**
     * Expiry year and month are boxed Integers, so either may be null. equals and hashCode check
     * them for null, and writeValue and readValue carry null through the Parcel.
     */
    @SerializedName("expirationYear")
    public final Integer expirationYear;
    @SerializedName("expirationMonth")
    public final Integer expirationMonth;
    @SerializedName("maskedCardNumber")
    public final String maskedCardNumber;
    @SerializedName("status")
    public final CardStatusType status;
    /**
     * The JSON key is isPrimary, while the field is primaryCard and the getter is getPrimary. This
     * primitive cannot be null.
     */
    @SerializedName("isPrimary")
    public final boolean primaryCard;
    @SerializedName("billingAddressId")
    public final String billingAddressId;
    /**
     * Both timestamps are read and written through DateJsonAdapters.ZonedDateTimeAdapter rather
     * than Gson's default field handling.
     */
    @SerializedName("updatedDateTime")
    @JsonAdapter(DateJsonAdapters.ZonedDateTimeAdapter.class)
    public final ZonedDateTime updatedDatetime;
    @SerializedName("registeredDateTime")
    @JsonAdapter(DateJsonAdapters.ZonedDateTimeAdapter.class)
    public final ZonedDateTime registeredDatetime;

    /**
     * Must mirror writeToParcel field for field. status comes back through readValue and is cast
     * to CardStatusType, so it must stay a type that writeValue can store and readValue can
     * restore.
     */
    private AutoParcelGson_UserCard(final Parcel in) {
        cardToken = (String) in.readValue(CL);
        countryCode = (String) in.readValue(CL);
        brandCode = (String) in.readValue(CL);
        cardHolderName = (String) in.readValue(CL);
        expirationYear = (Integer) in.readValue(CL);
        expirationMonth = (Integer) in.readValue(CL);
        maskedCardNumber = (String) in.readValue(CL);
        status = (CardStatusType) in.readValue(CL);
        // The (Boolean) cast unboxes into the primitive. writeToParcel always writes a non-null
        // Boolean here, so a Parcel from this class never unboxes a null.
        primaryCard = (Boolean) in.readValue(CL);
        billingAddressId = (String) in.readValue(CL);
        updatedDatetime = (ZonedDateTime) in.readValue(CL);
        registeredDatetime = (ZonedDateTime) in.readValue(CL);
    }

    @Override
    public String getBillingAddressId() {
        return billingAddressId;
    }

    @Override
    public String getBrandCode() {
        return brandCode;
    }

    @Override
    public String getCardHolderName() {
        return cardHolderName;
    }

    @Override
    public String getCardToken() {
        return cardToken;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    @Override
    public Integer getExpirationYear() {
        return expirationYear;
    }

    @Override
    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    @Override
    public ZonedDateTime getRegisteredDateTime() {
        return registeredDatetime;
    }

    @Override
    public CardStatusType getStatus() {
        return status;
    }

    @Override
    public ZonedDateTime getUpdatedDateTime() {
        return updatedDatetime;
    }

    @Override
    public boolean getPrimary() {
        return primaryCard;
    }

    /**
     * Accepts any UserCard and compares through its getters. Every reference field, including the
     * two Integers and status, is compared null-safely, and primaryCard is compared with ==. For
     * example, an expirationMonth of 3 equals another card's 3 even when the two Integer objects
     * are different instances.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UserCard) {
            UserCard that = (UserCard) o;
            return (cardToken == null ? that.getCardToken() == null : cardToken.equals(that.getCardToken()))
                    && (countryCode == null ? that.getCountryCode() == null : countryCode.equals(that.getCountryCode()))
                    && (brandCode == null ? that.getBrandCode() == null : brandCode.equals(that.getBrandCode()))
                    && (cardHolderName == null ? that.getCardHolderName() == null : cardHolderName.equals(that.getCardHolderName()))
                    && (expirationYear == null ? that.getExpirationYear() == null : expirationYear.equals(that.getExpirationYear()))
                    && (expirationMonth == null ? that.getExpirationMonth() == null : expirationMonth.equals(that.getExpirationMonth()))
                    && (maskedCardNumber == null ? that.getMaskedCardNumber() == null : maskedCardNumber.equals(that.getMaskedCardNumber()))
                    && (status == null ? that.getStatus() == null : status.equals(that.getStatus()))
                    && primaryCard == that.getPrimary()
                    && (billingAddressId == null ? that.getBillingAddressId() == null : billingAddressId.equals(that.getBillingAddressId()))
                    && (updatedDatetime == null ? that.getUpdatedDateTime() == null : updatedDatetime.equals(that.getUpdatedDateTime()))
                    && (registeredDatetime == null ? that.getRegisteredDateTime() == null : registeredDatetime.equals(that.getRegisteredDateTime()));
        }
        return false;
    }

    /**
     * Same scheme as UserAddress: start at 1, then for each field multiply by 1000003 and XOR the
     * field's hash. A null field adds 0, and primaryCard adds 1231 or 1237, so changing the field
     * order changes the result.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (cardToken == null) ? 0 : cardToken.hashCode();
        h *= 1000003;
        h ^= (countryCode == null) ? 0 : countryCode.hashCode();
        h *= 1000003;
        h ^= (brandCode == null) ? 0 : brandCode.hashCode();
        h *= 1000003;
        h ^= (cardHolderName == null) ? 0 : cardHolderName.hashCode();
        h *= 1000003;
        h ^= (expirationYear == null) ? 0 : expirationYear.hashCode();
        h *= 1000003;
        h ^= (expirationMonth == null) ? 0 : expirationMonth.hashCode();
        h *= 1000003;
        h ^= (maskedCardNumber == null) ? 0 : maskedCardNumber.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : status.hashCode();
        h *= 1000003;
        h ^= primaryCard ? 1231 : 1237;
        h *= 1000003;
        h ^= (billingAddressId == null) ? 0 : billingAddressId.hashCode();
        h *= 1000003;
        h ^= (updatedDatetime == null) ? 0 : updatedDatetime.hashCode();
        h *= 1000003;
        h ^= (registeredDatetime == null) ? 0 : registeredDatetime.hashCode();
        return h;
    }

    /**
     * Prints the flag under the field name primaryCard rather than the JSON key isPrimary, and
     * prints null values as null.
     */
    @Override
    public String toString() {
        return "UserCard{"
                + "cardToken=" + cardToken + ", "
                + "countryCode=" + countryCode + ", "
                + "brandCode=" + brandCode + ", "
                + "cardHolderName=" + cardHolderName + ", "
                + "expirationYear=" + expirationYear + ", "
                + "expirationMonth=" + expirationMonth + ", "
                + "maskedCardNumber=" + maskedCardNumber + ", "
                + "status=" + status + ", "
                + "primaryCard=" + primaryCard + ", "
                + "billingAddressId=" + billingAddressId + ", "
                + "updatedDateTime=" + updatedDatetime + ", "
                + "registeredDateTime=" + registeredDatetime
                + "}";
    }

    /**
     * Writes the twelve values in declaration order with writeValue, which tags each with its type
     * so nulls survive. primaryCard is boxed so the reader can cast it to Boolean, and flags is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cardToken);
        dest.writeValue(countryCode);
        dest.writeValue(brandCode);
        dest.writeValue(cardHolderName);
        dest.writeValue(expirationYear);
        dest.writeValue(expirationMonth);
        dest.writeValue(maskedCardNumber);
        dest.writeValue(status);
        dest.writeValue(Boolean.valueOf(primaryCard));
        dest.writeValue(billingAddressId);
        dest.writeValue(updatedDatetime);
        dest.writeValue(registeredDatetime);
    }

    /**
     * Zero means none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds only a no-argument constructor to UserCard.Builder; it declares no setters or build
     * method.
     */
    public static final class Builder extends UserCard.Builder {
        public Builder() {
            BitSet mutableBitSet = new BitSet();
        }
    }
}
