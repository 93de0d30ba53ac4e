/* Stand-in for the host application: marks a driver that reads a memory card. */
package com.privovia.hardware.ambulant.holter;

public interface CardReader {}
