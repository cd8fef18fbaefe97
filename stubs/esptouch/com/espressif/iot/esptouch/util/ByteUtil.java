/*
 * Stand-in for the Esptouch library, written for MoonLight from its callers: text to the bytes
 * that EsptouchTask sends.
 */
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
