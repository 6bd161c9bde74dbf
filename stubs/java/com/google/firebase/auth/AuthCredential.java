// Stand-in of Firebase Auth's credential (com.google.firebase.auth.AuthCredential) for this project:
// no registry serves firebase-auth. It carries the provider's token; the user's uid is taken from it.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthCredential {
    private final String token;

    AuthCredential(String token) {
        this.token = token;
    }

    String uid() {
        // Uid derived from token; Firebase's servers assign it instead.
        return UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
