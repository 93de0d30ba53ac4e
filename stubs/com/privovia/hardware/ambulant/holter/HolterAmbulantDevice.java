/* Stand-in for the host application: the device class of Holter recorders (type only). */
package com.privovia.hardware.ambulant.holter;

public class HolterAmbulantDevice {}
