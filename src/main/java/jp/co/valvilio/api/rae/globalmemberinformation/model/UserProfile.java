/*
 * Describes a member profile as read-only values (names with kana readings, contact fields, birth
 * date, gender and record timestamps); the class keeps no fields of its own, so every value comes
 * from the implementing subclass.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/** The abstract value type that AutoParcelGson_UserProfile implements (member information API). */
@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class UserProfile implements Parcelable {
    public UserProfile() {
    }

    /**
     * A plain date with no time or zone, unlike the registered and updated timestamps, which carry
     * their zone.
     */
    public abstract LocalDate getDob();

    public abstract String getEmail();

    public abstract String getFirstName();

    public abstract String getFirstNameKana();

    public abstract GenderType getGender();

    public abstract String getLastName();

    public abstract String getLastNameKana();

    public abstract String getMiddleName();

    public abstract String getMobilePhone();

    public abstract String getNickname();

    public abstract ZonedDateTime getRegisteredDatetime();

    public abstract ZonedDateTime getUpdatedDatetime();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
