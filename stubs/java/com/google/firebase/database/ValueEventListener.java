// Stand-in of the Firebase Realtime Database's listener (com.google.firebase.database.ValueEventListener)
// for this project: no registry serves firebase-database.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
