/*
 * Lets callers ask an editor for its last key code and Shift state.
 */
package com.privovia.hardware.ambulant.livetec.view.recording.util;

public interface LiveecgDateTimeInterface {
    boolean wasShiftPressed();

    int getLastKeyPressed();

}
