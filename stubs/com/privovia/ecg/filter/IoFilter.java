/* Stand-in for the host application: a filter on imported ECG data. */
package com.privovia.ecg.filter;

public interface IoFilter {

	FilterSettings getFilterSettings();

	void setOverflowType(int overflowType);
}
