/*
 * Shows an undecorated assistant dialog with its own title bar above a
 * LiveecgSelectPatientListMainPanel that receives the Liveecg and GDT patients. The constructor
 * lays out, packs, centres and shows the dialog and binds Escape to cancelling. How it closes
 * depends on the shared carryOn flag. A plain dispose re-centres the parent and brings it to
 * front. setCarryOn(false), which Escape uses, skips that and disconnects the device through the
 * driver.
 */
package com.privovia.hardware.ambulant.livetec.view.patient;

import com.privovia.database.Patient;
import com.privovia.graphics.PadsyFrameTitle;
import com.privovia.graphics.TableLayout;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.ambulant.assistent.AssistantDialog;
import com.privovia.hardware.ambulant.assistent.AssistantFrame;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgColor;
import com.privovia.oem.OemManager;
import com.privovia.padsy.PadsySession;
import com.privovia.padsy.PadsyText;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class LiveecgSelectPatientListDialog extends AssistantDialog
{
	private static final long serialVersionUID = -3071635400429206938L;

	private static final Logger logger = Logger.getLogger(LiveecgSelectPatientListDialog.class.getName());

	private PadsyFrameTitle frameTitlePanel;


	/** 
	 * Layout List for the frame content pane
	 */
	private final static double[][] LAYOUT_FRAME_CONTENT_PANE = 
	{
				{-1.0},
				{34.0,-1.0}
	};


	private LiveecgDeviceDriver liveecgDriver;
	private Patient liveecgPatient = null;


	/**
	 * True by default, so closing through the window or calling dispose alone keeps the device
	 * connected and returns the parent to the front; only setCarryOn changes it.
	 */
	private boolean carryOn = true;


	private LiveecgSelectPatientListMainPanel mainPanel;



	/**
	 * @param parent
	 * @param title
	 * @param icon
	 * @param liveecgPatient
	 * @param gdtPatient
	 * @param liveecgdriver
	 */
	public LiveecgSelectPatientListDialog(PadsySession padsySession, 
				JFrame parent, String title, Icon icon, 
				Patient liveecgPatient, Patient gdtPatient,
				LiveecgDeviceDriver liveecgdriver)
	{
		// The window title is the formatted assistant text built from title, while the custom
		// title panel shows title itself.
		super(padsySession.getMainFrame(), icon, PadsyText.getFormattedText("AssistentNewPatientFor", title), true);

		this.liveecgPatient = liveecgPatient;
		liveecgDriver = liveecgdriver;

		/*
		 * Frame aufbauen
		 */
		getContentPane().setLayout(new TableLayout(LAYOUT_FRAME_CONTENT_PANE));
		getContentPane().setBackground(LiveecgColor.HELLES_GRAU);

		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setIconImage(OemManager.getOemHandler().getWindowIcon());
		setResizable(true);

		/*
		 * Titel-Panel hinzufügen
		 */
		getContentPane().add(frameTitlePanel = new PadsyFrameTitle(this),"0,0");
		frameTitlePanel.setTitle(icon, title);

		/*
		 * Panele hinzufügen
		 */
		mainPanel = new LiveecgSelectPatientListMainPanel(this, title, icon, liveecgPatient, gdtPatient);
		getContentPane().add(mainPanel,"0,1");

		/*
		 * Settings für Frame
		 */
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// pack runs before centerFrame so the dialog has its final size when its position is
		// computed.
		pack();

		addKeyAction(new EscapeKeyAction());

		centerFrame();

		setVisible(true);

		toFront();
		requestFocusInWindow();

	}


	/**
	 * zentriert den Frame
	 * 
	 */
	private void centerFrame()
	{
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 1920x1080 screen and an 800x600 dialog give the top-left corner (560, 240).
		setLocation((screen.width / 2) - (getWidth() / 2), (screen.height / 2) - (getHeight() / 2));
	}


	@Override
	public void dispose()
	{
		setVisible(false);

		// The parent is re-centred only when carrying on; cancelling through setCarryOn(false)
		// leaves it where it is.
		if(carryOn)
		{
			centerParent();
		}

		super.dispose();
	}



	/**
	 * @param carryOn
	 */
	public void setCarryOn(boolean carryOn)
	{
		// The flag must be set before dispose, since dispose reads it to decide whether to
		// re-centre the parent.
		this.carryOn = carryOn;
		dispose();

		if(!carryOn) 
		{
			disconnectDevice();
		}

	}


	/**
	 * Zentriert den Parent Frame und setzt ihn in den Vordergrund
	 * 
	 */
	private void centerParent()
	{
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// getParent() must be an AssistantFrame, as the cast that follows requires.
		getParent().setLocation(screen.width / 2 - getParent().getWidth() / 2, screen.height / 2 - getParent().getHeight() / 2);
		((AssistantFrame) getParent()).toFront();
	}



	/**
	 * Fuegt dem Dialog eine Tastatur-Aktion hinzu.
	 * 
	 * @param action
	 */
	public void addKeyAction(Action action)
	{
		// The action must carry ACCELERATOR_KEY and NAME. NAME is the key linking the input map
		// entry to the action map entry, so two actions with the same name replace each other.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY),
					action.getValue(Action.NAME));
		getRootPane().getActionMap().put(action.getValue(Action.NAME), action);
	}



	private class EscapeKeyAction extends AbstractAction
	{

		private static final long serialVersionUID = -6771606568736778307L;

		private EscapeKeyAction()
		{
			super("AssistantDialogEscapeAction");
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Escape cancels: the dialog closes without re-centring the parent, and the device is
			// disconnected.
			setCarryOn(false);
		}
	}



	public Patient getOldPatient()
	{
		return liveecgPatient;
	}

	public LiveecgDeviceDriver getDeviceDriver()
	{
		return liveecgDriver;
	}

	public void disconnectDevice()
	{
		try 
		{
			// A failed disconnect is logged and shown as a warning, not rethrown, so callers such
			// as setCarryOn carry on normally.
			liveecgDriver.disconnect();
		}
		catch (DeviceException e) 
		{
			String errmsg = "Unable to disconnect the current device.";
			
			logger.log(Level.SEVERE, errmsg, e);

			JOptionPane.showMessageDialog(null,
					errmsg,
					LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.patients.database.device.error"),
					JOptionPane.WARNING_MESSAGE);
		}
	}


}
