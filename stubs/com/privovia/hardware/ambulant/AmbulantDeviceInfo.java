/* Stand-in for the host application: the information about a recorder. */
package com.privovia.hardware.ambulant;

public class AmbulantDeviceInfo {}
