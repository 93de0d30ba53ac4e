/* Stand-in for the host application: the message line of its assistant, in the default or the alert colour. */
package com.privovia.hardware.ambulant.assistent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class AssistantMessage extends JComponent {

	private static final long serialVersionUID = 1L;

	public static final Color TEXT_DEFAULT_COLOR = Color.BLACK;
	public static final Color TEXT_ALERT_COLOR = Color.RED;

	private String text;
	private Color color = TEXT_DEFAULT_COLOR;

	public AssistantMessage(String text) {
		this.text = text;
		setPreferredSize(new Dimension(400, 50));
	}

	public void setText(String text) {
		this.text = text;
		color = TEXT_DEFAULT_COLOR;
		repaint();
	}

	public void setAlertText(String text) {
		this.text = text;
		color = TEXT_ALERT_COLOR;
		repaint();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(color);
		int y = g.getFontMetrics().getAscent() + 4;
		for (String line : String.valueOf(getText()).split("\n")) {
			g.drawString(line, 8, y);
			y += g.getFontMetrics().getHeight();
		}
	}
}
