/*
 * Username, password and remember-me flag packaged as a Parcelable; CREATOR rebuilds an instance
 * through the private Parcel constructor.
 */
package com.mivilix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCredentials implements Parcelable {

    private String username;
    private String password;
    public boolean rememberMe;

    public static final Creator<UserCredentials> CREATOR = new Creator<UserCredentials>() {
        @Override
        public UserCredentials createFromParcel(Parcel in) {
            return new UserCredentials(in);
        }

        @Override
        public UserCredentials[] newArray(int size) {
            return new UserCredentials[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the reads in UserCredentials(Parcel): username,
        // password, then the flag as one byte.
        parcel.writeString(username);
        parcel.writeString(password);
        parcel.writeByte((byte) (rememberMe ? 1 : 0));
    }

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    private UserCredentials(Parcel in) {
        username = in.readString();
        password = in.readString();
        // Any nonzero byte reads back as true; writeToParcel only writes 1 or 0.
        rememberMe = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
