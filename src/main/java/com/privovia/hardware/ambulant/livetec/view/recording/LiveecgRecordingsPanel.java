/*
 * Panel that fills its center with a single-selection JList. getListModel returns a new, empty
 * DefaultListModel on each call, so the list starts with no items.
 */
package com.privovia.hardware.ambulant.livetec.view.recording;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class LiveecgRecordingsPanel extends JPanel{

	private static final long serialVersionUID = -7048228337538558458L;

	public LiveecgRecordingsPanel() {
		
		init();
	}
	
	private void init(){
		setLayout(new BorderLayout());
		
		JList list = new JList(getListModel());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(list);
		
	}
	
	private DefaultListModel getListModel(){
		
		return new DefaultListModel();
	}
}
