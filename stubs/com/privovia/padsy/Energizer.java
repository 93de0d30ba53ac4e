/* Stand-in for the host application: a recorder's power source (type only). */
package com.privovia.padsy;

public class Energizer {
}
