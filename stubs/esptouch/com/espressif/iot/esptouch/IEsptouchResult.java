/*
 * Stand-in for the Esptouch library, written for MoonLight from its callers (the library is served
 * by no registry reachable here): one device's answer to an EsptouchTask.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /** True when a device answered. */
    boolean isSuc();

    /** True when the task was interrupted before any device answered. */
    boolean isCancelled();

    /** The answering device's station id, hex without colons. */
    String getBssid();

    /** The address the answer came from. */
    InetAddress getInetAddress();
}
