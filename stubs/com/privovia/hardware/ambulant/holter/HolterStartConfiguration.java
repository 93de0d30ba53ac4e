/* Stand-in for the host application: the start configuration of a recorder (type only). */
package com.privovia.hardware.ambulant.holter;

public class HolterStartConfiguration {}
