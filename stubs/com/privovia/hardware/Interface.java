/* Stand-in for the host application: an interface a device is connected by. */
package com.privovia.hardware;

public class Interface {}
