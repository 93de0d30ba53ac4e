/* Stand-in for the host application: its ECG filter service, holding the filter settings and state. */
package com.privovia.cardiolight.data.filter;

import com.privovia.ecg.filter.FilterSettings;
import com.privovia.ecg.filter.IoFilter;

public class FilterService implements IoFilter {

	private final FilterSettings filterSettings;
	private int overflowType;

	public FilterService(FilterSettings filterSettings) {
		this.filterSettings = filterSettings;
	}

	public FilterSettings getFilterSettings() {
		return filterSettings;
	}

	public void setOverflowType(int overflowType) {
		this.overflowType = overflowType;
	}

	/** Starts the filters afresh; the stand-in keeps no filter state. */
	public void resetFilterService() {
	}
}
