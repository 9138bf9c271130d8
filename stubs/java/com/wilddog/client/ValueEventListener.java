// Stands in for Wilddog's ValueEventListener (the Wilddog SDK is not served by Maven Central).
package com.wilddog.client;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(SyncError error);
}
