/* Stand-in for the host application: its base exception, carrying the texts of the error dialog. */
package com.privovia.padsy;

public class PadsyException extends Exception {

	private static final long serialVersionUID = 1L;

	private int type;
	private String titleText;
	private String headingText;
	private String questionText;
	private String exit1Text;
	private String exit2Text;

	public PadsyException(String message) {
		this(message, 0);
	}

	public PadsyException(String message, int type) {
		super(message);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getTitleText() {
		return titleText;
	}

	public String getHeadingText() {
		return headingText;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public String getExit1Text() {
		return exit1Text;
	}

	public void setExit1Text(String exit1Text) {
		this.exit1Text = exit1Text;
	}

	public String getExit2Text() {
		return exit2Text;
	}

	public void setExit2Text(String exit2Text) {
		this.exit2Text = exit2Text;
	}
}
