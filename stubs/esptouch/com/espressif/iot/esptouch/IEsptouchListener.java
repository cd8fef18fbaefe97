/*
 * Stand-in for the Esptouch library, written for MoonLight from its callers: told of each device
 * that answers while an EsptouchTask runs.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onResultAdded(IEsptouchResult result);
}
