// Stand-in of the Firebase library's entry object (com.google.firebase.ktx.Firebase) for this project:
// no registry serves Firebase, so this plain object only lets callers reach the auth stand-in.
package com.google.firebase.ktx;

public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
