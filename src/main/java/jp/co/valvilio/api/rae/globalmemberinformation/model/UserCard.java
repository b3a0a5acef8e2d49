package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import n.b.a.l_2;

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

    public abstract Integer getExpirationMonth();

    public abstract Integer getExpirationYear();

    public abstract String getMaskedCardNumber();

    public abstract l_2 getRegisteredDateTime();

    public abstract CardStatusType getStatus();

    public abstract l_2 getUpdatedDateTime();

    public abstract boolean getPrimary();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
