package com.privovia.hardware.ambulant.livetec.view.recording.util;

import com.privovia.padsy.ProgramSettingsManager;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JTable;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.table.DatePickerCellEditor;

/**
 * Date cell editor that refuses any date at or after the current moment and restores the date held
 * before editing started.
 */
public class LiveecgDatePickerCellEditor extends DatePickerCellEditor implements LiveecgDateTimeInterface {
    private static final long serialVersionUID = 6848273002181624119L;
    private static Logger logger = Logger.getLogger(LiveecgDatePickerCellEditor.class.getName());
    Date oldValue = null;
    private int lastKeyPressed = 0;
    private boolean shiftPressed = false;

    public LiveecgDatePickerCellEditor() {
        super(new SimpleDateFormat(ProgramSettingsManager.getInstance().getDateOutputFormat()));

        datePicker.getEditor().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent event) {
                // The first key press of an edit records the pre-edit date, so Escape and rejected
                // commits can restore it.
                if (getOldValue() == null) {
                    setOldValue((Date) datePicker.getEditor().getValue());
                }

                if (event.getKeyCode() == KeyEvent.VK_TAB) {
                    stopCellEditing();
                }
                // Escape puts back the remembered date and then commits it, so the cell keeps its
                // old value instead of staying in edit mode.
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    datePicker.getEditor().setValue(getOldValue());
                    stopCellEditing();
                }
            }
        });

    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Each edit remembers its own pre-edit date, at its first key press.
        setOldValue(null);
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public Date getOldValue() {
        return oldValue;
    }

    public void setOldValue(Date oldval) {
        this.oldValue = oldval;
    }


    /**
     * An empty field is refused like a date that reaches the current time; the editor then shows
     * the old date again.
     */
    private boolean refuseDate() {
        Date date = (Date) datePicker.getEditor().getValue();

        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }

        // do not allow the date to reach the current time
        if (date == null || cal.compareTo(now) >= 0) {
            //date cannot exceed todays date
            datePicker.getEditor().setValue(oldValue);
            return true;
        }
        return false;
    }

    @Override
    protected boolean commitChange() {
        return !refuseDate() && super.commitChange();
    }

    @Override
    public boolean stopCellEditing() {
        // Same rule as commitChange, because Tab and Escape call stopCellEditing directly.
        // Returning false keeps the cell in edit mode with the old date shown.
        return !refuseDate() && super.stopCellEditing();
    }

    public JXDatePicker getJXDatePicker() {
        return datePicker;
    }

    @Override
    public boolean wasShiftPressed() {
        return shiftPressed;
    }

    @Override
    public int getLastKeyPressed() {
        return lastKeyPressed;
    }


}
