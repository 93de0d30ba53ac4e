/*
 * Shows a modal Swing dialog that reports an error or a warning. It has a heading, a message, an
 * optional question and one labelled exit button, and for errors a collapsible detail area with
 * e-mail, save-to-file and print actions. The constructor builds the components and then calls the
 * eight-argument showException, which fills them, packs the dialog and blocks in setVisible(true)
 * until an ExitAction or the window's own close hides it. The chosen code comes back through the
 * static retCode. The Throwable overload turns an exception into that call's texts. The detail
 * actions read the texts back from the components and add createInfoText, which reports system,
 * software, devices and exceptionDate. Printing lays out the whole document again for every page
 * and draws only the lines that fall inside that page's window.
 */
package com.privovia.hardware.ambulant.livetec.view;

import com.ibm.icu.text.SimpleDateFormat;
import com.privovia.graphics.NeuLookAndFeel;
import com.privovia.graphics.PadsyFont;
import com.privovia.graphics.TableLayout;
import com.privovia.hardware.Device;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.DeviceManager;
import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.oem.OemManager;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyException;
import com.privovia.padsy.PadsyImages;
import com.privovia.padsy.PadsyText;
import com.privovia.padsy.log.LogFileFilter;
import com.privovia.software.Anwendung;
import com.privovia.software.SoftwareInfo;
import com.privovia.software.SoftwareManager;
import com.privovia.util.ExtensionFileFilter;
import com.privovia.util.Praktisch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

/**
 * Dialog Klasse für die Anzeige von Exceptions
 */
public class
LiveecgExceptionView
    extends JDialog
{
    private static final long serialVersionUID = -255914107679524827L;

    private static final Logger logger = Logger.getLogger(LiveecgExceptionView.class.getName()); 

    // Rückgabe Definition

    /**
     * Gibt den Rückgabewert für Fehler und Warnungen an
     */
    public static final int RETURN_CODE_1 = 0;

    /**
     * Gibt den Rückgabewert für Fehler und Warnungen an
     */
    public static final int RETURN_CODE_2 = 1;

    /**
     * Gibt den Rückgabewert für ESC bzw. Abbrechen an,
     */
    public static final int RETURN_CANCEL_CODE =2;

    // Meldungstypen

    /**
     * Fehlermeldung
     */
    public static final int ERROR_MESSAGE = 0;

    /**
     * Warnung
     */
    public static final int WARN_MESSAGE = 1;

    /**
     * Leerer String
     */
    public static String EMPTY_STRING = "";

    /**
     * Zeilenvorschub
     */
    public static String OLD_NEW_LINE = "\n";

    /**
     * Höhe der Bilder
     */
    private static int ICON_SIZE = 48;

    /**
     * Property-Key für eMail Provider
     */
    static final String EMAIL_PROVIDER_KEY="email.provider";

    /**
     * Property-Key für eMail-Adresse
     */
    static final String EMAIL_ADDRESS_KEY="email.address";

    /**
     * Line separator for the mailto body. It holds the same "\n" as OLD_NEW_LINE, and
     * convertTextToURI turns it into %0A inside the URI.
     */
    private static final String MAIL_CR = OLD_NEW_LINE;

    /**
     * Item der Fehlermeldung
     */
    private static final Icon errorImage = PadsyImages.getScaledImageIcon("svg/icon-error.svg",ICON_SIZE, ICON_SIZE);

    /**
     * Item für Warnungen
     */
    private static final Icon warningImage = PadsyImages.getScaledImageIcon("svg/icon-warning.svg",ICON_SIZE, ICON_SIZE);

    // GUI Komponenten
    private JLabel        iconLabel;
    /**
     * Bold 20-point heading next to the icon; save, print and e-mail read the heading back from
     * this label.
     */
    private JLabel        messageLabel;
    /**
     * Error text in a non-editable JTextArea with word wrap, so long messages break inside the
     * dialog width instead of widening it; save and print read it back from here.
     */
    private JTextArea     errorLabel;
    /**
     * Question text; showException hides it when the text is empty, so its grid row takes no
     * height.
     */
    private JTextArea     questionLabel;
    /**
     * Details shown in the collapsible panel (the stack trace when the Throwable overload is
     * used); it is emptied on every show and filled only for error messages, and save, print and
     * e-mail take their details from it.
     */
    private JTextArea     detailText;
    /**
     * Panel holding the detail text and the e-mail, save and print buttons; showException always
     * leaves it hidden, and only ShowDetailsAction shows it.
     */
    private JPanel        detailPanel;

    // Objekt das die Exception beschreibt
    Throwable     ex =null;

    /**
     * Der Rückgabewert des Dialoges
     */
    static int     retCode = RETURN_CANCEL_CODE;

    // Hilfsobjekte

    /**
     * Aktion zum Anzeigen der Exception bzw. zum Ausblenden
     */
    ShowDetailsAction  showDetailsAction = new ShowDetailsAction();

    /**
     * Action zum Ausdrucken der Exception
     */
    Action printAction = new PrintAction();

    /**
     * Action zum Speichern der Exception
     */
    Action saveAction = new SaveAction();

    /**
     * Action zum Mailen der Exception
     */
    Action eMailAction = new EMailAction();

    /**
     * Resources
     */
    public static DriverBundle DRIVER_TEXT = 
    	new DriverBundle(LiveecgDeviceDriver.class);

    /**
     * Aktion des zweiten Buttons
     */
    ExitAction    exit2Action = new ExitAction(DRIVER_TEXT.getText("panel.abort"), RETURN_CODE_2);

    JButton exit1Button;
    /**
     * Shown or hidden by showException depending on exit2Text, and made the root pane's default
     * button only when no first button text is given.
     */
    JButton exit2Button;
    /**
     * Visible only for ERROR_MESSAGE, so warnings offer no way to open the detail panel.
     */
    JButton detailButton;
    
    /**
     * Exceptiondatum
     */
    private Date exceptionDate;
    /**
     * der zuletzt angeklickte  Button im Modus
     * {@link #ERROR_MESSAGE ERROR_MESSAGE}
     */
    private int lastActionSelected=-1;

    /**
     * Ctor
     * 
     * @param frame Der übergeordnete Frame dieses Dialogs
     * @param titleText Der Titel dieses Dialogs
     * @param headingText Die ergänzende Überschrift
     * @param errorText Die Fehlermeldung
     * @param questionText Die Frage im Dialog
     * @param exit1Text Der Text für 1. Button oder <I>null</I>
     * @param exit2Text Der Text für 2. Button oder <I>null</I>
     * @param details Spezifizierende Daten
     * @param messageType {@link #ERROR_MESSAGE Fehler} oder {@link #WARN_MESSAGE Warnung}
     * 
     */
     public LiveecgExceptionView(javax.swing.JFrame frame,
    		 		String titleText, 
    		 		String headingText, 
    		 		String errorText,
    		 		String questionText, 
    		 		String exit1Text, 
    		 		String exit2Text, 
    				String details,
    				int messageType) 
     {
         // Modal: setVisible(true) inside showException blocks, so this constructor returns only
         // after the user has closed the dialog.
         super(frame, true);

         getRootPane().setName(getClass().getName());
         
         // The components must exist before showException runs, because it writes every text and
         // visibility into them.
         initComponents ();

         // The size is fixed for the user; only the details toggle changes the height, by code.
         setResizable(false);

         // By the time this call returns, the dialog has been closed, so the value is the final
         // exit code, which is kept for getActionSelected.
         lastActionSelected = showException (titleText, 
        		 			headingText, 
                      		errorText, 
        		 			questionText, 
                      		exit1Text, 
                    		exit2Text, 
                    		details, 
                    		messageType);
    }

    /**
     * Initialisiert die GUI Komponenten
     */
     private void initComponents ()
     {
         // Builds everything on floorPanel's GridBag grid: column 1 holds the icon, column 2 holds
         // heading, error and question in rows 1 to 3, row 4 the button row, row 5 the detail
         // panel and row 6 a 500-pixel strut.
         JPanel                   floorPanel;
         JPanel                   buttonPanel;
         GridBagConstraints       gridBagConstraints1;
         GridBagConstraints       gridBagConstraints2;

         floorPanel = new JPanel(new GridBagLayout());
         floorPanel.setMaximumSize(new Dimension(500, 1000));
         floorPanel.setRequestFocusEnabled(false);

         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 1;
         gridBagConstraints1.gridy = 1;
         gridBagConstraints1.gridheight = 1;
         gridBagConstraints1.fill = GridBagConstraints.BOTH;
         gridBagConstraints1.insets = new java.awt.Insets(24, 24, 0, 24);
         gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
         // Starts with the warning icon; showException replaces it according to the message type
         // on every show.
         iconLabel = new JLabel(warningImage);
         iconLabel.setVerticalAlignment(SwingConstants.TOP);
         iconLabel.setRequestFocusEnabled(false);
         floorPanel.add(iconLabel, gridBagConstraints1);

         messageLabel = new JLabel(EMPTY_STRING);
         messageLabel.setForeground(java.awt.Color.black);
         messageLabel.setFont(PadsyFont.getBoldFont(20));
         messageLabel.setVerticalAlignment(SwingConstants.CENTER);
         messageLabel.setRequestFocusEnabled(false);
         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 2;
         gridBagConstraints1.gridy = 1;
         gridBagConstraints1.fill = GridBagConstraints.BOTH;
         gridBagConstraints1.anchor = GridBagConstraints.WEST;
         // Only column 2 has horizontal weight, so extra width goes to the texts and the icon
         // column stays as wide as the 48-pixel icon plus insets.
         gridBagConstraints1.weightx = 1.0;
         gridBagConstraints1.insets=new java.awt.Insets(10, 0, 0, 0);
         floorPanel.add(messageLabel, gridBagConstraints1);

         errorLabel = new JTextArea(EMPTY_STRING);
         errorLabel.setEditable(false);
         errorLabel.setLineWrap(true);
         errorLabel.setWrapStyleWord(true);
         // Painting the text areas in the dialog's background colour makes them look like plain
         // labels while keeping line wrapping.
         errorLabel.setBackground(getBackground());
         errorLabel.setForeground(java.awt.Color.black);
         errorLabel.setFont(PadsyFont.getBoldFont(18));
         // Not focusable, so keyboard focus and Enter stay with the buttons.
         errorLabel.setFocusable(false);
         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 2;
         gridBagConstraints1.gridy = 2;
         gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints1.weightx = 1.0;
         gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 10);
         floorPanel.add(errorLabel, gridBagConstraints1);

         questionLabel = new JTextArea(EMPTY_STRING);
         questionLabel.setEditable(false);
         questionLabel.setLineWrap(true);
         questionLabel.setWrapStyleWord(true);
         questionLabel.setBackground(getBackground());
         questionLabel.setForeground(java.awt.Color.black);
         questionLabel.setFont(PadsyFont.getBoldFont(18));
         questionLabel.setFocusable(false);
         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 2;
         gridBagConstraints1.gridy = 3;
         gridBagConstraints1.gridwidth = 1;
         gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints1.insets=new java.awt.Insets(10, 0, 0, 10);
         gridBagConstraints1.weightx = 1.0;
         floorPanel.add(questionLabel, gridBagConstraints1);

         buttonPanel = new JPanel(new GridBagLayout());
         buttonPanel.setRequestFocusEnabled(false);
         // The exit button sits at grid x 2 and the details button at x 3 with a 15-pixel gap,
         // both in one row of their own panel.
         exit2Button = new NewJButton(exit2Action);
         exit2Button.setFont(PadsyFont.getBoldFont(18));
         gridBagConstraints2 = new GridBagConstraints();
         gridBagConstraints2.gridx = 2;
         gridBagConstraints2.gridy = 1;
         gridBagConstraints2.insets=new java.awt.Insets(0, 0, 0, 5);
         buttonPanel.add(exit2Button, gridBagConstraints2);

         detailButton = new NewJButton(showDetailsAction);
         detailButton.setFont(PadsyFont.getBoldFont(18));
         gridBagConstraints2 = new GridBagConstraints();
         gridBagConstraints2.gridx = 3;
         gridBagConstraints2.gridy = 1;
         gridBagConstraints2.insets=new java.awt.Insets(0, 15, 0, 0);
         buttonPanel.add(detailButton, gridBagConstraints2);

         // The button row spans both columns and fills horizontally, below the question row.
         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 1;
         gridBagConstraints1.gridy = 4;
         gridBagConstraints1.gridwidth = 2;
         gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints1.insets=new java.awt.Insets(10, 10, 15, 34);
         gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
         gridBagConstraints1.weightx = 0.5;
         gridBagConstraints1.weighty = 0.0;
         floorPanel.add(buttonPanel, gridBagConstraints1);

         // Detailanzeige des Exception-Dialogs
         detailPanel = new JPanel(new BorderLayout());
         detailPanel.setBorder(new BevelBorder(javax.swing.border.BevelBorder.LOWERED));
         detailPanel.setRequestFocusEnabled(false);

         detailText = new JTextArea();
         detailText.setEditable(false);
         // Tab size 3 keeps indented stack-trace lines compact in the detail area.
         detailText.setTabSize(3);
         detailText.setFocusable(false);

         // The scroll pane lets long stack traces scroll inside the fixed detail height instead of
         // stretching the dialog.
         JScrollPane detailScrollPane=new JScrollPane(detailText);
         detailScrollPane.setFocusable(false);
         detailPanel.add(detailScrollPane, BorderLayout.CENTER);

         // The e-mail, save and print buttons sit at cells "1,1", "3,1" and "5,1" of this grid;
         // the remaining column and row entries lie between and around them.
         JPanel detailButtonPanel=new JPanel(new TableLayout(new double[] { 0.0,
        		 								-2.0, -1.0, -2.0, 2.0, -2.0, 0.0 }, 
        		 								new double[] { 0.0, -2.0, 0.0 }));
         detailButtonPanel.setFocusable(false);
         javax.swing.JButton eMailButton = new NewJButton(eMailAction);
         eMailButton.setFont(PadsyFont.getBoldFont(18));
         detailButtonPanel.add(eMailButton, "1,1");

         javax.swing.JButton saveButton = new NewJButton(saveAction);
         saveButton.setFont(PadsyFont.getBoldFont(18));
         detailButtonPanel.add(saveButton, "3,1");

         javax.swing.JButton printButton = new NewJButton(printAction);
         // The print button is never taken as the root pane's default button, so Enter cannot
         // start a print job.
         printButton.setDefaultCapable(false);
         printButton.setFont(PadsyFont.getBoldFont(18));
         detailButtonPanel.add(printButton, "5,1");

         detailPanel.add(detailButtonPanel, BorderLayout.SOUTH);

         // Hidden at start; showException hides it again on every show, and ShowDetailsAction
         // toggles it.
         detailPanel.setVisible(false);

         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 1;
         gridBagConstraints1.gridy = 5;
         gridBagConstraints1.gridwidth = 2;
         gridBagConstraints1.fill = GridBagConstraints.BOTH;
         gridBagConstraints1.insets=new java.awt.Insets(0, 10, 0, 10);
         gridBagConstraints1.weightx = 1.0;
         // Row 5 is the only row with vertical weight, so the 200 pixels that ShowDetailsAction
         // adds or removes go to the detail panel.
         gridBagConstraints1.weighty = 1.0;
         floorPanel.add(detailPanel, gridBagConstraints1);

         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 1;
         gridBagConstraints1.gridy = 6;
         gridBagConstraints1.gridwidth = 2;
         gridBagConstraints1.fill = GridBagConstraints.NONE;
         gridBagConstraints1.weightx = 0.0;
         gridBagConstraints1.weighty = 0.0;
         // With zero weights, this strut alone forces row 6 to 500 pixels, so the packed dialog is
         // never narrower than that plus the insets.
         floorPanel.add(Box.createHorizontalStrut(500), gridBagConstraints1);

         getContentPane().add(floorPanel);
         // Initial default button; showException clears and reassigns it on every show.
         getRootPane().setDefaultButton(exit2Button);
    }

     /**
      * Zeigt die übergebene Exception an
      * 
      * @param titleText Der Titel dieses Dialogs
      * @param headingText Die ergänzende Überschrift
      * @param e Die anzuzeigende Exception
      * @param questionText Die Frage im Dialog
      * @param exit1Text Der Text für 1. Button oder <I>null</I>
      * @param exit2Text Der Text für 2. Button oder <I>null</I>
      */
     public int showException (String titleText,
    		 				   String headingText, 
    		 				   Throwable e,
    		 				   String questionText, 
    		 				   String exit1Text, 
    		 				   String exit2Text) 
     {
    	 int retval=RETURN_CODE_1;
    	 
    	 // The eight-argument overload sets the timestamp again right afterwards, so the date that
    	 // ends up in createInfoText and the printout is the one from that call.
    	 exceptionDate = new Date();
         // Holt die Stelle, an der die Exception ausgelöst wurde
         java.io.CharArrayWriter stackWriter=new java.io.CharArrayWriter();
         // The printed stack trace, collected into memory, becomes the details text passed to the
         // other overload.
         e.printStackTrace(new java.io.PrintWriter(stackWriter));

         if (e instanceof PadsyException)
         {
             PadsyException pe = (PadsyException) e;
             // Each text the PadsyException supplies wins when it is non-null; otherwise the
             // caller's parameter is used. Only a type equal to WARN_MESSAGE stays a warning: for
             // example getType() 1 gives a warning, while 0 or any other number gives an error.
             // The error text is always the exception's own message.
             retval = showException(pe.getTitleText() == null ? titleText    : pe.getTitleText(),
            		 				pe.getHeadingText() == null ? headingText : pe.getHeadingText(),
                                    e.getMessage(),
                                    (pe.getQuestionText() == null ? questionText : pe.getQuestionText()),
                                    (pe.getExit1Text()    == null ? exit1Text    : pe.getExit1Text()),
                                    (pe.getExit2Text()    == null ? exit2Text    : pe.getExit2Text()),
                                    stackWriter.toString(),
                                    (pe.getType()         == WARN_MESSAGE   ? WARN_MESSAGE : ERROR_MESSAGE));
         }
         else
         {
             // Other throwables are always shown as errors; when the message is null, toString()
             // is used instead, so a NullPointerException without a message shows at least its
             // class name.
             retval = showException (titleText, 
            		 				headingText, 
            		 				(e.getMessage() == null) ? e.toString() : e.getMessage(), 
            		 				questionText, 
            		 				exit1Text, 
            		 				exit2Text, 
            		 				stackWriter.toString(),
            		 				ERROR_MESSAGE);
         };
         
         // The value is retCode as set when the modal dialog closed: an exit button's code or
         // RETURN_CANCEL_CODE.
         return retval;
     }

     /**
      * Zeigt eine Fehlermeldung
      * 
      * @param titleText Der Titel dieses Dialogs
      * @param headingText Die ergänzende Überschrift
      * @param errorText Die Fehlermeldung
      * @param questionText Die Frage im Dialog
      * @param exit1Text Der Text für 1. Button oder <I>null</I>
      * @param exit2Text Der Text für 2. Button oder <I>null</I>
      * @param details Spezifizierende Daten
      * @param messageType {@link #ERROR_MESSAGE Fehler} oder {@link #WARN_MESSAGE Warnung}
      */
      public int showException (String titleText, 
    		  					String headingText, 
    		  					String errorText, 
    		  					String questionText, 
    		  					String exit1Text, 
    		  					String exit2Text, 
    		  					String details,
    		  					int messageType)
     {
         // Resets the toggle flag together with the panel hidden below, so the first click on the
         // details button after each show opens the panel instead of shrinking the dialog.
         showDetailsAction.setShow(false);
         // Timestamp that createInfoText and the print header read, taken when the dialog is
         // filled.
         exceptionDate = new Date();
         
         // A null question becomes empty, so the length test below can hide the question area
         // without a null check.
         if (questionText==null)
        	 questionText = EMPTY_STRING;

         setTitle(titleText);
         
         // The error type gets the error decoration and icon and makes the details button
         // available; the warning type uses the warning decoration and hides that button.
         if (messageType ==ERROR_MESSAGE)
         {
             getRootPane().setWindowDecorationStyle(JRootPane.ERROR_DIALOG);

             iconLabel.setIcon(errorImage);
             detailButton.setVisible(true);
         }
         else
         {
             getRootPane().setWindowDecorationStyle(JRootPane.WARNING_DIALOG);

             iconLabel.setIcon(warningImage);
             detailButton.setVisible(false);
         }

         messageLabel.setText(headingText);
         errorLabel.setText(errorText);
         questionLabel.setText(questionText);

         // An empty question hides its text area so it adds no blank row to the packed height.
         if (questionText.length()==0)
             questionLabel.setVisible(false);
         else
             questionLabel.setVisible(true);

         // Clears any default button left from an earlier show; only the branch below may set a
         // new one.
         getRootPane().setDefaultButton(null);

         // Without exit2Text the button is hidden and the window's own close is the way out, which
         // answers RETURN_CANCEL_CODE.
         if (exit2Text!=null)
         {
             // Renaming the action updates the label of the button bound to it.
             exit2Action.setName(exit2Text);
             exit2Button.setVisible(true);
             
             // Enter triggers the second button only when no first button text was given.
             if (exit1Text==null)
                 getRootPane().setDefaultButton(exit2Button);
         }
         else
             exit2Button.setVisible(false);

         detailButton.setSelected(false);
         // Cleared first, so a warning keeps empty details and save, print and e-mail show nothing
         // from an earlier error.
         detailText.setText(EMPTY_STRING);
         
         // For errors the dialog is packed once with the still-empty detail panel visible, and
         // only then are the details written into the text area.
         if (messageType ==ERROR_MESSAGE)
         {
             detailPanel.setVisible(true);
             pack();
             detailText.setText(details);
         };
         
         // The panel ends hidden in both cases and the dialog is packed to its compact height; the
         // details button adds it back.
         detailPanel.setVisible(false);
         pack();

         // The width is set to 500 before the final pack; the packed width follows the preferred
         // sizes, with the 500-pixel strut setting the lower bound.
         setSize (500, getSize ().height);
         pack ();

         // Centres the dialog over the owner frame passed to the constructor.
         setLocationRelativeTo(getOwner());
         // Closed by the window itself, the dialog answers RETURN_CANCEL_CODE.
         retCode = RETURN_CANCEL_CODE;
         // Blocks here, since the dialog is modal, until ExitAction or the window's close hides
         // it.
         setVisible(true);

         // Read after setVisible returns, so it is the code written by ExitAction, or the cancel
         // code set just above.
         return retCode;
     }

     /**
      * Schließt den Dialog
      */
     private void closeDialog() 
     {
         // Hiding a modal dialog releases the blocked setVisible(true) in showException; the
         // dialog is not disposed, so showException can be called on it again.
         setVisible(false);
     }
     
     /**
      * Button with a width floor of 80 pixels for both minimum and preferred size, so short labels
      * do not give tiny buttons; it also implements NeuLookAndFeel.
      */
     class NewJButton extends javax.swing.JButton implements NeuLookAndFeel
     {
		private static final long serialVersionUID = 6999951977299527616L;
    	 
    	 public NewJButton(Action action)
    	 {
    		 super(action);
    	 }
    	 
		/* (Kein Javadoc)
		 * @see javax.swing.JComponent#getMinimumSize()
		 */
		@Override
		public Dimension getMinimumSize() {
			Dimension min = super.getMinimumSize();
			// Only the width is raised: for example, a computed minimum of 45 by 30 becomes 80 by
			// 30, while 130 stays 130.
			min.width = Math.max (min.width, 80);
			return min;
		}

		/* (Kein Javadoc)
		 * @see javax.swing.JComponent#getPreferredSize()
		 */
		@Override
		public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();
			// Same floor for the preferred size, which the GridBag and table layouts use for these
			// buttons.
			pref.width = Math.max (pref.width, 80);
			return pref;
		}
     }

     /**
      * Hilfe Objekt um die Details der Exception anzuzeigen
      */
     class ShowDetailsAction 
     	   extends AbstractAction
     {
		private static final long serialVersionUID = -4961099354767502650L;
		/**
		 * Mirrors whether the detail panel is shown; it stays in step only because showException
		 * resets it to false whenever it hides the panel.
		 */
		private boolean show=false;

         ShowDetailsAction ()
         {
             super (PadsyText.getText("ExceptionDetailsText"));
         }

         public void actionPerformed(ActionEvent e) 
         {
             // Flips the flag and changes the height by 200 pixels: for example 320 becomes 520 on
             // the first click and goes back to 320 on the second, with the width unchanged.
             show=!show;
             LiveecgExceptionView.this.setSize (LiveecgExceptionView.this.getSize().width, 
            		 								LiveecgExceptionView.this.getSize().height + (show ? 200 : -200));
             LiveecgExceptionView.this.detailPanel.setVisible(show);
             // Re-lays out the dialog at its new size so the shown or hidden panel takes effect at
             // once.
             LiveecgExceptionView.this.doLayout();
         }

         /**
          * Sets only the flag; it does not change the panel's visibility or the dialog's size, so
          * callers must hide the panel to match, as showException does.
          */
         public void setShow(boolean show)
         {
             this.show = show;
         }
     }

     /**
      * Hilfe Objekt um die Exception Botschaft zu speichern
      */
     class SaveAction 
     	   extends AbstractAction 
     {
		private static final long serialVersionUID = -6227049957612856862L;

		SaveAction ()
         {
             super (PadsyText.getText("ExceptionSaveText"));
         }

         public void actionPerformed( ActionEvent e )
         {
             // Starts browsing in the working directory and filters the list to .erf files.
             JFileChooser chooser = new JFileChooser(".");
             ExtensionFileFilter filter = new ExtensionFileFilter("erf","Error Report Files");
             chooser.setFileFilter(filter);
             chooser.setDialogTitle(PadsyText.getText("ExceptionSaveDialogTitle"));
             chooser.setApproveButtonText(PadsyText.getText("ExceptionSaveButtonText"));
             chooser.setSelectedFile(new File("Error.erf"));

             // An open dialog serves as the save dialog by way of the custom title and approve
             // text; the chooser is placed relative to the button that fired the action.
             int returnVal = chooser.showOpenDialog(((Component)e.getSource()));
             if(returnVal == JFileChooser.APPROVE_OPTION)
             {
                 File exportFile=chooser.getSelectedFile();

                 // Case-insensitive test: "bericht" becomes "bericht.erf", while "Bericht.ERF" is
                 // kept as it is.
                 if (!chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".erf"))
                      exportFile=new File(chooser.getSelectedFile().getAbsolutePath()+".erf");

                 boolean exportFiles=true;

                 if (exportFile.exists())
                 {
                     // An existing file is only overwritten after the user confirms.
                     int ret=JOptionPane.showConfirmDialog(((Component)e.getSource()),
                                      PadsyText.getFormattedText("ExceptionSaveError1",exportFile),
                                      PadsyText.getText("OverwriteText"), JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.WARNING_MESSAGE);

                     // An OK_CANCEL dialog returns OK_OPTION, which has the same value, 0, as
                     // YES_OPTION, so OK means write and Cancel or closing the box means skip.
                     exportFiles=ret==JOptionPane.YES_OPTION;
                 }

                 if (exportFiles)
                     try (PrintWriter pw=new PrintWriter(new FileOutputStream(exportFile),true))
                     {
                         // The writer flushes on every println; any failure, including opening the
                         // file and a write error the writer keeps to itself, shows the second save
                         // error message.
                         pw.println(createInfoText(OLD_NEW_LINE));
                         // After the system information come three label-and-value pairs: heading,
                         // error text and details, each taken from the dialog's current
                         // components.
                         pw.println(PadsyText.getText("ExceptionMessageLabel"));
                         pw.println(LiveecgExceptionView.this.messageLabel.getText());
                         pw.println(PadsyText.getText("ExceptionErrorLabel"));
                         pw.println(LiveecgExceptionView.this.errorLabel.getText());
                         pw.println(PadsyText.getText("ExceptionDetailsLabel"));
                         pw.println(LiveecgExceptionView.this.detailText.getText());
                         pw.close();
                         if (pw.checkError())
                             throw new java.io.IOException(exportFile.getPath());
                     }
                     catch (Exception ex)
                     {
                         // Any failure in the try block, including the IOException thrown above
                         // when checkError reports a problem, ends here with the second save error
                         // text.
                         JOptionPane.showConfirmDialog(((Component)e.getSource()),
                                          PadsyText.getFormattedText("ExceptionSaveError2",exportFile),
                                          EMPTY_STRING, JOptionPane.YES_NO_OPTION,
                                          JOptionPane.WARNING_MESSAGE);
                     };
             };
         }
     }

     /**
      * Hilfe Objekt um den Dialog zu beenden
      */
     class ExitAction 
     	   extends AbstractAction
     {
		private static final long serialVersionUID = 890020469985748051L;
		/**
		 * Code this button reports back through the static retCode.
		 */
		int code = 0;

         ExitAction (String label, int code)
         {
             super(label);
             this.code =code;
         }

         public void setName(String text)
         {
             // putValue fires a property change, so every button built from this action shows the
             // new text.
             this.putValue(NAME, text);
         }

         public void actionPerformed(ActionEvent e) 
         {
             // Writes the shared static retCode before hiding, so the blocked showException
             // returns this code once setVisible(true) comes back.
             retCode =code;
             closeDialog();
         }
     }

     /**
      * Hilfe Objekt um Exception zu drucken
      */
     class PrintAction 
     	   extends AbstractAction
     	   implements Printable
     {
		private static final long serialVersionUID = 4349840283545367714L;
		/**
		 * Vertical shift for content below the page header: 0 on page 0 and two font heights plus
		 * 15 on later pages; printHeader sets it, and both drawString methods add it to every
		 * line.
		 */
		private int offsetHead = 0;

         PrintAction()
         {
             super(PadsyText.getText("ExceptionPrintButtonText"));
         }

        public void actionPerformed(ActionEvent e)
        {
            PrinterJob printJob=PrinterJob.getPrinterJob();
            // The job calls print with page indexes 0, 1, 2 and so on until print answers
            // NO_SUCH_PAGE.
            printJob.setPrintable(this);
			printJob.setJobName(PadsyText.getText("ExceptionMailTopic"));

            // Printing starts only if the user confirms the print dialog; cancelling does nothing.
            if (printJob.printDialog())
			{
				try
				{
				    // Requests ISO A4 paper for the job.
				    PrintRequestAttributeSet attrs =
	                    new HashPrintRequestAttributeSet(MediaSizeName.ISO_A4);
					printJob.print(attrs);
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any print failure is shown to the user with the exception's message, under
					// the print button's title.
					JOptionPane.showMessageDialog(LiveecgExceptionView.this, ex.getMessage(),
							PadsyText.getText("ExceptionPrintButtonText"), JOptionPane.ERROR_MESSAGE);
				}
			};
        }

        /**
         * Layout cursor for one print call: y is the running baseline in whole-document
         * coordinates, and top and bottom bound the document y range that belongs to the page
         * being printed.
         */
        class PrintHelper
        {
            double top;
            double bottom;

            int y;

            @Override
            public String toString()
            {
                return "Top: "+top+" Bottom: "+bottom+" Y: "+y;
            }
        }

        /**
         * Draws the address block, installed software, devices and operating system at the top of
         * the document, and on later pages a page-number and date line. It returns 0 if any of its
         * flowing lines landed on this page, otherwise printPage unchanged.
         */
        int  printHeader(Graphics2D g2d,
                         PageFormat pageFormat,
                         PrintHelper ph,
                         int printPage,
                         int page)
        {
            // The drawString helpers set this to 0 when a line falls on the current page and pass
            // it through otherwise.
            int retval=printPage;

            int licenceWidth=0;

            String name1 = EMPTY_STRING;
            String name2 = EMPTY_STRING;
            String street = EMPTY_STRING;
            String address = EMPTY_STRING;
            String serial = EMPTY_STRING;

            String anAddress=PadsyText.getText("PrintExTo")+" ";
            String vonAddress=PadsyText.getText("PrintExFrom")+" ";


            FontMetrics fontMetrics=g2d.getFontMetrics();

            // The "from" label carries the stamp text plus spaces, and its width offsets the
            // right-hand column below.
            vonAddress += PadsyText.getText("PrintExStempel")+"   ";

            // The print time, not the time of the exception; it appears in the page heading and
            // next to the software line.
            String datum=PadsyDateFormat.format(Calendar.getInstance().getTime());

            offsetHead=0;

            // On pages after the first, a two-line page heading is drawn directly at the top,
            // outside the flowing layout, and the page window is redefined to leave room for it.
            if (page>0)
            {
                licenceWidth=Math.max(fontMetrics.stringWidth(name1), licenceWidth);
                licenceWidth=Math.max(fontMetrics.stringWidth(serial), licenceWidth);

                // Caps the right column at two thirds of the printable width: with a width of 480
                // the cap is 320.
                if (licenceWidth>(int)(2*pageFormat.getImageableWidth()/3))
                    licenceWidth=(int)(2*pageFormat.getImageableWidth()/3);

                int licencePos =(int)pageFormat.getImageableWidth()-licenceWidth;

                int fontHeight=fontMetrics.getHeight();

                // The page index is zero-based, so page 1 is printed as page 2.
                g2d.drawString(PadsyText.getFormattedText("PrintExPage", String.valueOf(page+1)),
                               0, fontHeight);
                g2d.drawString(name1, licencePos, fontHeight);

                g2d.drawString(datum,0, 2*fontHeight );
                g2d.drawString(serial, licencePos, 2*fontHeight);

                // Example: with a font height of 14, offsetHead is 2*14+15 = 43.
                offsetHead= (2*fontHeight)+15;
                // With an imageable height of 700 and offsetHead 43, each later page holds 657
                // pixels of content: page 1 covers document y [700,1357) and page 2 covers
                // [1357,2014), while page 0 covers [0,700) from print. The windows abut, so every
                // line lands on exactly one page.
                ph.top = (page*(pageFormat.getImageableHeight()-offsetHead))+offsetHead;
                ph.bottom = ((page+1)*(pageFormat.getImageableHeight()-offsetHead))+offsetHead;
            }

            // The width is computed again for the address block; on later pages it keeps the
            // maximum found above.
            licenceWidth=Math.max(fontMetrics.stringWidth(name1), licenceWidth);
            licenceWidth=Math.max(fontMetrics.stringWidth(name2), licenceWidth);
            licenceWidth=Math.max(fontMetrics.stringWidth(street), licenceWidth);
            licenceWidth=Math.max(fontMetrics.stringWidth(address), licenceWidth);
            licenceWidth=Math.max(fontMetrics.stringWidth(serial), licenceWidth);

            if (licenceWidth>(int)(2*pageFormat.getImageableWidth()/3))
                licenceWidth=(int)(2*pageFormat.getImageableWidth()/3);

            int anWidth   = fontMetrics.stringWidth(anAddress);
            int vonWidth  =fontMetrics.stringWidth(vonAddress);
            // Positions the right column so that the "from" label plus the widest right-column
            // text end at the right margin.
            int licencePos =(int)pageFormat.getImageableWidth()-licenceWidth-vonWidth;

            // First address row: the "to" label with the vendor name on the left, and the "from"
            // label with name1 on the right.
            retval =drawString(g2d, anAddress+OemManager.getOemHandler().getVendorName(), 
            					0, vonAddress+name1, licencePos, 
                                ph, retval);
            // Later right-column rows start after the "from" label's width, and later left-column
            // rows start at anWidth, under the text after the "to" label.
            licencePos +=vonWidth;
            retval =drawString(g2d, PadsyText.getText("info.developmentService"), 
            					anWidth, name2, 
            					licencePos, ph, retval);
            retval =drawString(g2d, street, licencePos, ph, retval);

            String addressText = PadsyText.getText("info.telephone")+" "
            							+OemManager.getOemHandler().getServiceTelefonNo();
            retval =drawString(g2d, addressText, anWidth, address, licencePos, ph, retval);

            addressText = PadsyText.getText("info.fax")+" "+OemManager.getOemHandler().getFaxNo();
            retval =drawString(g2d, addressText, anWidth, serial, licencePos, ph, retval);

            // Blank gap of 20 pixels between the address block and the software list.
            ph.y +=20;

            SoftwareManager softwareManager = SoftwareManager.getInstance();
            String info = PadsyText.getText("ExceptionViewNoSoftware");
            ArrayList<String> info_anwendungen = new ArrayList<String>();
            if (softwareManager != null)
            {
                // The main product is printed with its full name and version, and each application
                // with its short product name and version.
                info=softwareManager.getPadsySoftwareInfo().getProductName()+" V"+softwareManager.getPadsySoftwareInfo().getVersion();
                Anwendung[] anwendung=softwareManager.getAnwendungen();
                for (int i=0;i<anwendung.length;i++)
                {
                    SoftwareInfo softwareInfo=anwendung[i].getSoftwareInfo();
                    info_anwendungen.add(softwareInfo.getShortProductName()+" V"+softwareInfo.getVersion());
                };
            }
            DeviceManager deviceManager = DeviceManager.getInstance();
            // Each device gets its name and driver version; a device whose lookup throws
            // DeviceException is listed with the unknown-device text, and the other devices still
            // appear.
            Device[] devices=deviceManager.getDevices(null);

            ArrayList<String> info_devices = new ArrayList<String>();
            if ((devices!=null) && (devices.length>0))
            {
                int j=devices.length;

                for (int i=0;i<j;i++)
                {
                    String deviceName = null;
                    try {
                        deviceName=devices[i].getDeviceName()+" V"+devices[i].getDeviceDriver().getVersion();
                    } catch (DeviceException e) {
                        deviceName=PadsyText.getText("ExceptionViewUnknownDevice");
                    }
                    info_devices.add(deviceName);
                };
            };

            String os=System.getProperty("os.name")+" V"+System.getProperty("os.version");

            // Right-aligns the print date on the same row as the main software line.
            int datumPos =(int)pageFormat.getImageableWidth()-
                                                   fontMetrics.stringWidth(datum);

            retval = drawString(g2d, info, 0, datum, datumPos, ph, retval);

            if (!info_anwendungen.isEmpty())
            {
                for (Iterator<String> iterator = info_anwendungen.iterator(); iterator.hasNext();) {
					// Applications and devices are indented by two spaces, each on its own line.
					retval = drawString(g2d, "  "+iterator.next(), 0, ph, retval);
				}
                ph.y +=5;
            }

            if (!info_devices.isEmpty())
            {
                for (Iterator<String> iterator = info_devices.iterator(); iterator.hasNext();) {
					retval = drawString(g2d, "  "+iterator.next(), 0, ph, retval);
				}
                ph.y +=5;
            }

            // Operating system name and version end the header, followed by a 10-pixel gap.
            retval = drawString(g2d, os, 0, ph, retval);

            ph.y +=10;
            return retval;
        }

        /**
         * Draws two texts on one baseline. It first advances y by one font height, then draws only
         * if the line's lowest pixel (baseline plus descent) lies inside [top, bottom). Example:
         * top 700, bottom 1357, offsetHead 43 and y 1350 with descent 3 give minY 1353, drawn at
         * 1350-700+43 = 693; the next line, at y 1364, has minY 1367 and is skipped here but lands
         * on the next page at 1364-1357+43 = 50.
         */
        int drawString(Graphics2D g2d,
                               String text1, int x1,
                               String text2, int x2,
                               PrintHelper ph,
                               int printPage)
        {
             FontMetrics fontMetrics=g2d.getFontMetrics();
             ph.y +=fontMetrics.getHeight();
             int minY=ph.y+fontMetrics.getDescent();

             if ((minY>=ph.top) && (minY<ph.bottom))
             {
                 g2d.drawString(text1, x1, (int)(ph.y-ph.top)+offsetHead);
                 g2d.drawString(text2, x2, (int)(ph.y-ph.top)+offsetHead);
                 printPage =0;
             };

             return printPage;
        }

        /**
         * Single-text form with the same rule: y advances by one font height, and the text is
         * drawn only when baseline plus descent falls in the page window, translated by top and
         * shifted by offsetHead.
         */
        int drawString(Graphics2D g2d,
                               String text,
                               int x,
                               PrintHelper ph,
                               int printPage)
        {
            FontMetrics fontMetrics=g2d.getFontMetrics();
            ph.y +=fontMetrics.getHeight();
            int minY=ph.y+fontMetrics.getDescent();

            if ((minY>=ph.top) && (minY<ph.bottom))
            {
                g2d.drawString(text, x, (int)(ph.y-ph.top)+offsetHead);
                // 0 is PAGE_EXISTS, so at least one line on this page means the page gets printed.
                printPage =0;
            };

            return printPage;
       }

        /**
         * Each call lays out the complete document from y 0 with the same fonts, so every page
         * sees identical line positions; lines outside the page window are only measured, not
         * drawn.
         */
        public int print(Graphics g, PageFormat pageFormat, int page)
        {
            int retval=NO_SUCH_PAGE;

            PrintHelper ph=new PrintHelper();

            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(Color.black);

            // Moves the origin to the imageable corner, so every x and y below is relative to the
            // printable area.
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            Font headerFont=PadsyFont.getBoldFont(20f);
            Font titleFont=PadsyFont.getBoldFont(16f);
            Font dataFont=PadsyFont.getPlainFont(12f);
            Font detailFont=PadsyFont.getPlainFont(10f);

            ph.y=0;

            // Page window before the header; printHeader narrows it on pages after the first to
            // make room for the page heading.
            ph.top=page*pageFormat.getImageableHeight();
            ph.bottom=(page+1)*pageFormat.getImageableHeight();

            g2d.setFont(dataFont);

            // Starts from NO_SUCH_PAGE, so the result turns into PAGE_EXISTS only if some line
            // falls inside this page.
            retval =printHeader(g2d, pageFormat, ph, NO_SUCH_PAGE, page);

            g2d.setFont(headerFont);

            FontMetrics fontMetrics=g2d.getFontMetrics();

            String headerText=PadsyText.getText("ExceptionMailTopic");
            // Centres the title: with a printable width of 480 and a text width of 200, x is 140.
            int headerPos=(int) (pageFormat.getImageableWidth()-
                               fontMetrics.stringWidth(headerText))/2;

            retval=drawString(g2d, headerText, headerPos, ph,retval);

            ph.y +=3;

            // Der Zeitstempel der Exception
            g2d.setFont(titleFont);
            retval=drawString(g2d, PadsyText.getText("ExceptionTimeLabel"), 0, ph, retval);

            // The exception time is printed in the full date and time style and wrapped like any
            // other block.
            retval=printBlock(g2d, SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL,SimpleDateFormat.FULL).format(exceptionDate),
                              pageFormat.getImageableWidth(),
                              ph,
                              retval,
                              dataFont);

            // Die Kurzfassung der Exception Beschreibung
            g2d.setFont(titleFont);
            retval=drawString(g2d, PadsyText.getText("ExceptionMessageLabel"), 0, ph, retval);

            retval=printBlock(g2d, messageLabel.getText(),
                              pageFormat.getImageableWidth(),
                              ph,
                              retval,
                              dataFont);

            // Der genaue Fehlertext aus der Exception
            g2d.setFont(titleFont);
            retval=drawString(g2d, PadsyText.getText("ExceptionErrorLabel"), 0, ph, retval);

            retval=printBlock(g2d, errorLabel.getText(),
                              pageFormat.getImageableWidth(),
                              ph,
                              retval,
                              dataFont);

            // Die komplette Exception Beschreibung
            g2d.setFont(titleFont);
            retval=drawString(g2d, PadsyText.getText("ExceptionDetailsLabel"), 0, ph, retval);

            // The details, typically a stack trace, use the smaller 10-point font.
            retval=printBlock(g2d, detailText.getText(),
                              pageFormat.getImageableWidth(),
                              ph,
                              retval,
                              detailFont);

            // NO_SUCH_PAGE comes back once the whole document lies above this page's window, which
            // ends the print job.
            return retval;
        }

        /**
         * Prints text with word wrap at the given width, indented by 20 pixels plus 15 for each
         * tab at the start of the line, using the given font. It returns printPage as updated by
         * drawString.
         */
        int printBlock(Graphics2D g2d,
                               String block,
                               double width,
                               PrintHelper ph,
                               int printPage,
                               Font font)
        {
            int                  tabOffset=0;

            // The delimiters are returned as tokens of their own, so line breaks, tabs, spaces,
            // "(" and "." can each be handled separately.
            StringTokenizer st=new StringTokenizer(block,"\n\t (.",true);
            String w=EMPTY_STRING;
            String nl=EMPTY_STRING;
            String token=EMPTY_STRING;
            String hToken=EMPTY_STRING;

            g2d.setFont(font);

            FontMetrics fontMetrics=g2d.getFontMetrics();

            while (st.hasMoreTokens())
            {
                w=st.nextToken();

                if (w.equals("\t"))
                {
                    // Each tab adds 15 pixels of indent to the current line only: "\t\tat x"
                    // starts at x 50.
                    tabOffset +=15;
                }
                else if (w.equals("\n"))
                {
                    // A newline flushes the current line with any pending separators and resets
                    // the indent for the next line.
                    nl += token;
                    printPage =drawString(g2d, nl, (20+tabOffset), ph, printPage);
                    token=EMPTY_STRING;
                    hToken=EMPTY_STRING;
                    nl=EMPTY_STRING;
                    tabOffset =0;
                }
                else
                {
                    // A space is only held back in token, for the next word; "(" and "." are
                    // held back in both token and hToken so that a stack frame
                    // such as "at a.b(c)" is measured together with the following word and breaks
                    // before the separator rather than after it.
                    if (w.equals(" "))
                        token +=w;
                    else if ((w.equals("("))||(w.equals(".")))
                    {
                        token +=w;
                        hToken+=w;
                    }
                    else
                    {
                        if ((20+tabOffset) + fontMetrics.stringWidth(nl+w+token+hToken)<width)
                            nl +=(token+w);
                        else
                        {
                            // On overflow, the line is printed with any pending "(" or "." kept at
                            // its end, and the word starts the new line; pending spaces are
                            // dropped.
                            printPage =drawString(g2d, nl+hToken, (20+tabOffset), ph, printPage);
                            nl=w;
                        };

                        token=EMPTY_STRING;
                        hToken=EMPTY_STRING;
                    };
                };
            };

            // The last line has no newline after it, so it is printed here together with any
            // pending separators.
            nl +=token;
            if (nl.length()>0)
                printPage =drawString(g2d, nl, (20+tabOffset), ph, printPage);

            return printPage;
        }
    }

    /**
     * Schickt per Email die Fehlerinformationen an den Service
     */
     class EMailAction 
    	   extends AbstractAction
     {
		private static final long serialVersionUID = 4141457193325470254L;
		String provider  = EMPTY_STRING;
         String address   = EMPTY_STRING;

         EMailAction ()
         {
             super(PadsyText.getText("ExceptionMailActionName"));
         }

         public void actionPerformed(ActionEvent e)
         {
             // On macOS the message goes through the JDIC desktop API with the log files attached;
             // on other systems a mailto URI is used.
             if (Praktisch.isOSX())
             {
                 Message message = new Message();
                 
                 ArrayList<String> toList = new ArrayList<String> ();
                 ArrayList<String> attachments = new ArrayList<String> ();
                 // The recipient is the service address from the OEM handler.
                 toList.add (OemManager.getOemHandler().getServiceEmail());
                 
                 LogFileFilter  logFileFilter=new LogFileFilter();
                 // Collects log files accepted by LogFileFilter from the working directory and its
                 // Log subfolder; the subfolder's listing is checked for null, which listFiles
                 // returns when the folder does not exist.
                 File[] logFiles=new File(".").listFiles(logFileFilter);
                 for (int i = 0; i < logFiles.length; i++)
                 	attachments.add (logFiles[i].getAbsolutePath());
                 logFiles=new File("Log").listFiles(logFileFilter);
                 if (logFiles != null)
                     for (int i = 0; i < logFiles.length; i++)
                     	attachments.add (logFiles[i].getAbsolutePath());
                 
                 message.setToAddrs(toList);
                 message.setSubject(PadsyText.getText("ExceptionMailTopic1"));
                 // The body is the system information, then the heading, then the details,
                 // separated by line feeds.
                 message.setBody
                 	(createInfoText(OLD_NEW_LINE)+"\n"+messageLabel.getText()+"\n"+detailText.getText()+"\n");
                 try
                 {
                 	message.setAttachments(attachments);
                 	// Hands the prepared message to the desktop mail client; any failure,
                 	// including with the attachments, lands in the catch below.
                 	Desktop.mail(message);
                 }
                 catch (Exception e1) 
                 { 
                 	// A failure is logged and the user gets a short message instead of a stack
                 	// trace.
                 	logger.log(Level.WARNING, "Can't send eMail.", e1);
                 	JOptionPane.showMessageDialog (((Component)e.getSource()), 
                 			PadsyText.getText("ExceptionMailError1"));
                 }
             }
             else
             {
                 ArrayList<String> toList = new ArrayList<String> ();
                 ArrayList<String> attachments = new ArrayList<String> ();
                 toList.add (OemManager.getOemHandler().getServiceEmail());
                 
                 LogFileFilter  logFileFilter=new LogFileFilter();
                 File[] logFiles=new File(".").listFiles(logFileFilter);
                 for (int i = 0; i < logFiles.length; i++)
                 	attachments.add (logFiles[i].getAbsolutePath());
                 logFiles=new File("Log").listFiles(logFileFilter);
                 if (logFiles != null)
                     for (int i = 0; i < logFiles.length; i++)
                     	attachments.add (logFiles[i].getAbsolutePath());
                 
                // Subject and body are percent-encoded, so spaces, line feeds and "&" inside the
                // texts cannot break the URI's query part.
                String message = "mailto:"+OemManager.getOemHandler().getServiceEmail()
                		   		  +"?subject="+convertTextToURI(PadsyText.getText("ExceptionMailTopic1"))
                		   		  +"&body="+convertTextToURI(createInfoText(MAIL_CR)
                                         +MAIL_CR+messageLabel.getText()+MAIL_CR+detailText.getText()+MAIL_CR);
                try 
                { 
                	// Opens the system's default mail client with the mailto URI; a malformed URI
                	// or an unsupported desktop lands in the catch.
                	java.awt.Desktop.getDesktop().mail(new URI(message)); 
                }
                catch (Exception e1) {
                	logger.log(Level.WARNING, "Can't send eMail.", e1);
                	JOptionPane.showMessageDialog (((Component)e.getSource()), 
                                PadsyText.getText("ExceptionMailError1"));
                };
             }
         }
     }

     /**
      * Percent-encodes text for a mailto URI. URLEncoder writes spaces as "+", which mail clients
      * do not read as spaces, so they are replaced by %20, for example "A b\n" becomes "A%20b%0A".
      * A literal "+" is already encoded as %2B and is not affected. The result is null only if
      * UTF-8 is unsupported, and every Java platform supports it.
      */
     String convertTextToURI(String in)
     {
    	 String retval = null;
    	 try
			{ 
    		 retval = URLEncoder.encode(in, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				logger.log(Level.WARNING, "Can't decode eMail.", e);
			}
    	 return retval;
    	 
     }
     /**
      * Stellt Betriebssystem, installierte Software, Geräte und Fehlerzeitpunkt
      * mit newLine Zeichen dazwischen in einem String zusammen
      * @param newLine Zeilenumbruch
      */
     String createInfoText(String newLine)
     {
	     // Builds the text in sections (operating system, installed software, devices, exception
	     // time), with the caller's separator between lines, so saving and both mail paths can
	     // share it.
	     String retval = "";
         SoftwareManager softwareManager = SoftwareManager.getInstance();
	     retval+="Betriebssystem: "+newLine+System.getProperty("os.name")+
		             " Version "+System.getProperty("os.version")+
		             newLine+
		             newLine;
	     
	     retval+="Installierte Software:"+newLine;
	     // The main product is listed with its full name; without a SoftwareManager the
	     // unknown-software text stands in for the list.
	     if (softwareManager != null)
         {
	     	retval+=softwareManager.getPadsySoftwareInfo().getProductName()+" V"+softwareManager.getPadsySoftwareInfo().getVersion()+newLine;
	     	Anwendung[] anwendung=softwareManager.getAnwendungen();
	     	for (int i=0;i<anwendung.length;i++)
	     	{
	     		SoftwareInfo softwareInfo=anwendung[i].getSoftwareInfo();
	     		retval+=softwareInfo.getProductName()+" V"+softwareInfo.getVersion()+newLine;
	     	};
         }
	     else retval += PadsyText.getText("ExceptionViewUnknown") + newLine;
	     retval += PadsyText.getText("ExceptionViewInstalledDevices") + newLine;
       
	     DeviceManager deviceManager = DeviceManager.getInstance();
	     // Each device is listed with its driver version; a DeviceException gives the
	     // unknown-device text for that device only.
	     Device[] devices=deviceManager.getDevices(null);
	     if ((devices!=null) && (devices.length>0))
	     {
	     	int j=devices.length;
	     	for (int i=0;i<j;i++)
	     	{
	     		String deviceName = null;
	     		try {
	     			deviceName = devices[i].getDeviceName()+" V"+devices[i].getDeviceDriver().getVersion();
	     		} catch (DeviceException e) {
	     			deviceName=PadsyText.getText("ExceptionViewUnknownDevice");
	     		}
			    retval+=deviceName+newLine;
	     	}
	     };
	     retval+=newLine;
	     retval+=PadsyText.getText("ExceptionTimeLabel")+newLine;
	     // Uses exceptionDate from the most recent showException call, formatted in the full date
	     // and time style.
	     retval+=SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL,SimpleDateFormat.FULL).format(exceptionDate)+newLine;
	     
	     return retval;
     }
     
     /**
      * @return Rückgabe des zuletzt gewählten ExitButtons im Modus 
      * {@link #ERROR_MESSAGE ERROR_MESSAGE}
      */
	public int getActionSelected() {
		// -1 until the constructor's showException call has returned; afterwards the code that
		// closed the dialog.
		return lastActionSelected;
	}
}
