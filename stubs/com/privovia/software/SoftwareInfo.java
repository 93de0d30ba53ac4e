/* Stand-in for the host application: the name and version of a program. */
package com.privovia.software;

public class SoftwareInfo {

	private final String productName;
	private final String version;

	public SoftwareInfo(String productName, String version) {
		this.productName = productName;
		this.version = version;
	}

	public String getProductName() {
		return productName;
	}

	public String getShortProductName() {
		return productName;
	}

	public String getVersion() {
		return version;
	}
}
