/*
 * Wraps the list of DiscoverApp entries: it is iterable, reports its size, and bases equality and
 * hash on the list contents. It is Serializable, for the cache file DiscoverUtil reads, and
 * Parcelable through a Bundle that holds an ArrayList under the key "apps".
 */
package jp.co.valvilio.sdtd.discover.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Model for the App list.
 */
public class DiscoverAppList implements Parcelable, Iterable<DiscoverApp>, Serializable {
    public static final Creator<DiscoverAppList> CREATOR = new Creator() {
        public DiscoverAppList createFromParcel(Parcel parcel) {
            return new DiscoverAppList(parcel);
        }

        public DiscoverAppList[] newArray(int size) {
            return new DiscoverAppList[size];
        }
    };
    /**
     * It starts as an immutable empty list, so a new instance has size 0; a mutable list must be
     * assigned before anything is added.
     */
    public List<DiscoverApp> apps = Collections.emptyList();

    public DiscoverAppList() {
    }

    private DiscoverAppList(Parcel parcel) {
        Bundle b = parcel.readBundle(this.getClass().getClassLoader());
        // Reads back the ArrayList that writeToParcel stores under "apps".
        apps = b.getParcelableArrayList("apps");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DiscoverAppList)) {
            return false;
        }

        DiscoverAppList other = (DiscoverAppList) o;
        // Elements are compared with DiscoverApp.equals, which DiscoverApp does not override, so
        // two lists are equal only when they hold the same DiscoverApp objects in the same order.
        return apps.equals(other.apps);
    }

    @Override
    public int hashCode() {
        return apps.hashCode();
    }

    @Override
    public Iterator<DiscoverApp> iterator() {
        return apps.iterator();
    }

    public int size() {
        return apps.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DiscoverAppList");
        sb.append(":");
        if (size() == 0) {
            sb.append("empty");
        } else {
            sb.append("size=")
                    .append(size());
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList requires one, and apps may be
        // another List type, such as the empty default.
        b.putParcelableArrayList("apps", new ArrayList<>(apps));
        dest.writeBundle(b);
    }
}
