/* Stand-in for the host application: a progress bar with a text. */
package com.privovia.util.progress;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressViewPanel extends JPanel implements ProgressView {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar = new JProgressBar();
	private final JLabel infoText = new JLabel(" ");

	public ProgressViewPanel() {
		super(new BorderLayout(4, 4));
		add(progressBar, BorderLayout.CENTER);
		add(infoText, BorderLayout.SOUTH);
	}

	public void setInfoText(String text) {
		SwingUtilities.invokeLater(() -> infoText.setText(text));
	}

	public void setProgress(int percent) {
		progressBar.setValue(progressBar.getMinimum() + (progressBar.getMaximum() - progressBar.getMinimum()) * percent / 100);
	}

	public void finishOK(String text) {
		setInfoText(text);
	}
}
