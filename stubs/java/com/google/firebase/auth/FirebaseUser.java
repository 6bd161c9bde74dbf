// Stand-in of Firebase Auth's user (com.google.firebase.auth.FirebaseUser) for this project:
// no registry serves firebase-auth. A signed-in user known by its uid.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
