package jp.co.valvilio.sdtd.discover.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents when to mark an application as "New".
 */
@SuppressWarnings("unused")
public class MarkNewInfo implements Parcelable, Serializable {
    public static final Creator<MarkNewInfo> CREATOR = new Creator() {
        public MarkNewInfo createFromParcel(Parcel in) {
            return new MarkNewInfo(in);
        }

        public MarkNewInfo[] newArray(int size) {
            return new MarkNewInfo[size];
        }
    };

    /* GSON deserialized */
    @SerializedName("start")
    private Date startDate;

    /* GSON deserialized */
    @SerializedName("end")
    private Date endDate;

    /**
     * Dates travel as Serializable under startDate and endDate, matching writeToParcel.
     */
    private MarkNewInfo(Parcel in) {
        Bundle b = in.readBundle(this.getClass().getClassLoader());
        startDate = (Date) b.getSerializable("startDate");
        endDate = (Date) b.getSerializable("endDate");
    }

    /**
     * Checks if current date/time is within start/end dates.
     *
     * @return true if the current time is within start and end times.
     */
    public boolean isActive() {
        // Without an end date the app is never new. With a start date, now must be strictly after
        // start and before end. For a start of 10:00 and an end of 12:00, 11:00 is active but
        // exactly 10:00 or 12:00 is not. Without a start date, now need only be before end.
        if (endDate == null) {
            return false;
        }

        Date currentDate = new Date();
        if (startDate != null && currentDate.after(startDate) && currentDate.before(endDate)) {
            return true;
        }
        // if start date is null the current date must be before end date
        return startDate == null && currentDate.before(endDate);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putSerializable("startDate", startDate);
        b.putSerializable("endDate", endDate);
        dest.writeBundle(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
