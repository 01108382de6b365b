/*
 * Carries one route's activity name, scheme, host, path and package name as public strings, and
 * moves them through Android's Parcel mechanism. writeToParcel and the Parcel constructor use the
 * same field order, and CREATOR relies on that order to rebuild a Route on the receiving side.
 */
package net.synero.uilib.router;

import android.os.Parcel;
import android.os.Parcelable;

public final class Route implements Parcelable {

    public String activityName;

    public String scheme;
    public String host;
    public String path;
    public String packageName;

    /**
     * Both constructors are non-public, so code outside this package gets a Route only through
     * CREATOR.
     */
    private Route() {
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("Route{");
        sb.append("activityName='").append(activityName).append('\'');
        sb.append(", scheme='").append(scheme).append('\'');
        sb.append(", host='").append(host).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override public int describeContents() {
        // Nothing written needs special handling such as file descriptors, so 0.
        return 0;
    }

    /**
     * Writes scheme, host, path, packageName, then activityName; the Parcel constructor must read
     * in exactly this order, or values land in the wrong fields.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.scheme);
        dest.writeString(this.host);
        dest.writeString(this.path);
        dest.writeString(this.packageName);
        dest.writeString(this.activityName);
    }

    /**
     * Mirrors the write order; changing the order on only one side swaps field values.
     */
    protected Route(Parcel in) {
        this.scheme = in.readString();
        this.host = in.readString();
        this.path = in.readString();
        this.packageName = in.readString();
        this.activityName = in.readString();
    }

    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
