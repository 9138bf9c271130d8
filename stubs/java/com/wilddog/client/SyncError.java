// Stands in for Wilddog's SyncError (the Wilddog SDK is not served by Maven Central).
package com.wilddog.client;

public class SyncError {

    private String message;

    public String getMessage() {
        return message;
    }
}
