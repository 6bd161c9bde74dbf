// Stand-in of the Firebase Realtime Database's error (com.google.firebase.database.DatabaseError) for
// this project: no registry serves firebase-database. A failed read, known by its code.
package com.google.firebase.database;

/**
 * Exposes no getCode or getMessage, unlike Firebase.
 */
public class DatabaseError {
    public static final int PERMISSION_DENIED = -3;

    private final int code;

    private DatabaseError(int code) {
        this.code = code;
    }

    public static DatabaseError fromCode(int code) {
        return new DatabaseError(code);
    }
}
