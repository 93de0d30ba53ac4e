/* Stand-in for the host application: the build information of a component (plain). */
package com.privovia.util;

public class ArtefactInfo {

	private final String name;

	private ArtefactInfo(String name) {
		this.name = name;
	}

	public static ArtefactInfo getArtefactInfo(String name) {
		return new ArtefactInfo(name);
	}

	public String getVersion() {
		String version = ArtefactInfo.class.getPackage().getImplementationVersion();
		return version != null ? version : "1.0";
	}

	public String getBuildNo() {
		return name + "-dev";
	}
}
