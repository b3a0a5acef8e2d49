/*
 * Holds twelve user profile values as final fields that Gson fills from the JSON keys named in
 * SerializedName, and carries them across Android Parcels. writeToParcel writes the values through
 * the getters in one fixed order, and the Parcel constructor reads them back in that same order,
 * so the two lists must stay aligned. equals compares the same twelve values against any
 * UserProfile through its getters, and hashCode mixes the same fields so that equal instances of
 * this class hash alike.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

public final class AutoParcelGson_UserProfile extends UserProfile {
    /**
     * Android looks up this static CREATOR field to rebuild instances. createFromParcel defers to
     * the Parcel constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<AutoParcelGson_UserProfile> CREATOR = new Creator<AutoParcelGson_UserProfile>() {
        @Override
        public AutoParcelGson_UserProfile createFromParcel(Parcel parcel) {
            return new AutoParcelGson_UserProfile(parcel);
        }

        @Override
        public AutoParcelGson_UserProfile[] newArray(int size) {
            return new AutoParcelGson_UserProfile[size];
        }
    };
    /**
     * Used by readValue so that the custom field types (LocalDate, ZonedDateTime, GenderType) are resolved with
     * this class's loader rather than the framework's.
     */
    public static final ClassLoader CL = AutoParcelGson_UserProfile.class.getClassLoader();
    @SerializedName("email")
    public final String email;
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
    /**
     * Gson reads and writes dob through LocalDateAdapter instead of reflecting into the LocalDate
     * itself.
     */
    @SerializedName("dob")
    @JsonAdapter(DateJsonAdapters.LocalDateAdapter.class)
    public final LocalDate dob;
    /**
     * Gson maps gender through GenderType's SerializedName values "-1", "0" and "1".
     */
    @SerializedName("gender")
    public final GenderType gender;
    @SerializedName("nickname")
    public final String nickname;
    @SerializedName("mobilePhone")
    public final String mobilePhone;
    /**
     * Both datetime fields go through the same ZonedDateTime adapter when Gson reads or writes
     * them.
     */
    @SerializedName("updatedDatetime")
    @JsonAdapter(DateJsonAdapters.ZonedDateTimeAdapter.class)
    public final ZonedDateTime updatedDatetime;
    @SerializedName("registeredDatetime")
    @JsonAdapter(DateJsonAdapters.ZonedDateTimeAdapter.class)
    public final ZonedDateTime registeredDatetime;

    /**
     * Reads the twelve values by position with readValue, in exactly the order writeToParcel
     * writes them. Reading out of order would cast the wrong value, throwing ClassCastException or
     * shifting every later field. A value written as null reads back as null. Values are read into
     * locals first and then assigned, so each final field is set exactly once.
     */
    public AutoParcelGson_UserProfile(Parcel parcel) {
        String email = (String)parcel.readValue(CL);
        String lastName = (String)parcel.readValue(CL);
        String firstName = (String)parcel.readValue(CL);
        String firstNameKana = (String)parcel.readValue(CL);
        String lastNameKana = (String)parcel.readValue(CL);
        String middleName = (String)parcel.readValue(CL);
        LocalDate dob = (LocalDate)parcel.readValue(CL);
        GenderType gender = (GenderType)parcel.readValue(CL);
        String nickname = (String)parcel.readValue(CL);
        String mobilePhone = (String)parcel.readValue(CL);
        ZonedDateTime updatedDatetime = (ZonedDateTime)parcel.readValue(CL);
        ZonedDateTime registeredDatetime = (ZonedDateTime)parcel.readValue(CL);
        this.email = email;
        this.lastName = lastName;
        this.firstName = firstName;
        this.firstNameKana = firstNameKana;
        this.lastNameKana = lastNameKana;
        this.middleName = middleName;
        this.dob = dob;
        this.gender = gender;
        this.nickname = nickname;
        this.mobilePhone = mobilePhone;
        this.updatedDatetime = updatedDatetime;
        this.registeredDatetime = registeredDatetime;
    }

    @Override
    public LocalDate getDob() {
        return dob;
    }

    @Override
    public String getEmail() {
        return email;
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
    public GenderType getGender() {
        return gender;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any UserProfile, not only this class, and reads the other side through its
        // getters. Each clause treats two nulls as equal and a single null as unequal, and
        // evaluation stops at the first field that differs.
        if (o instanceof UserProfile) {
            UserProfile that = (UserProfile) o;
            return (this.email == null ? that.getEmail() == null : this.email.equals(that.getEmail()))
                    && (this.lastName == null ? that.getLastName() == null : this.lastName.equals(that.getLastName()))
                    && (this.firstName == null ? that.getFirstName() == null : this.firstName.equals(that.getFirstName()))
                    && (this.firstNameKana == null ? that.getFirstNameKana() == null : this.firstNameKana.equals(that.getFirstNameKana()))
                    && (this.lastNameKana == null ? that.getLastNameKana() == null : this.lastNameKana.equals(that.getLastNameKana()))
                    && (this.middleName == null ? that.getMiddleName() == null : this.middleName.equals(that.getMiddleName()))
                    && (this.dob == null ? that.getDob() == null : this.dob.equals(that.getDob()))
                    && (this.gender == null ? that.getGender() == null : this.gender.equals(that.getGender()))
                    && (this.nickname == null ? that.getNickname() == null : this.nickname.equals(that.getNickname()))
                    && (this.mobilePhone == null ? that.getMobilePhone() == null : this.mobilePhone.equals(that.getMobilePhone()))
                    && (this.updatedDatetime == null ? that.getUpdatedDatetime() == null : this.updatedDatetime.equals(that.getUpdatedDatetime()))
                    && (this.registeredDatetime == null ? that.getRegisteredDatetime() == null : this.registeredDatetime.equals(that.getRegisteredDatetime()));
        }
        // Anything that is not a UserProfile returns false, including null, because instanceof is
        // false for null.
        return false;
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
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Multiplies the running value by 1000003 before XOR-ing in each field, so the order of fields
     * matters, and a null field contributes 0. With all twelve fields null, the result is 1000003
     * raised to the twelfth power, truncated to 32 bits by int overflow.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (email == null) ? 0 : email.hashCode();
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
        h ^= (dob == null) ? 0 : dob.hashCode();
        h *= 1000003;
        h ^= (gender == null) ? 0 : gender.hashCode();
        h *= 1000003;
        h ^= (nickname == null) ? 0 : nickname.hashCode();
        h *= 1000003;
        h ^= (mobilePhone == null) ? 0 : mobilePhone.hashCode();
        h *= 1000003;
        h ^= (updatedDatetime == null) ? 0 : updatedDatetime.hashCode();
        h *= 1000003;
        h ^= (registeredDatetime == null) ? 0 : registeredDatetime.hashCode();
        return h;
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public ZonedDateTime getRegisteredDatetime() {
        return registeredDatetime;
    }

    @Override
    public ZonedDateTime getUpdatedDatetime() {
        return updatedDatetime;
    }

    @Override
    public String toString() {
        // These labels differ from both the field names and the JSON keys: email prints as
        // emailAddress, dob as birthday, and the Kana fields as Katakana. Search logs by these
        // labels. Null fields print as null.
        return "UserProfile{"
                + "emailAddress=" + email + ", "
                + "lastName=" + lastName + ", "
                + "firstName=" + firstName + ", "
                + "firstNameKatakana=" + firstNameKana + ", "
                + "lastNameKatakana=" + lastNameKana + ", "
                + "middleName=" + middleName + ", "
                + "birthday=" + dob + ", "
                + "gender=" + gender + ", "
                + "nickname=" + nickname + ", "
                + "mobilePhone=" + mobilePhone + ", "
                + "updatedDateTime=" + updatedDatetime + ", "
                + "registeredDateTime=" + registeredDatetime
                + "}";
    }

    /**
     * Writes through the getters rather than the fields. writeValue tags each value with its type,
     * which lets nulls, the enum and the date objects come back from readValue in the constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.getEmail());
        parcel.writeValue(this.getLastName());
        parcel.writeValue(this.getFirstName());
        parcel.writeValue(this.getFirstNameKana());
        parcel.writeValue(this.getLastNameKana());
        parcel.writeValue(this.getMiddleName());
        parcel.writeValue(this.getDob());
        parcel.writeValue(this.getGender());
        parcel.writeValue(this.getNickname());
        parcel.writeValue(this.getMobilePhone());
        parcel.writeValue(this.getUpdatedDatetime());
        parcel.writeValue(this.getRegisteredDatetime());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Adds only a public no-argument constructor to UserProfile.Builder and declares no setters or
     * build method of its own.
     */
    public static final class Builder extends UserProfile.Builder {
        public Builder() {
            new BitSet();
        }
    }
}
