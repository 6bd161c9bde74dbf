// Stand-in of Firebase Auth's Kotlin extension (Firebase.auth) for this project: no registry serves
// firebase-auth, so this gives the in-process sign-in service of this stand-in.
package com.google.firebase.auth.ktx;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.ktx.Firebase;

public final class AuthKt {
    private AuthKt() {
    }

    public static final FirebaseAuth getAuth(Firebase firebase) {
        return FirebaseAuth.getInstance();
    }
}
