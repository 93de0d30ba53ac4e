/* Stand-in for JDIC's mail message (no registry serves JDIC). */
package org.jdesktop.jdic.desktop;

import java.util.ArrayList;
import java.util.List;

public class Message {

	private List<String> toAddrs = new ArrayList<String>();
	private List<String> attachments = new ArrayList<String>();
	private String subject = "";
	private String body = "";

	public List<String> getToAddrs() {
		return toAddrs;
	}

	public void setToAddrs(List<String> toAddrs) {
		this.toAddrs = toAddrs;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Stored only: this stub sends mail without these attachments, unlike JDIC, which attaches the
	 * files.
	 */
	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}
}
