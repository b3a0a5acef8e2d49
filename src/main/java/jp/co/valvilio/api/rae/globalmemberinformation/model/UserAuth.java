/*
 * Abstract Parcelable holding a single String through getValue. Subclasses supply the storage and
 * the Parcelable methods.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class UserAuth implements Parcelable {
    public UserAuth() {
    }

    public abstract String getValue();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
