// Stand-in for the Truecaller SDK: TrueError with its error type.
package com.truecaller.android.sdk;

public class TrueError {
    /** The Truecaller app is not installed or cannot share a profile. */
    public static final int ERROR_TYPE_TRUECALLER_NOT_INSTALLED = 5;

    private final int errorType;

    TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
