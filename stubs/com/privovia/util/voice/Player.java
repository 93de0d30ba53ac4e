/* Stand-in for the host application: plays voice messages; a device, so this plays nothing. */
package com.privovia.util.voice;

public class Player {

	private static final Player INSTANCE = new Player();

	public static Player getInstance() {
		return INSTANCE;
	}

	public void stopAll() {
	}

	public void play(VoiceMessage voiceMessage) {
	}
}
