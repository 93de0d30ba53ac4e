/* Stand-in for the host application: hears a recorder's online data (type only). */
package com.privovia.hardware.ambulant;

public interface AmbulantDeviceDataListener {}
