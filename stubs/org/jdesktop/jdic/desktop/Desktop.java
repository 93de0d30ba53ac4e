/* Stand-in for JDIC's desktop (no registry serves JDIC): hands the message on to the
 * desktop's mailer through java.awt.Desktop as a mailto: URI. */
package org.jdesktop.jdic.desktop;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Desktop {

	public static void mail(Message message) throws Exception {
		// Attachments are dropped, unlike JDIC's mail.
		String uri = "mailto:" + String.join(",", message.getToAddrs())
				+ "?subject=" + encode(message.getSubject()) + "&body=" + encode(message.getBody());
		java.awt.Desktop.getDesktop().mail(new URI(uri));
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
