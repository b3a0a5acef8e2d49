/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. A member's name as the sign-in screens greet the member.
 */
package jp.co.valvilio.sdtd.user.member;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import account.UserRecord;

/** A member's given and family name (either may be missing). */
public final class NameInfo implements Parcelable {
    public final String givenName;
    public final String familyName;

    public NameInfo(String givenName, String familyName) {
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public static NameInfo fromRecord(UserRecord record) {
        return new NameInfo(record.userId, null);
    }

    /** The name shown: family and given name, or the given name alone, or the member ID. */
    public String displayName(Context context, String userId) {
        if (givenName != null && familyName != null) {
            return familyName + " " + givenName;
        }
        return givenName != null ? givenName : userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(givenName);
        dest.writeString(familyName);
    }

    public static final Creator<NameInfo> CREATOR = new Creator<NameInfo>() {
        @Override
        public NameInfo createFromParcel(Parcel in) {
            return new NameInfo(in.readString(), in.readString());
        }

        @Override
        public NameInfo[] newArray(int size) {
            return new NameInfo[size];
        }
    };
}
