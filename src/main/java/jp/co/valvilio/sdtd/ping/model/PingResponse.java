/*
 * Holds a ping reply whose fields Gson maps from the short JSON keys in SerializedName, plus two
 * transient fields, id and statusCode, that Gson skips. For Parcel transport, every field, the
 * transient ones included, is packed into a single Bundle under string keys. The read and write
 * sides must therefore use identical key names, but they need not follow the same order.
 */
package jp.co.valvilio.sdtd.ping.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import jp.co.valvilio.sdtd.ping.PingStatusCode;

public class PingResponse implements Parcelable {
    @SerializedName("ping_id")
    public String pingId;
    @SerializedName("s")
    public String signature;
    @SerializedName("l")
    public String link;
    @SerializedName("m")
    public String message;
    @SerializedName("r")
    public String abResponse;
    @SerializedName("d")
    public String data;
    @SerializedName("cache_status")
    public boolean cacheStatus;
    public transient int id;
    public transient PingStatusCode statusCode = PingStatusCode.UNKNOWN;

    /**
     * Reads the Bundle with this class's loader so that the serialized PingStatusCode resolves. A
     * missing key yields null for the strings and for statusCode, false for cacheStatus and 0 for
     * id.
     */
    public PingResponse(Parcel parcel) {
        Bundle bundle = parcel.readBundle(PingResponse.class.getClassLoader());
        this.pingId = bundle.getString("mPingId");
        this.signature = bundle.getString("mSignature");
        this.link = bundle.getString("mLink");
        this.message = bundle.getString("mMessage");
        this.abResponse = bundle.getString("mABResponse");
        this.data = bundle.getString("mData");
        this.cacheStatus = bundle.getBoolean("mCacheStatus");
        this.id = bundle.getInt("mId");
        this.statusCode = (PingStatusCode)bundle.getSerializable("mStatusCode");
    }

    @Override
    public String toString() {
        // Reports only the status code, so logs omit every payload field.
        return this.statusCode.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Keys here must match the constructor's keys exactly; a renamed key silently reads back
        // as its default value.
        Bundle bundle = new Bundle();
        bundle.putString("mPingId", this.pingId);
        bundle.putString("mSignature", this.signature);
        bundle.putString("mLink", this.link);
        bundle.putString("mMessage", this.message);
        bundle.putString("mABResponse", this.abResponse);
        bundle.putString("mData", this.data);
        bundle.putBoolean("mCacheStatus", this.cacheStatus);
        bundle.putInt("mId", this.id);
        // The enum goes in as a Serializable, which is why the constructor casts the result of
        // getSerializable.
        bundle.putSerializable("mStatusCode", this.statusCode);
        parcel.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PingResponse> CREATOR = new Creator<PingResponse>() {
        @Override
        public PingResponse createFromParcel(Parcel parcel) {
            return new PingResponse(parcel);
        }

        @Override
        public PingResponse[] newArray(int size) {
            return new PingResponse[size];
        }
    };
}
