/* Stand-in for the host application: its images; missing art is an empty icon. */
package com.privovia.padsy;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class PadsyImages {

	public static ImageIcon getImageIcon(String name) {
		URL url = PadsyImages.class.getResource(name);
		return url != null ? new ImageIcon(url) : new ImageIcon();
	}

	public static ImageIcon getScaledImageIcon(String name, int width, int height) {
		ImageIcon icon = getImageIcon(name);
		if (icon.getImage() == null) {
			return icon;
		}
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}
}
