/*
 * Parcelable value for one stored address of a member, exposed only through abstract getters and
 * marked deprecated; it carries the recipient's name, the postal fields, a phone, a memo and two
 * flags.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import org.threeten.bp.ZonedDateTime;

/** The abstract value type that AutoParcelGson_UserAddress implements (member information API). */
@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class UserAddress implements Parcelable {
    public UserAddress() {
    }

    public abstract String getCompanyName();

    public abstract String getCompanyType();

    public abstract String getCountryCode();

    /**
     * Name parts follow the same layout as GetNameResult, with kana beside first and last name.
     */
    public abstract String getFirstName();

    public abstract String getFirstNameKana();

    public abstract String getAddressId();

    public abstract String getLastName();

    public abstract String getLastNameKana();

    public abstract String getLocality();

    public abstract String getMiddleName();

    public abstract String getPhone();

    public abstract String getPostalCode();

    public abstract String getRegion();

    /**
     * Zoned date-times keep the offset with the instant, unlike the plain String fields.
     */
    public abstract ZonedDateTime getRegisteredDatetime();

    public abstract String getStreetAddress1();

    public abstract String getStreetAddress2();

    public abstract ZonedDateTime getUpdatedDatetime();

    public abstract String getUserMemo();

    /**
     * Primitive booleans, so these two flags can never be null, unlike every other getter here.
     */
    public abstract boolean getDefaultDeliveryAddress();

    public abstract boolean getHomeAddress();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
