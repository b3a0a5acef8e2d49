/*
 * Parcelable value for one payment card of a member, exposed only through abstract getters and
 * marked deprecated.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import org.threeten.bp.ZonedDateTime;

/** The abstract value type that AutoParcelGson_UserCard implements (member information API). */
@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class UserCard implements Parcelable {
    public UserCard() {
    }

    public abstract String getBillingAddressId();

    public abstract String getBrandCode();

    public abstract String getCardHolderName();

    public abstract String getCardToken();

    public abstract String getCountryCode();

    /**
     * Boxed Integer, so expiration month and year may be null, unlike the primitive getPrimary.
     */
    public abstract Integer getExpirationMonth();

    public abstract Integer getExpirationYear();

    public abstract String getMaskedCardNumber();

    /**
     * Registration and update times are zoned date-times, like the address's.
     */
    public abstract ZonedDateTime getRegisteredDateTime();

    public abstract CardStatusType getStatus();

    public abstract ZonedDateTime getUpdatedDateTime();

    public abstract boolean getPrimary();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
