/* Stand-in for the host application: the session of the logged-in user, its main frame the assistant frame. */
package com.privovia.padsy;

import com.privovia.hardware.ambulant.assistent.AssistantFrame;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class PadsySession {

	private static final Logger logger = Logger.getLogger(PadsySession.class.getName());

	private final AssistantFrame mainFrame;
	private final PadsyProperties padsyProperties = new PadsyProperties();

	public PadsySession(AssistantFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public AssistantFrame getMainFrame() {
		return mainFrame;
	}

	public String getPadsyUser() {
		return System.getProperty("user.name");
	}

	public PadsyProperties getPadsyProperties() {
		return padsyProperties;
	}

	/** Shows the error in a message dialog. */
	public void showException(String titleText, String headingText, Throwable e, String questionText,
			String exit1Text, String exit2Text) {
		logger.log(Level.WARNING, headingText, e);
		String text = (headingText != null ? headingText + "\n" : "") + e.getMessage()
				+ (questionText != null ? "\n" + questionText : "");
		JOptionPane.showMessageDialog(mainFrame, text, titleText, JOptionPane.ERROR_MESSAGE);
	}
}
