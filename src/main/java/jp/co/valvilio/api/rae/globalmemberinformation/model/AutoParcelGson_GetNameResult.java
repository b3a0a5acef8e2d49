/*
 * Immutable name record with last, first and middle names plus two kana forms. Gson fills it from
 * the JSON keys given in @SerializedName, and Android passes it through a Parcel. writeToParcel
 * and the private constructor use the same five-value order. The constructor rejects null for
 * every value, so equals and hashCode compare and hash each field directly.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

public final class AutoParcelGson_GetNameResult
        extends GetNameResult {

    public static final Parcelable.Creator<AutoParcelGson_GetNameResult> CREATOR
            = new Parcelable.Creator<AutoParcelGson_GetNameResult>() {
        @Override
        public AutoParcelGson_GetNameResult createFromParcel(Parcel in) {
            return new AutoParcelGson_GetNameResult(in);
        }

        @Override
        public AutoParcelGson_GetNameResult[] newArray(int size) {
            return new AutoParcelGson_GetNameResult[size];
        }
    };

    /**
     * Class loader passed to each readValue call in the constructor.
     */
    public static final ClassLoader CL = AutoParcelGson_GetNameResult.class.getClassLoader();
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
     * Reads the third and fourth values into locals named as katakana and stores them in the kana
     * fields. The error messages keep the katakana names, so a missing firstNameKana is reported
     * as "Null firstNameKatakana". Validation runs field by field after all reads, and the first
     * null stops construction.
     */
    private AutoParcelGson_GetNameResult(Parcel in) {
        super();
        String lastName = (String) in.readValue(CL);
        String firstName = (String) in.readValue(CL);
        String firstNameKatakana = (String) in.readValue(CL);
        String lastNameKatakana = (String) in.readValue(CL);
        String middleName = (String) in.readValue(CL);
        if (lastName == null) {
            throw new NullPointerException("Null lastName");
        }
        this.lastName = lastName;
        if (firstName == null) {
            throw new NullPointerException("Null firstName");
        }
        this.firstName = firstName;
        if (firstNameKatakana == null) {
            throw new NullPointerException("Null firstNameKatakana");
        }
        this.firstNameKana = firstNameKatakana;
        if (lastNameKatakana == null) {
            throw new NullPointerException("Null lastNameKatakana");
        }
        this.lastNameKana = lastNameKatakana;
        if (middleName == null) {
            throw new NullPointerException("Null middleName");
        }
        this.middleName = middleName;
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
     * Compares against any GetNameResult through its getters, field by field in declaration order,
     * stopping at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GetNameResult) {
            GetNameResult that = (GetNameResult) o;
            return this.lastName.equals(that.getLastName())
                    && this.firstName.equals(that.getFirstName())
                    && this.firstNameKana.equals(that.getFirstNameKana())
                    && this.lastNameKana.equals(that.getLastNameKana())
                    && this.middleName.equals(that.getMiddleName());
        }
        return false;
    }

    /**
     * Folds the five hashes in the order lastName, firstName, firstNameKana, lastNameKana,
     * middleName, multiplying by 1000003 before each XOR. After the first field, for example, h is
     * 1000003 ^ lastName.hashCode().
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.lastName.hashCode();
        h *= 1000003;
        h ^= this.firstName.hashCode();
        h *= 1000003;
        h ^= this.firstNameKana.hashCode();
        h *= 1000003;
        h ^= this.lastNameKana.hashCode();
        h *= 1000003;
        h ^= this.middleName.hashCode();
        return h;
    }

    /**
     * Labels the kana fields as firstNameKatakana and lastNameKatakana, matching the constructor's
     * local names rather than the JSON keys.
     */
    @Override
    public String toString() {
        return "GetNameResult"
                + "{"
                + "lastName=" + lastName
                + ", "
                + "firstName=" + firstName
                + ", "
                + "firstNameKatakana=" + firstNameKana
                + ", "
                + "lastNameKatakana=" + lastNameKana
                + ", "
                + "middleName=" + middleName
                + "}";
    }

    /**
     * Writes lastName, firstName, firstNameKana, lastNameKana, middleName in that order, with the
     * first-name kana ahead of the last-name kana. The constructor must read in exactly this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(lastName);
        dest.writeValue(firstName);
        dest.writeValue(firstNameKana);
        dest.writeValue(lastNameKana);
        dest.writeValue(middleName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder extends GetNameResult.Builder {

        public Builder() {
            // the flag set is created but not kept
            new BitSet();
        }
    }
}
