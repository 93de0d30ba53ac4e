/*
 * Shows a table of recordings, lets the user edit their start date and start time, and checks that
 * no recording starts before the previous one ends. It can also chain each row's start to the end
 * of the row before it, either on request or automatically after every edit. On OK it drops
 * leading recordings that carry an error message and passes the first remaining start and the
 * total duration to the parent dialog. The model's recording list is shared with the table and
 * changed in place. The renderers keep the current error row, and inputModified tracks unsaved
 * edits. init must build the action panel before anything calls setInputModified or
 * validateRecordings, because those use resetButton and defaultButton.
 */
package com.privovia.hardware.ambulant.livetec.view.recording;

import com.privovia.graphics.TableLayout;
import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.ambulant.assistent.AssistantButton;
import com.privovia.hardware.ambulant.assistent.AssistantMessage;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecording;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecordingTableModel;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgColor;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgDateOnlyCellRenderer;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgDatePickerCellEditor;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgRecordingLengthRenderer;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgTimeEditor;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgTimeOnlyCellRenderer;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyText;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself as the table's selection listener so that valueChanged can keep rows whose
 * recording has an error message from staying selected.
 */
public class LiveecgRecordingsMainPanel extends JPanel implements ListSelectionListener {

	/**
	 * Used only for finest-level tracing of cell editor events.
	 */
	private static Logger logger = Logger.getLogger(LiveecgRecordingsMainPanel.class.getName());

	private static final long serialVersionUID = -9114476524670411895L;

	private final double[][] LAYOUT_MAIN_PANEL = {
			{12, -1, 12, 117, 12},
			{12, 77, 12, -1, 12, -2, 12}
	};

	private static final double[][] LAYOUT_ACTION_PANEL = {
			{-2, -1, -2, -1, -2},
			{-2}
	};


	/**
	 * Its recording list is changed in place by recalcTimings, revert and the OK action.
	 */
	private LiveecgRecordingTableModel model = null;

	/**
	 * Holds the auto-calc flag and receives the final start and duration, or the stop request.
	 */
	private LiveecgRecordingsDialog parentDialog = null;

	private JTable table = null;

	private String title = "";

	/**
	 * Recalculates from row 0 or from the row before the first error; it is disabled while the
	 * auto-calc checkbox is ticked.
	 */
	private JButton autocalcButton = null;

	/**
	 * Shows either the validation error or the O.K. text; recalcTimings also writes its alert
	 * here.
	 */
	private AssistantMessage message = null;

	private AssistantButton defaultButton = null;

	private AssistantButton cancelButton = null;


	/**
	 * Enabled exactly while inputModified is true, because both are changed together in
	 * setInputModified.
	 */
	private AssistantButton resetButton = null;

	/**
	 * Last selected row whose recording had no error message; -1 until such a row is selected.
	 */
	private int lastSelectionIndex = -1;

	/**
	 * Formats and parses the time editor's text so a typed time can be compared with the editor's
	 * current value.
	 */
	private SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Set by every edit, typed change and recalculation, and cleared only by revert; while true,
	 * OK asks for confirmation.
	 */
	private boolean inputModified = false;

	private LiveecgTimeEditor timeeditor = null;

	private LiveecgDatePickerCellEditor datepickereditor = null;

	/**
	 * Fields are assigned before init runs, because init reads the model and the parent dialog
	 * straight away.
	 */
	public LiveecgRecordingsMainPanel(LiveecgRecordingsDialog parent, LiveecgRecordingTableModel model, String title) {
		super();
		setLayout(new TableLayout(LAYOUT_MAIN_PANEL));
		setOpaque(false);
		this.model = model;
		this.parentDialog = parent;
		this.title = title;
		init();
	}


	/**
	 * Rebuilds the panel from scratch, as removeAll makes repeated calls possible. The message is
	 * created first and the action panel before the table. The auto recalculation and validation
	 * run last, because they need the message, both buttons and the table.
	 */
	public void init() {
		removeAll();
		DriverBundle driverBundle = LiveecgDeviceDriver.DRIVER_TEXT; 
		message = new LivetecAssistantMessage("");
		message.setBounds(0, 0, 0, 0);

		JPanel cbpanel = new JPanel();
		cbpanel.setLayout(new BorderLayout());
		cbpanel.setBackground(LiveecgColor.DUNKLES_GRAU);
		final JCheckBox cb = new JCheckBox("");
		cb.setVisible(true);
		// Ticking the box stores the flag in the dialog and locks the manual button. It then
		// cancels any open edit, recalculates starting at the selected row, and revalidates.
		// Unticking only stores the flag and unlocks the button.
		cb.setAction(new AbstractAction(driverBundle.getText("device.holter.livetec.recordings.autocalcison")) {

			private static final long serialVersionUID = -879778769095011702L;

			public void actionPerformed(ActionEvent e) {
				parentDialog.setAutoCalc(cb.isSelected());
				autocalcButton.setEnabled(!cb.isSelected());
				if (cb.isSelected()) {
					stopTableEdition();
					autoRecalc(true, true);
					parentDialog.setAutoCalc(true);
				}
			}

		});
		// setSelected fires no ActionEvent, so setting the initial state here does not trigger a
		// recalculation.
		cb.setSelected(parentDialog.isAutoCalc());
		cb.setBackground(LiveecgColor.DUNKLES_GRAU);

		autocalcButton = new AssistantButton(1, new AbstractAction(driverBundle.getText("device.holter.livetec.recordings.autocalc")) {

			private static final long serialVersionUID = -5380410296998902387L;

			public void actionPerformed(ActionEvent e)
			{
				// Any open edit is cancelled first, so its pending value is discarded rather than
				// written after the recalculation.
				if (getTable() != null) {
					stopTableEdition();
					autoRecalc(false, true);
				}
			}
		});
		autocalcButton.setToolTipText(driverBundle.getText("device.holter.livetec.recordings.autocalc.presstoactivate"));
		// Zero or one recording gives nothing to chain, so the button is disabled and the checkbox
		// hidden; recalcTimings also returns early for size 1 or less.
		if (model.getLiveecgRecordings().size() <= 1) {
			autocalcButton.setEnabled(false);
			cb.setVisible(false);
		} else {
			autocalcButton.setEnabled(true);
			cb.setEnabled(true);
		}
		cbpanel.add(autocalcButton, BorderLayout.SOUTH);
		cbpanel.add(cb, BorderLayout.NORTH);

		// Must come before createTable's callers use setInputModified or validateRecordings, since
		// this creates resetButton and defaultButton.
		Component actionPanel = createActionPanel();
		actionPanel.setBounds(0, 0, 0, 0);

		JScrollPane scrollPane = new JScrollPane(createTable());
		scrollPane.setBounds(0, 0, 0, 0);
		add(message, "1,1");
		add(cbpanel, "3,1");
		add(scrollPane, "1,3,3,3");
		add(actionPanel, "1,5,3,5");
		validate();

		// With auto-calc already on, rows are chained from row 0 at start-up; with two or more
		// recordings this also marks the input as modified.
		if (parentDialog.isAutoCalc()) {
			recalcTimings(0, false);
		}
		// Sets the message, the OK button state and the renderers' error row for the initial data.
		validateRecordings();
	}


	/**
	 * JTable.editingCanceled removes the editor without saving its value and without calling the
	 * listeners added in createTable.
	 */
	private void stopTableEdition() {
		if (table.isEditing()) {
			table.editingCanceled(null);
		}
	}

	/**
	 * Builds the table and registers the selection listener, the two editor listeners, the column
	 * renderers, the key bindings and the click handler.
	 */
	private JTable createTable()
	{
		table = new JTable(this.model);
		table.setRowHeight(30);
		Font font = table.getFont();
		Font fonttable = new Font(font.getFamily(), Font.PLAIN, 15);
		table.setFont(fonttable);
		Font fontheader = new Font(font.getFamily(), Font.BOLD, 15);
		table.getTableHeader().setFont(fontheader);
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.addListSelectionListener(this);

		// Attached to the date editor. The edited cell is taken from the current selection, so the
		// selected row and column must be the ones being edited.
		CellEditorListener celleditorlistener = new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				int oldrow = table.getSelectedRow();
				int oldcol = table.getSelectedColumn();
				logger.finest("++++++ editingStopped < " + e.getSource() + "> "+ oldrow + " " + oldcol);
				if (oldcol == LiveecgRecordingTableModel.REC_STARTDATE) {
					LiveecgDatePickerCellEditor ed = (LiveecgDatePickerCellEditor)table.getCellEditor(oldrow, oldcol);
					Date newDate = (Date) ed.getCellEditorValue();
					Calendar now = Calendar.getInstance();
					Calendar cal = Calendar.getInstance();
					cal.setTime(newDate);
					// Any picked date not strictly earlier than the current instant is rejected,
					// and the editor's previous value is written back.
					if (cal.compareTo(now) >= 0) {
						Date oldValue = ed.getOldValue();
						table.setValueAt(oldValue, oldrow, oldcol);
					}
				}
				// Same handling as the time editor's listener, used when the selected column is
				// the time column.
				if (oldcol == LiveecgRecordingTableModel.REC_STARTTIME) {
					LiveecgTimeEditor ed = (LiveecgTimeEditor)table.getCellEditor(oldrow, oldcol);
					// The typed text is validated first and written only if it is non-empty and
					// differs from the editor's value in HH:mm:ss. For example, typing 08:15:00
					// over 08:00:00 parses and stores the new time.
					ed.checkTextValid();
					String newtime = ed.getTime(); 
					Date setdtime = (Date) table.getColumnModel().getColumn(oldcol).getCellEditor().getCellEditorValue();
					String settime = timeDateFormat.format(setdtime);
					if (newtime !=null && ! newtime.isEmpty() && ! newtime.equals(settime)) {
						try {
							logger.finest("++++++ table.setValueAt <" + e.getSource() + "> " + newtime);
							table.setValueAt(timeDateFormat.parse(newtime), oldrow, oldcol);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}
					ed.setTime(null);
				}
				setInputModified(true);
				// The previous error row is read before validation, because validateRecordings
				// overwrites it in the renderers.
				int lasterrrow = getLastErrorRow();
				if (parentDialog.isAutoCalc()) {
					autoRecalc(true, false);
				}
				validateRecordings();
				int errrow;
				// Focus moves to a new error only if it is neither the edited row nor the previous
				// error. For example, an error staying on row 3 after editing row 1 causes no
				// jump, but a new error on row 4 opens that row's date cell.
				if ((errrow = getErrorRowInx(model.getLiveecgRecordings())) != -1 && oldrow != errrow && lasterrrow != errrow) {
					table.editCellAt(errrow, LiveecgRecordingTableModel.REC_STARTDATE);
					table.transferFocus();
					table.setRowSelectionInterval(errrow, errrow);
				}
				((AbstractTableModel)table.getModel()).fireTableDataChanged();
			}
			// Nothing is written back here; only the auto recalculation, when enabled, and
			// validation run. autoRecalc itself sets the modified flag.
			public void editingCanceled(ChangeEvent e) {
				logger.finest("++++++++++ editingCanceled <" + e.getSource() + ">");
				if (parentDialog.isAutoCalc()) {
					autoRecalc(true, false);
				}
				validateRecordings();
			}
		};
		// Attached to the time editor; it repeats the date listener's time branch and its
		// follow-up steps.
		CellEditorListener timeCelleditorlistener = new CellEditorListener() {

			public void editingStopped(ChangeEvent e) {
				int oldrow = table.getSelectedRow();
				int oldcol = table.getSelectedColumn();
				logger.finest("++++++ editingStopped < " + e.getSource() + "> "+ oldrow + " " + oldcol);
				if (oldcol == LiveecgRecordingTableModel.REC_STARTTIME) {
					LiveecgTimeEditor ed = (LiveecgTimeEditor)table.getCellEditor(oldrow, oldcol);
					ed.checkTextValid();
					String newtime = ed.getTime(); 
					Date setdtime = (Date) table.getColumnModel().getColumn(oldcol).getCellEditor().getCellEditorValue();
					String settime = timeDateFormat.format(setdtime);
					if (newtime !=null && ! newtime.isEmpty() && ! newtime.equals(settime)) {
						try {
							logger.finest("++++++ table.setValueAt <" + e.getSource() + "> " + newtime);
							table.setValueAt(timeDateFormat.parse(newtime), oldrow, oldcol);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}
					ed.setTime(null);
				}
				setInputModified(true);
				int lasterrrow = getLastErrorRow();
				if (parentDialog.isAutoCalc()) {
					autoRecalc(true, false);
				}
				validateRecordings();
				int errrow;
				if ((errrow = getErrorRowInx(model.getLiveecgRecordings())) != -1 && oldrow != errrow && lasterrrow != errrow) {
					table.editCellAt(errrow, LiveecgRecordingTableModel.REC_STARTDATE);
					table.transferFocus();				
					table.setRowSelectionInterval(errrow, errrow);
				}
				((AbstractTableModel)table.getModel()).fireTableDataChanged();
			}

			public void editingCanceled(ChangeEvent e) {
				logger.finest("++++++++++ editingCanceled <" + e.getSource() + ">");
				if (parentDialog.isAutoCalc()) {
					autoRecalc(true, false);
				}
				validateRecordings();
			}


		};
		// The position, slice and error columns share one renderer type; date and time get their
		// own renderers, which also carry the error row.
		TableColumn column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_POS);
		LivetecErrorTableCellRenderer posrenderer = new LivetecErrorTableCellRenderer();
		posrenderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(posrenderer);
		column.setMinWidth(60);

		LiveecgDateOnlyCellRenderer daterenderer = new LiveecgDateOnlyCellRenderer();
		daterenderer.setHorizontalAlignment(SwingConstants.CENTER);
		daterenderer.setFont(fonttable);
		column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_STARTDATE);
		column.setCellRenderer(daterenderer);
		column.setMinWidth(100);

		this.datepickereditor = new LiveecgDatePickerCellEditor();
		datepickereditor.addCellEditorListener(celleditorlistener);
		column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_STARTDATE);
		column.setCellEditor(datepickereditor);
		// A single click opens the date picker instead of the default double click.
		datepickereditor.setClickCountToStart(1);


		column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_STARTTIME);
		LiveecgTimeOnlyCellRenderer timerenderer = new LiveecgTimeOnlyCellRenderer();
		timerenderer.setHorizontalAlignment(SwingConstants.CENTER);
		column.setCellRenderer(timerenderer);
		column.setMinWidth(100);
		// Marks the input as modified on every change while typing, so Revert is enabled before
		// the edit is committed.
		ChangeListener timeChangeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setInputModified(true);
			}
		};
		this.timeeditor = new LiveecgTimeEditor("HH:mm:ss", timeChangeListener);
		this.timeeditor.addCellEditorListener(timeCelleditorlistener);
		column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_STARTTIME);
		column.setCellRenderer(timerenderer);
		column.setCellEditor(timeeditor);


		LiveecgRecordingLengthRenderer lengthrenderer = new LiveecgRecordingLengthRenderer();
		lengthrenderer.setHorizontalAlignment(SwingConstants.CENTER);
		column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_LENGTH);
		column.setCellRenderer(lengthrenderer);
		column.setMinWidth(100);

		column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_SLICES);
		LivetecErrorTableCellRenderer slicerenderer = new LivetecErrorTableCellRenderer();
		slicerenderer.setHorizontalAlignment(SwingConstants.LEFT);
		column.setCellRenderer(slicerenderer);
		column.setMinWidth(100);
		slicerenderer.setToolTipText(LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.tooltip.slice"));

		// The error column is set up only when the model has it, which keeps getColumn from being
		// asked for an index that does not exist.
		if (this.model.getColumnCount() > LiveecgRecordingTableModel.REC_ERROR) {
			column = table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_ERROR);
			LivetecErrorTableCellRenderer errorrenderer = new LivetecErrorTableCellRenderer();
			errorrenderer.setHorizontalAlignment(SwingConstants.LEFT);
			column.setCellRenderer(errorrenderer);
			column.setMinWidth(120);
		}

		// Binding these keystrokes to "none" leaves them without a table action, so Tab and Enter
		// do not move the table's selection.
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),"none");
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK),"none");
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),"none");
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK),"none");
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(13, 0),"none");
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(13, KeyEvent.SHIFT_DOWN_MASK),"none");
		// A click on any cell commits an open edit through stopCellEditing, which runs
		// editingStopped above. A click outside the cells, where the row or column is -1, leaves
		// the edit open.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				int row = table.rowAtPoint(evt.getPoint());
				int col = table.columnAtPoint(evt.getPoint());
				if (row >= 0 && col >= 0) {
					if (table.isEditing()) {
						table.getCellEditor().stopCellEditing();
					}
				}
			}
		});
		return table;
	}

	/**
	 * Needs resetButton to exist, so createActionPanel must already have run.
	 */
	private void setInputModified(boolean modified) {
		this.inputModified = modified;
		this.resetButton.setEnabled(modified);
	}


	/**
	 * Returns the error row last stored by selectErrorDateTime in the date renderer, or -1.
	 */
	private int getLastErrorRow() {
		LiveecgDateOnlyCellRenderer dateRenderer = 
				(LiveecgDateOnlyCellRenderer)table.getColumnModel().getColumn(LiveecgRecordingTableModel.REC_STARTDATE).getCellRenderer();
		if (dateRenderer != null) {
			return dateRenderer.getErrorRow();
		}
		return -1;
	}

	/**
	 * Chooses where chaining starts. With an error at row 2, rows from 2 on are chained after row
	 * 1. With no error, or an error at row 0, it starts at the selected row, where recalcTimings
	 * does nothing if that row is the error row, or else at row 0. Afterwards the input is always
	 * marked as modified.
	 */
	private void autoRecalc(boolean usecurrentselected, boolean validate) {
		int errinx = getErrorRowInx(model.getLiveecgRecordings());
		if (errinx > 0) {
			recalcTimings(errinx-1, false);
		} else {
			if (usecurrentselected) {
				recalcTimings(getTable().getSelectedRow(), true);
			} else { 
				recalcTimings(0, false);
			}
		}
		if (validate) {
			validateRecordings();
		}			
		this.setInputModified(true);
	}

	public JTable getTable() {
		return this.table;
	}

	/**
	 * Lays out Cancel, Revert and OK in that order; Revert starts disabled until the first change.
	 */
	private JPanel createActionPanel()
	{
		final DriverBundle driverBundle = LiveecgDeviceDriver.DRIVER_TEXT;
		JPanel retval = new JPanel(new TableLayout(LAYOUT_ACTION_PANEL));
		retval.setOpaque(false);
		defaultButton = new AssistantButton(1, new AbstractAction(PadsyText.getText("OK"))
		{
			private static final long serialVersionUID = -8454055313156433071L;
			public void actionPerformed(ActionEvent event)
			{
				boolean doUpdate = false;
				// Valid, unmodified data is applied directly. Otherwise a confirmation is shown,
				// with the validation warning prepended when the data is invalid.
				if (validateRecordings() && ! inputModified) {
					doUpdate = true;
				} else {
					String errmsg = "";
					if (! validateRecordings()) {
						errmsg = driverBundle.getText("device.holter.livetec.recordings.validationerror")+"\n";
					}
					errmsg += driverBundle.getText("device.holter.livetec.recordings.datause") + "\n" +
							driverBundle.getText("device.holter.livetec.recordings.okconfirm");
					String[] options = {
							PadsyText.getText("OK"),
							driverBundle.getText("panel.cancel")
					};  
					int response = JOptionPane.showOptionDialog(
							parentDialog, 
							errmsg, 
							title+" "+driverBundle.getText("device.holter.livetec.recordings.aufnahme.liveecg"), 
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
							null,
							options,
							options[0]); 
					if (response == 0) {
						doUpdate = true;
					}

				}
				// Finds the first recording whose own error message is null, removes all rows
				// before it, and sends its start and the model's total duration to the dialog. For
				// example, if rows 0 and 1 carry messages, two removals make the former row 2 the
				// first. If no row qualifies, or the list is empty, the operation stops.
				if (doUpdate) {
					int startIndex = 0;
					boolean error = true;
					while (error && startIndex < model.getLiveecgRecordings().size()) {
						LiveecgRecording recording = model.getLiveecgRecordings().get(startIndex);
						if (recording.getErrmsg() == null) {
							error = false;
							break;
						}
						startIndex++;
					}

					if (startIndex < model.getLiveecgRecordings().size()) {
						List<LiveecgRecording> recordings = model.getLiveecgRecordings();
						for (int i=0; i<startIndex;i++) {
							recordings.remove(0);
						}
						long ldate = model.getLiveecgRecordings().get(0).getRecordingStartDate().getTime();
						long ltime = model.getLiveecgRecordings().get(0).getRecordingStartDateTime().getTime();
						parentDialog.changeAssistantStartDateTime(ldate, ltime);
						// The model's total duration is narrowed to int for the dialog.
						parentDialog.changeAssistantDuration((int) model.getCumulatedDuration());
						parentDialog.dispose();
						driverBundle.getFormattedText("device.holter.livetec.patients.gdt.selection.message",
								parentDialog.getGdtPatientProfile());
						parentDialog.createSelectPatientView();

					} else {
						parentDialog.stopOperation();
					}
				}
			}
		});
		cancelButton = new AssistantButton(1, new AbstractAction(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.cancel"))
		{
			private static final long serialVersionUID = -6946591854786962151L;
			public void actionPerformed(ActionEvent event)
			{
				// Stops the operation without applying any of the table's data.
				parentDialog.stopOperation();
			}
		});
		resetButton = new AssistantButton(1, new AbstractAction(driverBundle.getText("device.holter.livetec.recordings.revert"))
		{
			private static final long serialVersionUID = -6324106257336249711L;
			public void actionPerformed(ActionEvent e)
			{
				String msg = driverBundle.getText("device.holter.livetec.recordings.confirmreset");
				String[] options = {
						PadsyText.getText("OK"),
						driverBundle.getText("panel.cancel")
				};  
				int response = JOptionPane.showOptionDialog(
						parentDialog, 
						msg, 
						title, 
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[0]); 
				if (response == 0) {
					// An open edit is cancelled before reverting so that its editor cannot write its
					// value back over the restored data.
					stopTableEdition();
					revert();
				}
			}
		});
		resetButton.setToolTipText(driverBundle.getText("device.holter.livetec.recordings.reset"));
		resetButton.setEnabled(false);
		cancelButton.setEnabled(true);
		defaultButton.setEnabled(true);
		retval.add(cancelButton, "0,0");
		retval.add(resetButton, "2,0");
		retval.add(defaultButton, "4,0");
		retval.setVisible(true);
		return retval;
	}


	/**
	 * Walks the rows while keeping the end of the previous recording, which is its start plus its
	 * length in milliseconds. The first row whose start is null or falls before that end is the
	 * error. For example, row 0 at 10:00 lasting one hour makes a row 1 start of 10:30 an error at
	 * position 2. The result also updates the renderers' error row, and a null or empty list gives
	 * "".
	 */
	public String getErrors(List<LiveecgRecording> liveecgRecordings) {
		long olddatetime = 0;
		String errmsg = "";
		int errorrow = -1;
		for (int finx=0; liveecgRecordings != null && finx<liveecgRecordings.size(); finx++) {
			Date startdate = liveecgRecordings.get(finx).getRecordingStartDateTime();
			if (startdate == null || startdate.getTime() < olddatetime) {
				DriverBundle driverBundle = LiveecgDeviceDriver.DRIVER_TEXT;
				errmsg = driverBundle.getText("device.holter.livetec.recordings.pos")+" "+(finx+1) + 
						": "+ driverBundle.getFormattedText("device.holter.livetec.recordings.starttimewrong", PadsyDateFormat.format(startdate, 10))
						+"\n"+
						driverBundle.getText("device.holter.livetec.recordings.korrektur");
				errorrow = finx;
				break;
			}
			olddatetime = startdate.getTime() + liveecgRecordings.get(finx).getRecordingLength();
		}
		if (errmsg.length() > 0) {
			selectErrorDateTime(errorrow);
			return errmsg; 
		} 
		selectErrorDateTime(-1);
		return "";	
	}

	/**
	 * Hands the model's list to LiveecgRecording.revert, then refreshes the table, revalidates and
	 * clears the modified state.
	 */
	private void revert() {
		LiveecgRecording.revert(model.getLiveecgRecordings());
		model.fireTableDataChanged();
		validateRecordings();
		setInputModified(false);
	}

	/**
	 * Applies the same rule as getErrors, without a message or any change to the renderers; it
	 * returns -1 when no row breaks the order.
	 */
	public int getErrorRowInx(List<LiveecgRecording> liveecgRecordings) {
		long olddatetime = 0;
		for (int finx=0; finx<liveecgRecordings.size(); finx++) {
			Date startdate = liveecgRecordings.get(finx).getRecordingStartDateTime();
			if (startdate == null || startdate.getTime() < olddatetime) {
				return finx;
			}
			olddatetime = startdate.getTime() + liveecgRecordings.get(finx).getRecordingLength();
		}
		return -1;
	}

	/**
	 * Clears the alert before rechecking, and enables OK only while no row breaks the order.
	 */
	private boolean validateRecordings() {
		boolean success = true;
		message.setAlertText("");
		String errmsg = getErrors(model.getLiveecgRecordings());
		success = errmsg.length() <= 0;
		if ( ! success) {
			message.setAlertText(errmsg);
		} else {
			message.setText("O.K." + "                                                        "); 
		}
		defaultButton.setEnabled(success);
		return success;
	}

	/**
	 * The gradient is painted over the whole panel after the default painting, running from top to
	 * bottom between the two colours.
	 */
	@Override 
	protected void paintComponent(Graphics	g)
	{
		super.paintComponent(g);
		GradientPaint gradientPaint = new GradientPaint(
				0, 0, LiveecgColor.DUNKLES_GRAU,
				0, getSize().height,LiveecgColor.HELLES_GRAU);
		((Graphics2D)g).setPaint(gradientPaint);
		((Graphics2D)g).fill(new Rectangle(new Point(0, 0), getSize()));
	}

	/**
	 * Stores the row in both the date and time renderers; -1 clears the marking. The casts rely on
	 * the renderers installed in createTable.
	 */
	public void selectErrorDateTime(int rowinx) {
		TableColumnModel columnmodel = table.getColumnModel();
		LiveecgDateOnlyCellRenderer rendererdate = (LiveecgDateOnlyCellRenderer) 
				columnmodel.getColumn(LiveecgRecordingTableModel.REC_STARTDATE).getCellRenderer();
		rendererdate.setErrorRow(rowinx);
		LiveecgTimeOnlyCellRenderer renderertime = (LiveecgTimeOnlyCellRenderer) 
				columnmodel.getColumn(LiveecgRecordingTableModel.REC_STARTTIME).getCellRenderer();
		renderertime.setErrorRow(rowinx);

	}


	/**
	 * Sets each following row to start where the previous one ends. For example, a row starting at
	 * 09:00 with a 30-minute length makes the next row start at 09:30. With checkerrors, nothing
	 * changes if the starting row is the first error row.
	 */
	private void recalcTimings(int selrowinx, boolean checkerrors) {
		if (model.getLiveecgRecordings().size() <= 1) {
			return;
		}
		if (checkerrors) {
			int errorrowinx = getErrorRowInx(model.getLiveecgRecordings());
			if (errorrowinx == selrowinx) {
				return;
			}
		}
		List<LiveecgRecording> recordings = model.getLiveecgRecordings();
		// Without a selected row (-1) the chain starts after the first row, which has no row before it.
		int fromrowinx = Math.max(selrowinx, 0) + 1;
		for (int i=fromrowinx; i<recordings.size(); i++) {
			Date prevdate = recordings.get(i-1).getRecordingStartDateTime();
			// On a null start the loop stops with an alert. Rows already changed keep their new
			// values, but no table refresh and no modified flag follow.
			if (prevdate == null) {
				message.setAlertText(LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.autocalc.notpossible"));
				return;
			}
			long nexttimems = prevdate.getTime() + recordings.get(i-1).getRecordingLength();
			Date nextdate = new Date(nexttimems);
			// Date and time are both set from the same instant.
			recordings.get(i).setRecordingStartDate(nextdate);
			recordings.get(i).setRecordingStartTime(nextdate);	
		}
		model.fireTableDataChanged();
		this.setInputModified(true);
	}

	/**
	 * Only the event's first index is checked. Selecting a row with an error message restores the
	 * last row without one; otherwise that row becomes the new fallback.
	 */
	public void valueChanged(ListSelectionEvent event) {
		int index = event.getFirstIndex();
		if (index != -1) {
			LiveecgRecording recording = model.getLiveecgRecordings().get(index);
			if (recording.getErrmsg() != null) {
				if (lastSelectionIndex != -1) {
					ListSelectionModel selectionModel = table.getSelectionModel();
					selectionModel.setSelectionInterval(lastSelectionIndex, lastSelectionIndex);
				}
			} else {
				lastSelectionIndex = index;
			}
		}

	}

}
