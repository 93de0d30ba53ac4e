package com.privovia.hardware.ambulant.livetec.view.recording;

import com.privovia.hardware.ambulant.livetec.model.LiveecgRecordingTableModel;
import com.privovia.util.table.SortedTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Row renderer that greys out recordings whose error column holds an error text, and alternates
 * background colours on the other rows.
 */
public class LivetecErrorTableCellRenderer extends DefaultTableCellRenderer{

	private static final long serialVersionUID = 7915532901376758899L;
	
	private boolean isErrorRecording = false;

	
	@Override
	public Component getTableCellRendererComponent(JTable table, 
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		
		isErrorRecording = false;
		if (isSelected){
			// The error column of the model must hold a String or null; any other type throws
			// ClassCastException. The view row is used unconverted, so this assumes the table is
			// not sorted or filtered.
			String error = (String)table.getModel().getValueAt(row, LiveecgRecordingTableModel.REC_ERROR);
			if ((error != null) && (error.length() > 0)){
				super.setForeground(Color.BLACK);
				isErrorRecording = true;
				super.setBackground(Color.LIGHT_GRAY);
			}else{
				super.setForeground(Color.WHITE);
				super.setBackground(SortedTableModel.BACKGROUND_SELCTED_COLOR);
			}
		}else{
			String error = (String)table.getModel().getValueAt(row, LiveecgRecordingTableModel.REC_ERROR);
			super.setForeground(Color.BLACK);
			if ((error != null) && (error.length() > 0)){
				isErrorRecording = true;
				super.setBackground(Color.LIGHT_GRAY);
			}else{
				if(row % 2 == 1){
					super.setBackground(SortedTableModel.BACKGROUND_NORMAL_COLOR_1);
				}else{
					super.setBackground(SortedTableModel.BACKGROUND_NORMAL_COLOR_2);
				}
			}
		}
		setFont(table.getFont());
		
		if (hasFocus) {
			// The 3-pixel empty insets are kept whether or not the cell has focus, so the text
			// does not shift when focus moves.
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3), UIManager.getBorder("Table.focusCellHighlightBorder")));
			if (table.isCellEditable(row, column)) {
				super.setForeground(UIManager.getColor("Table.focusCellForeground"));
				super.setBackground(UIManager.getColor("Table.focusCellBackground"));
			}
		} else {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3), noFocusBorder));
		}
		
		setValue(value);
		
		return this;
	}
	
	public boolean isErrorRecording(){
		return isErrorRecording;
	}
}
