/* Stand-in for the host application: shows the progress of a long task. */
package com.privovia.util.progress;

public interface ProgressView {

	void setInfoText(String text);

	void setProgress(int percent);

	void finishOK(String text);
}
