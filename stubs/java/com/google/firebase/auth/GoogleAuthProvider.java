// Stand-in for Firebase Auth: GoogleAuthProvider, a credential from a Google id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        // Keeps one token, the id token first; the library's credential keeps both.
        return new GoogleCredential(idToken != null ? idToken : accessToken);
    }

    static final class GoogleCredential extends AuthCredential {
        final String token;

        GoogleCredential(String token) {
            this.token = token;
        }

        @Override
        public String getProvider() {
            return "google.com";
        }
    }
}
