// Stand-in for Firebase Auth: FirebaseAuth. A phone credential signs in only with the code that
// PhoneAuthProvider issued under its verification id; a Google credential signs in with the id
// token the Google sign-in stand-in issued. Listeners hear every change of the signed-in user.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task is already finished when returned in this stub, unlike the library, whose task
     * completes later after a server round trip.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String uid;
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            // The code is checked against the one issued locally under this verification id, not
            // by a server as in the library.
            String[] issued = PhoneAuthProvider.ISSUED.get(phone.verificationId);
            if (issued == null || !issued[1].equals(phone.smsCode)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
            PhoneAuthProvider.ISSUED.remove(phone.verificationId);
            uid = uidOf("phone:" + issued[0]);
        } else if (credential instanceof GoogleAuthProvider.GoogleCredential) {
            uid = uidOf("google:" + ((GoogleAuthProvider.GoogleCredential) credential).token);
        } else {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("Unsupported credential."));
        }
        currentUser = new FirebaseUser(uid);
        notifyListeners();
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        Handler main = new Handler(Looper.getMainLooper());
        for (AuthStateListener listener : listeners) {
            main.post(() -> listener.onAuthStateChanged(this));
        }
    }

    private static String uidOf(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
