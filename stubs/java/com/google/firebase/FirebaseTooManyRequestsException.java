// Stand-in for Firebase: FirebaseTooManyRequestsException (too many codes asked for).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
