// Stand-in for the Truecaller SDK: TrueProfile, the profile the Truecaller app shares.
package com.truecaller.android.sdk;

public class TrueProfile {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String avatarUrl;
}
