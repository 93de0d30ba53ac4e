/*
 * Static helpers: one logs the current call stack as a single message at the given level, the
 * other checks that a string holds only ASCII digits and one separator character.
 */
package com.privovia.hardware.ambulant.livetec.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Trace {
    public static final void logTrace(Logger log, Level level) {
        StringBuffer buf = new StringBuffer();
        // A newly created exception captures the current call chain, starting with logTrace
        // itself, without being thrown.
        for (StackTraceElement stelem : new RuntimeException().getStackTrace()) {
            buf.append(stelem.getClassName() + "." + stelem.getMethodName() + " <" + stelem.getLineNumber() + ">\n");
        }
        log.log(level, buf.toString());
    }
    
    public static final boolean containsDigits(String str, char sep) {
        for(int i=0 ; i < str.length(); i++) {
            char ch = str.charAt(i);
            // 0x30 to 0x39 are '0' to '9'; an empty string yields true, and "12.5" with sep '.'
            // passes while "1,5" fails.
            if (ch != sep && (ch < 0x30 || ch > 0x39))  { return false; }
        }
        return true;
    }
}
