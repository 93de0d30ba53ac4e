/* Stand-in for the host application: its device assistant, which takes the chosen patient. */
package com.privovia.hardware.ambulant.assistent;

import com.privovia.database.Patient;
import com.privovia.padsy.PadsySession;

public class AmbulantDeviceAssistant {

	private final PadsySession padsySession;
	private volatile Patient patient;

	public AmbulantDeviceAssistant(PadsySession padsySession) {
		this.padsySession = padsySession;
	}

	/** The step the assistant is in while it runs one of its own; none here. */
	public AssistantStep getStep() {
		return null;
	}

	public PadsySession getPadsySession() {
		return padsySession;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public Patient getPatient() {
		return patient;
	}
}
