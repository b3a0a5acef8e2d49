package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import n.b.a.e_2;
import n.b.a.l_2;

/** The abstract value type that AutoParcelGson_UserProfile implements (member information API). */
@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class UserProfile implements Parcelable {
    public UserProfile() {
    }

    public abstract e_2 getDob();

    public abstract String getEmail();

    public abstract String getFirstName();

    public abstract String getFirstNameKana();

    public abstract GenderType getGender();

    public abstract String getLastName();

    public abstract String getLastNameKana();

    public abstract String getMiddleName();

    public abstract String getMobilePhone();

    public abstract String getNickname();

    public abstract l_2 getRegisteredDatetime();

    public abstract l_2 getUpdatedDatetime();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
