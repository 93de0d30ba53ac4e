/*
 * Two shared gray Color constants, one darker and one lighter, each with equal red, green and blue
 * parts.
 */
package com.privovia.hardware.ambulant.livetec.view.recording.util;

import java.awt.Color;

public class LiveecgColor {

    public static final Color DUNKLES_GRAU = new Color(
            0x9f,
            0x9f,
            0x9F);
    public static final Color HELLES_GRAU = new Color(
            0xcc,
            0xcc,
            0xcc);
}
