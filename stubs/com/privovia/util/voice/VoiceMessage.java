/* Stand-in for the host application: a recorded voice message (type only). */
package com.privovia.util.voice;

public class VoiceMessage {
}
