/* Stand-in for the host application: its new-patient view (type only). */
package com.privovia.hardware.ambulant.assistent;

public class NewPatientView {}
