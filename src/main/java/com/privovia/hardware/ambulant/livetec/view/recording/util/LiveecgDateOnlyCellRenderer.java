/*
 * Renders a date cell as formatted text on top of the base error renderer's look. One row can be
 * marked white on red through setErrorRow, but only while isErrorRecording() is false; otherwise
 * the base colors stay.
 */
package com.privovia.hardware.ambulant.livetec.view.recording.util;

import com.privovia.hardware.ambulant.livetec.view.recording.LivetecErrorTableCellRenderer;
import com.privovia.padsy.PadsyDateFormat;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;

public class LiveecgDateOnlyCellRenderer extends LivetecErrorTableCellRenderer {
    private static final long serialVersionUID = 1500225207349368201L;
    /**
     * -1 marks no row, so setting -1 clears the mark.
     */
    private int errorRow = -1;

    public LiveecgDateOnlyCellRenderer() {
    }

    @Override
    public void setValue(Object date) {
        // Null shows an empty cell; any other value is cast to Date.
        setText((date == null) ? "" : PadsyDateFormat.format((Date) date, 100));
    }

    public void setErrorRow(int row) {
        this.errorRow = row;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if(!isErrorRecording() &&  errorRow == row && errorRow != -1 ) {
            super.setForeground(Color.WHITE);
            super.setBackground(Color.RED);
        }
        return this;
    }

    public int getErrorRow() {
        return errorRow;
    }
}
