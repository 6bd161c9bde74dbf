// Stand-in of Firebase Auth's Google provider (com.google.firebase.auth.GoogleAuthProvider) for this
// project: no registry serves firebase-auth. It turns a Google sign-in token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        // Drops accessToken when idToken is present; Firebase keeps both.
        return new AuthCredential(idToken != null ? idToken : accessToken);
    }
}
