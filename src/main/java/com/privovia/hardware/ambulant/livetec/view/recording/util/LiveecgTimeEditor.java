/*
 * Edits a table cell's time through a JSpinner with a date model, shown in the pattern given to
 * the constructor. isCellEditable notes whether a key press started the edit and puts that key's
 * character in the field. getTableCellEditorComponent then builds a fresh spinner and field for
 * the cell, keeping the typed text in that case. Key releases copy the field text into tempTime,
 * Tab or Enter pad it and stop editing, and spinner changes clear it. The edited value is read
 * from the spinner.
 */
package com.privovia.hardware.ambulant.livetec.view.recording.util;

import com.privovia.hardware.ambulant.livetec.util.Trace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventObject;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LiveecgTimeEditor extends DefaultCellEditor {
    private static Logger logger = Logger.getLogger(LiveecgTimeEditor.class.getName());

    private static final long serialVersionUID = 3466055543761891563L;
    private JSpinner.DateEditor dateEditor;
    private JSpinner spinner;
    private JFormattedTextField timeField;
    /**
     * True only while the current edit was started by a key event; reset on each isCellEditable
     * call.
     */
    private boolean valueSet = false;//indicates a pre-selection
    private String timeFormat = null;
    private String tempTime = null; //text typed into the time field that has not been committed yet
    private JFormattedTextField lastSelectedTimeField;
    private JSpinner lastSelectedSpinner;

    /**
     * Fixed 24-hour pattern, used for the midnight default and for the text written in
     * stopCellEditing, separate from timeFormat.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

    private Object currentValue;

    private SpinnerDateModel timemodel;

    private ChangeListener externalChangeListener;


    public LiveecgTimeEditor(String timeformat, ChangeListener externalChangeListener) {
        // This JTextField is what getComponent returns; the user types into the spinner's own
        // field instead.
        super(new JTextField());
        this.timeFormat = timeformat;
        this.externalChangeListener = externalChangeListener;
        // Builds a first spinner and field here, so isCellEditable can write to timeField before
        // any edit component has been requested.
        init();
    }

    private void init() {
        Time time = new Time(0);
        // Starts at Time(0) with no lower or upper bound, stepping by minutes.
        timemodel = new SpinnerDateModel(time, null, null, Calendar.MINUTE);
        spinner = new JSpinner(timemodel);
        dateEditor = new JSpinner.DateEditor(spinner, timeFormat);
        spinner.setEditor(dateEditor);

        dateEditor = (JSpinner.DateEditor) spinner.getEditor();
        timeField = dateEditor.getTextField();

        setupTimeField();
    }

    private void init(Time time) {
        timemodel = new SpinnerDateModel(time, null, null, Calendar.MINUTE);
        spinner = new JSpinner(timemodel);
        dateEditor = new JSpinner.DateEditor(spinner, timeFormat);
        spinner.setEditor(dateEditor);

        dateEditor = (JSpinner.DateEditor) spinner.getEditor();
        timeField = dateEditor.getTextField();

        setupTimeField();
    }

    private void setupTimeField() {

        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                logger.info("+++++++ " + timeField.getText());
                // A spinner change drops any pending typed text, so a later checkTextValid has
                // nothing to pad.
                setTime(null);
                if (externalChangeListener != null) externalChangeListener.stateChanged(e);
            }
        });

        timeField.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent focusevent) {
            }

            public void focusGained(FocusEvent focusevent) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (valueSet) {
                            logger.info("++++ focusGained() +++ " + timeField.getText());
                        }
                    }
                });
            }


        });
        timeField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                stopCellEditing();
            }
        });
        timeField.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                // Every release snapshots the field text, so tempTime holds what was typed up to
                // the last key.
                setTime(timeField.getText());
            }

            public void keyPressed(KeyEvent e) {
                if (e == null) return;
                // Tab is turned into Enter for any later listener; the padded text goes only to
                // tempTime, not to the field or spinner.
                if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.setKeyCode(KeyEvent.VK_ENTER);
                    checkTextValid();
                    stopCellEditing();
                }

                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Escape drops the pending text but does not stop editing.
                    setTime(null);
                }
            }
        });

    }


    /**
     * Pads tempTime to hours, minutes and seconds: "9" becomes "9:00:00" and "9:30" becomes
     * "9:30:00", while three or more parts stay as they are. Null text, or text that
     * Trace.containsDigits rejects with ':', is left unchanged.
     */
    public void checkTextValid() {
        String temptime = getTime();
        if (temptime == null) return;
        if (!Trace.containsDigits(temptime, ':')) return;
        // complete partially typed times with zero minutes and seconds
        String[] vals = temptime.split("[:]");
        if (vals.length == 1) {
            setTime(vals[0] + ":00:00");
        } else if (vals.length == 2) {
            setTime(vals[0] + ":" + vals[1] + ":00");
        }

    }

    public void setTime(String time) {
        tempTime = time;
    }

    public String getTime() {
        return tempTime;
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isselected, int row, int col) {

        if (row == 0) lastSelectedSpinner = spinner;
        // A new spinner and text field are created on every edit, so listeners from earlier edits
        // stay attached only to old components; the key typed into the old field moves over.
        String typed = timeField.getText();
        // Any value that is not a Time, including null, starts the model at Time(0).
        if (value != null && value instanceof Time) {
            init((Time) value);
        } else {
            init();
        }
        // When a key started the edit, the typed character is shown and kept as tempTime instead
        // of the cell value.
        if (valueSet) {
            timeField.setText(typed);
            setTime(typed);
        } else {
            if (value == null) {
                try {
                    value = timeFormatter.parse("00:00:00");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            currentValue = value;
            spinner.setValue(value);
        }
        // Focus is requested later, so it runs after the table has added the returned spinner.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                timeField.requestFocus();
            }
        });
        return spinner;
    }

    public boolean isCellEditable(EventObject eventobject) {
        // A mouse or other non-key start clears the flag; a key start replaces the field text with
        // the typed character.
        valueSet = eventobject instanceof KeyEvent;
        if (valueSet) {
            logger.info("+++++++ " + timeField.getName() + " " + String.valueOf(((KeyEvent) eventobject).getKeyChar()));
            timeField.setText(String.valueOf(((KeyEvent) eventobject).getKeyChar()));
        }

        return true;
    }

    public Object getCellEditorValue() {
        logger.info("+++++++ " + spinner.getValue());
        // The result is the spinner model's Date, not tempTime.
        return spinner.getValue();
    }


    @Override
    public boolean stopCellEditing() {
        // The result of super is not used; this method always returns true.
        super.stopCellEditing();
        currentValue = spinner.getValue();
        JTextField c = (JTextField) getComponent();

        // The constructor's text field gets the value in HH:mm:ss, whatever timeFormat is.
        c.setText(timeFormatter.format(spinner.getValue()));

        logger.info("+++++++ " + c.getText());

        if (dateEditor != null) timeField = dateEditor.getTextField();

        return true;
    }

}
