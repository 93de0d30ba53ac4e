/*
 * Undecorated, non-modal dialog that lists LiveECG recordings for one patient, with a
 * PadsyFrameTitle header and a LiveecgRecordingsMainPanel built on the recording table model. The
 * constructor builds, centers and shows it. Escape or closing calls dispose, which hands a changed
 * auto-calc setting to the driver and re-centers the parent AssistantFrame. The other methods
 * forward to the driver or write the start time and duration into RecordPanel labels, found by
 * child position.
 */
package com.privovia.hardware.ambulant.livetec.view.recording;

import com.privovia.database.Patient;
import com.privovia.graphics.PadsyFrameTitle;
import com.privovia.hardware.ambulant.assistent.AssistantFrame;
import com.privovia.hardware.ambulant.assistent.RecordPanel;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecording;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecordingTableModel;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgColor;
import com.privovia.oem.OemManager;
import com.privovia.padsy.PadsyText;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class LiveecgRecordingsDialog extends JDialog{

	private static final long serialVersionUID = 3076397766086355778L;
	
	private PadsyFrameTitle frameTitlePanel;
    
	private static final double[][] LAYOUT_FRAME_CONTENT_PANE = new double[][] {
        { -1.0 },
        { 34.0, -1.0 },
    };
	
	private LiveecgRecordingTableModel model;
	private LiveecgDeviceDriver liveecgDriver;
	/**
	 * Keeps the constructor's value so that dispose can tell whether setAutoCalc changed it.
	 */
	private boolean autoCalcOld = false;
	private boolean autoCalc = false;
	
	public LiveecgRecordingsDialog(JFrame parent, String title, Icon icon, Patient patient, LiveecgDeviceDriver liveecgdriver, List<LiveecgRecording> liveecgrecordings, boolean autocalc) {
		// false makes the dialog non-modal, so the setVisible(true) at the end of the constructor
		// doesn't block.
		super(parent, false);
		
		liveecgDriver = liveecgdriver;
		autoCalcOld = autocalc;
		setAutoCalc(autocalc);
	
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(LiveecgColor.HELLES_GRAU);
	
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
	
		setIconImage(OemManager.getOemHandler().getWindowIcon());
		setResizable(true);
		
		getContentPane().add(frameTitlePanel = new PadsyFrameTitle(this), BorderLayout.NORTH);
		frameTitlePanel.setTitle(icon, title);
		frameTitlePanel.setPatient(patient);
		
		model = new LiveecgRecordingTableModel(liveecgrecordings);
	
		// Panel hinzufuegen
		getContentPane().add(new LiveecgRecordingsMainPanel(this, model, title), BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	
		// pack must come before centering, which uses the packed size. For example, an 800x600
		// dialog on a 1920x1080 screen goes to (560, 240).
		pack();
	
		// Centers the Dialog on the screen
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation(screen.width / 2 - this.getWidth() / 2, screen.height / 2 - this.getHeight() / 2);
	
		this.addKeyboardAction(new EscapeAction());
	
		setVisible(true);
		toFront();
		requestFocusInWindow();
	}

	@Override
	public void dispose(){
		// Only a changed value reaches the driver. Opened with true and set to false, it calls
		// setAutoCalc(false, true); set back to true before closing, it calls nothing.
		if (autoCalcOld != isAutoCalc()){
			liveecgDriver.setAutoCalc(isAutoCalc(), true);
		}
		
		setVisible(false);
		centerParent();
		super.dispose();
	}
	
	/**
	 * Positioniert das übergeordnete Fenster wieder in der Bildschirmmitte
	 */
	private void centerParent() {
		// The parent is cast to AssistantFrame below, so the dialog needs such a parent. It is
		// centered with the same arithmetic as the dialog.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		getParent().setLocation(screen.width / 2 - getParent().getWidth() / 2, screen.height / 2	- getParent().getHeight() / 2);
		((AssistantFrame) getParent()).toFront();
	}
	
	public void addKeyboardAction(Action action) {
		// WHEN_IN_FOCUSED_WINDOW lets the key fire whichever component in the dialog has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) action.getValue(AbstractAction.ACCELERATOR_KEY), action.getValue(AbstractAction.NAME));
		getRootPane().getActionMap().put(action.getValue(AbstractAction.NAME), action);
	}
	
	/**
	 * Escape without modifiers disposes the dialog, so the auto-calc hand-off and parent
	 * re-centering in dispose run just as on a normal close.
	 */
	private class EscapeAction extends AbstractAction {
		private static final long serialVersionUID = -1710321034342467878L;

		private EscapeAction() {
			super("AssistantDialogEscapeAction");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// ask dialog to close itself
			LiveecgRecordingsDialog.this.dispose();
			}
	}
	
	public void setAutoCalc(boolean autocalc){
		autoCalc = autocalc;
	}
	
	public boolean isAutoCalc(){
		return autoCalc;
	}
	
	public void changeAssistantStartDateTime(long ldate, long ltime){
		Date date = new Date(ldate);
		Date time = new Date(ltime);
	
		// The day comes from ldate and the clock time from ltime, joined as dd.MM.yyyy HH:mm:ss.
		// The label is found by position: first child, its first child, then that panel's second
		// child. A different RecordPanel layout breaks these casts.
		String sdate = new SimpleDateFormat("dd.MM.yyyy").format(date);
		String stime = new SimpleDateFormat("HH:mm:ss").format(time);
		RecordPanel recordpanel = liveecgDriver.getRecordPanel();
		JPanel applicationPanel = (JPanel)recordpanel.getComponents()[0];
		JPanel panel = (JPanel)applicationPanel.getComponents()[0];
		JLabel label = (JLabel)panel.getComponents()[1];
		label.setText(sdate+" "+stime);
    }
	
	
	private String formatRecordingLength(int length) {
		// length is in milliseconds. Under a minute it shows seconds plus the localized
		// abbreviation; otherwise it shows two-digit hours and minutes and drops the seconds. For
		// example, 45000 gives 45 plus the abbreviation, and 5400000 gives 5400 s, shown as 01:30.
		int dauerInSec = length / 1000;
		if (dauerInSec < 60) {
			return String.valueOf(dauerInSec) + " " + PadsyText.getText("AssistentSekAbbreviation");
		} else {
			int std = dauerInSec / 60 / 60;
			int min = (dauerInSec / 60) % 60;
			DecimalFormat df = new DecimalFormat("00");
			return df.format(std) + ":" + df.format(min);
		}
	}
	
	public void changeAssistantDuration(int duration){
		RecordPanel recordpanel = liveecgDriver.getRecordPanel();
		// Uses the same positional lookup as the start time, but through the second child of the
		// first panel.
		JPanel durationpanel = (JPanel)recordpanel.getComponents()[0];
		JPanel panel = (JPanel)durationpanel.getComponents()[1];
		JLabel label = (JLabel)panel.getComponents()[1];
		label.setText(formatRecordingLength(duration));
	}
	
	public void createSelectPatientView(){
		liveecgDriver.createSelectPatientView();
	}
    
	public void setGdtPatientActive(){
		liveecgDriver.setGdtPatientActive();
	}
    
	public boolean isGdtPatientDiff(){
		return liveecgDriver.isGdtPatientDiff();
	}
    
	public String getGdtPatientProfile(){
		return liveecgDriver.getGdtPatientProfile();
	}
	
	public void stopOperation(){
		// Unlike dispose, this skips the auto-calc hand-off and re-centering. It hides the dialog,
		// disposes the parent AssistantFrame, then calls JDialog's dispose directly.
		setVisible(false);
		AssistantFrame assistant = (AssistantFrame)getParent();
		assistant.dispose();
		super.dispose();
	}
}
