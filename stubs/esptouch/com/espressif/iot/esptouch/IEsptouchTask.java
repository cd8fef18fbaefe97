/*
 * Stand-in for the Esptouch library, written for MoonLight from its callers: the task that hands
 * a router's ssid, bssid and password to the devices on the phone's Wi-Fi network.
 */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Blocks until expectResultCount devices answered, the time-out passed (one unsuccessful
     * result) or interrupt() was called (one cancelled result).
     */
    List<IEsptouchResult> executeForResults(int expectResultCount);

    void interrupt();
}
