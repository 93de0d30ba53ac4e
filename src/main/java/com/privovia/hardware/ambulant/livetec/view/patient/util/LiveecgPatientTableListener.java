/*
 * Marks every mouse click event as consumed, so later isConsumed checks see it as already handled.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LiveecgPatientTableListener extends MouseAdapter{
	
	public LiveecgPatientTableListener(){
		super();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	  	if (!e.isConsumed()){
		  e.consume();
		}
	}//mouseClicked()
	
	
}
