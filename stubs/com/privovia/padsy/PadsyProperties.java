/* Stand-in for the host application: its user properties (plain). */
package com.privovia.padsy;

public class PadsyProperties {
}
