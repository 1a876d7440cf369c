/*
 * Plain stand-in for Sensors A/B testing's OnABTestReceivedData (not served by any registry): the
 * callback that receives the value of an asynchronous experiment fetch.
 */
package com.sensorsdata.abtest;

public interface OnABTestReceivedData<T> {
    void onResult(T result);
}
