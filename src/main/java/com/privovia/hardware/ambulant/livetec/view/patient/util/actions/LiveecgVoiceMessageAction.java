/*
 * Icon-only action that plays a voice message through the shared Player. A null message leaves the
 * action disabled. Playback first stops whatever is playing, and any failure is logged and
 * disables the action so it can't be retried.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util.actions;

import com.privovia.padsy.PadsyImages;
import com.privovia.util.voice.Player;
import com.privovia.util.voice.VoiceMessage;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public class LiveecgVoiceMessageAction extends AbstractAction {

	private static final long serialVersionUID = -4237224729720764648L;
	private Logger logger = Logger.getLogger(LiveecgVoiceMessageAction.class.getName());
	private VoiceMessage voiceMessage;

	public LiveecgVoiceMessageAction(VoiceMessage voiceMessage){
		// The null name gives an icon without text.
		super(null,PadsyImages.getImageIcon("Lautsprecher-schwarz.png"));
		this.voiceMessage = voiceMessage;
		
		if (voiceMessage == null){
			setEnabled(false);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			Player.getInstance().stopAll();
			Player.getInstance().play(voiceMessage);
			
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Unable to play voice message", ex);
			setEnabled(false);
		}
		
	}

}
