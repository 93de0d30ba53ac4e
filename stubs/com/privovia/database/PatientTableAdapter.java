/* Stand-in for the host application: a table of patients. Column codes: 1 PDB key, 2 first name,
 * 3 last name, 4 birth date, 13 sex, 19 patient id. */
package com.privovia.database;

import com.privovia.padsy.PadsyProperties;
import com.privovia.util.table.TableAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class PatientTableAdapter {

	protected PadsyDatabase padsyDB;

	private final int[] columns;
	private ArrayList<Object> data = new ArrayList<Object>();
	private final List<TableAction> tableActions = new ArrayList<TableAction>();
	private final PatientTableModel model = new PatientTableModel();
	private final JTable table;

	public PatientTableAdapter(PadsyDatabase padsyDB, PadsyProperties padsyProperties, int[] columns, String propertyName)
			throws DatabaseException {
		this.padsyDB = padsyDB;
		this.columns = columns;
		table = new JTable(model);
		table.setRowHeight(24);
		// a right click selects the row under the mouse
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (SwingUtilities.isRightMouseButton(e) && row >= 0) {
					table.setRowSelectionInterval(row, row);
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				for (TableAction action : tableActions) {
					action.selectionChanged(getSelectedObjects());
				}
			}
		});
		padsyDB.addTableAdapter(this);
		initTableData();
	}

	protected void initTableData() throws DatabaseException {
		setData(padsyDB.getPatients(null, false));
	}

	public void setData(ArrayList<? extends Object> objects) {
		data = new ArrayList<Object>(objects);
		model.fireTableDataChanged();
	}

	public JTable getTable() {
		return table;
	}

	public JComponent getFilterView(boolean withFilter) {
		return new JScrollPane(table);
	}

	public int getObjectCount() {
		return data.size();
	}

	public int getFullObjectCount() {
		return data.size();
	}

	public Object getObjectAt(int row) {
		return data.get(row);
	}

	public void addObject(Object object) {
		data.add(object);
		model.fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	public int getRowIndex(Object object) {
		return data.indexOf(object);
	}

	public ArrayList<Object> getSelectedObjects() {
		ArrayList<Object> selected = new ArrayList<Object>();
		for (int row : table.getSelectedRows()) {
			selected.add(data.get(table.convertRowIndexToModel(row)));
		}
		return selected;
	}

	public void setSelectedObjects(ArrayList<? extends Object> objects) {
		table.clearSelection();
		if (objects != null) {
			for (Object object : objects) {
				int row = data.indexOf(object);
				if (row >= 0) {
					table.addRowSelectionInterval(row, row);
				}
			}
		}
	}

	public void addTableAction(TableAction action) {
		tableActions.add(action);
		action.selectionChanged(getSelectedObjects());
	}

	/** The database tells of a new record. */
	protected void addRecord(Record record) {
		if (record instanceof Patient) {
			addObject(record);
		}
	}

	private class PatientTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			switch (columns[column]) {
			case 1: return "PDB";
			case 2: return "Vorname";
			case 3: return "Nachname";
			case 4: return "Geburtsdatum";
			case 13: return "Geschlecht";
			case 19: return "Patienten-ID";
			default: return "";
			}
		}

		public Object getValueAt(int row, int column) {
			Patient patient = (Patient) data.get(row);
			switch (columns[column]) {
			case 1: return patient.getPdbKey();
			case 2: return patient.getFirstname();
			case 3: return patient.getLastname();
			case 4: return patient.getBirthdate();
			case 13: return patient.getSex().toString();
			case 19: return patient.getPatientId();
			default: return null;
			}
		}
	}
}
