// Stands in for Wilddog's DataSnapshot (the Wilddog SDK is not served by Maven Central): a copy of one node's value as Map/List/String/Number/Boolean, or null.
package com.wilddog.client;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
