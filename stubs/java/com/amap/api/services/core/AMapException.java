// Stand-in for the AMap SDK's AMapException (the SDK's search services need its remote server): the result codes its searches report.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
