// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, receives
// the data of a location or query (see Query.addValueEventListener).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
