/*
 * Parcelable result value holding a member's name parts, exposed only through abstract getters and
 * marked deprecated.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import android.os.Parcelable;

/** The abstract value type that AutoParcelGson_GetNameResult implements (member information API). */
@auto.parcelgson.AutoParcelGson
@Deprecated
public abstract class GetNameResult implements Parcelable {
    public GetNameResult() {
    }

    /**
     * Every name part has a kana counterpart except the middle name.
     */
    public abstract String getFirstName();

    public abstract String getFirstNameKana();

    public abstract String getLastName();

    public abstract String getLastNameKana();

    public abstract String getMiddleName();

    @Deprecated
    public abstract static class Builder {
        public Builder() {
        }
    }
}
