package com.privovia.hardware.ambulant.livetec.view.recording.util;

import com.privovia.hardware.ambulant.livetec.model.LiveecgRecordingTableModel;
import com.privovia.util.table.TimeRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class LiveecgTimeOnlyCellRenderer extends TimeRenderer {
    private static final long serialVersionUID = 1500225207449368201L;
    private int errorRow = -1;


    public void setErrorRow(int row) {
        this.errorRow = row;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {


        // get error state
        String st = (String) table.getModel().getValueAt(row, LiveecgRecordingTableModel.REC_ERROR);


        // set forground color to be black for all rows of all columns
        super.setForeground(Color.BLACK);

        // rows with an error message are shown in light gray, with their own value
        if ((st != null) && (st.length() > 0)) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            super.setBackground(Color.LIGHT_GRAY);
            return this;
        }

        // set default renderer color
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);


        // The red highlight is applied after the default colours so it overrides them; -1 means no
        // row is marked.
        if (errorRow == row && errorRow != -1) {
            super.setForeground(Color.WHITE);
            super.setBackground(Color.RED);
        }


        return this;
    }

    public int getErrorRow() {
        return errorRow;
    }
}
