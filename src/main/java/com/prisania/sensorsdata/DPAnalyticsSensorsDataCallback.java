/*
 * Receives A/B-test results from DPAnalyticsSensorsData as (key, value) pairs.
 */
package com.prisania.sensorsdata;

public interface DPAnalyticsSensorsDataCallback
{
    void HandleOnDPAnalyticsSensorsDataCallback(String method,String data);
}
