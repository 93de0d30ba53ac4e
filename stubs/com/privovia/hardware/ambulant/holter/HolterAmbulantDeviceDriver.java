/* Stand-in for the host application: the driver of a Holter recorder. */
package com.privovia.hardware.ambulant.holter;

public interface HolterAmbulantDeviceDriver {

	String getVersion();
}
