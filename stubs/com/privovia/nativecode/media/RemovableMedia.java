/* Stand-in for the host application: its native access to removable media, a device: the card folder counts
 * as removable and ejecting does nothing but answer. */
package com.privovia.nativecode.media;

public class RemovableMedia {

	public boolean isWinMediaRemovable(String driveName) {
		return true;
	}

	public boolean ejectVolume(String driveName) {
		return true;
	}
}
