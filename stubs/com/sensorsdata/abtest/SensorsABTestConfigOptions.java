/*
 * Plain stand-in for Sensors A/B testing's SensorsABTestConfigOptions (not served by any
 * registry): holds the experiment server URL it is given.
 */
package com.sensorsdata.abtest;

public class SensorsABTestConfigOptions {
    final String url;

    public SensorsABTestConfigOptions(String url) {
        this.url = url;
    }
}
