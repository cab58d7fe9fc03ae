/*
 * Swing table model with one row per series description and 32 columns: series name, table, and
 * "Dimension 1" to "Dimension 30". A dimension column maps to a position in the series' dimension
 * collection by parsing the number out of its header. getValueAt returns display text for
 * dimension cells, while getObjectAt returns the underlying objects. setValueAt copies a
 * dimension's value list from a given column. Cells for dimensions a series lacks show an empty
 * string, because the lookup exception is caught.
 */
package to_client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import to_common.TO_Table;
import to_common.TO_TableColumn;

public class TO_SeriesTableModel extends AbstractTableModel {
	
	private Vector<TO_SeriesDesc> seriesDescList = null;
	private ArrayList<String> columnNames = new ArrayList<String>();

	/**
	 * Column 0 is the series name, column 1 the table, and columns 2 to 31 hold Dimension 1 to 30.
	 */
	public TO_SeriesTableModel(Collection<TO_SeriesDesc> _seriesDescList) {
		seriesDescList = new Vector<TO_SeriesDesc>(_seriesDescList);
		columnNames.add(new String("Series name"));
		columnNames.add(new String("Table"));
		for (int i = 1; i <= 30; i++)
			columnNames.add("Dimension " + i);
	}
	
	public int getColumnCount() {
		return columnNames.size();
	}
	public int getRowCount() {
		return seriesDescList.size();
	}
	
	/**
	 * The dimension collection is copied into a Vector to index it by position, so column 4,
	 * "Dimension 3", reads element 2. An index past the series' dimension count throws, and
	 * callers turn that into an empty cell or ignore it.
	 */
	public TO_TableColumn getDimension(int _row, int _col) throws Exception {
		// get the dimensions of the selected series
		Vector<TO_TableColumn> dimensions = new Vector<TO_TableColumn>(seriesDescList.get(_row).getDimensions());
		int dimensionIndex = getDimensionIndex(_col);
		return dimensions.get(dimensionIndex);
	}
	public Collection<TO_SeriesDesc> getSeries() {
		return seriesDescList;
	}
	
	
	public TO_SeriesDesc getSeriesDesc(int row) {
		return seriesDescList.get(row);
	}
	
	public Object getValueAt(int row, int col) {
		String columnName = columnNames.get(col);
		if (columnName.compareTo("Series name")==0)
			return getSeriesDesc(row).getSeriesName();
		if (columnName.compareTo("Table")==0) {
			return getSeriesDesc(row).getTable();
		}
		else {
			try {
				// only return as string the contents of the table column
				// because that's the value that identifies the series
				TO_TableColumn dimension = getDimension(row,col);
				StringBuffer valuesString = new StringBuffer();
				// Text is the dimension name, a colon only when the name is non-empty, then the
				// value list as CSV; the StringBuffer itself is returned, not a String.
				valuesString.append(dimension.getName() + (dimension.getName().length()>0?":":""));
				valuesString.append(dimension.getDimensionLOVinCSV());
				return valuesString;
			} catch (Exception ex) {
				return new String();
			}
		}

	}
	
	/**
	 * Like getValueAt, but returns the TO_SeriesDesc for column 0 and the TO_TableColumn itself
	 * for dimension columns.
	 */
	public Object getObjectAt(int row, int col) {
		String columnName = columnNames.get(col);
		if (columnName.compareTo("Series name")==0)
			return getSeriesDesc(row);
		if (columnName.compareTo("Table")==0) {
			return getSeriesDesc(row).getTable();
		}
		else {
			try {
				return getDimension(row,col);
			} catch (Exception ex) {
				return new String();
			}
		}

	}
	
	/**
	 * Every branch returns the stored header unchanged.
	 */
	public String getColumnName(int col) {
		String columnName = columnNames.get(col);
		if (columnName.compareTo("Series name") == 0)
			return columnName;
		if (columnName.compareTo("Visible")==0)
			return columnName;
		if (columnName.compareTo("Color")==0)
			return columnName;
		if (columnName.compareTo("Table")==0)
			return columnName;
		else
			return columnName;
	}

	/**
	 * The row is not used; the result is the same header as getColumnName(col).
	 */
	public String getColumnName(int row, int col) {
		String columnName = columnNames.get(col);
		if (columnName.compareTo("Series name") == 0)
			return columnName;
		if (columnName.compareTo("Visible")==0)
			return columnName;
		if (columnName.compareTo("Color")==0)
			return columnName;
		if (columnName.compareTo("Table")==0)
			return columnName;
		else
			return columnName;
	}
	
	/**
	 * The class comes from row 0, so a dimension column reports StringBuffer when the first series
	 * has that dimension and String when it does not.
	 */
	public Class getColumnClass(int c) {
	    if (getRowCount() == 0)
	        return Object.class;
	    return getValueAt(0, c).getClass();
	}
	public boolean isCellEditable(int row, int col) {
		// only the series name and table columns are editable,
		// the dimension columns are not
		if (col <= 1)
			return true;
		else
			return false;
	}

	/**
	 * Series name renames the series in place, and a Dimension column copies the value list of the
	 * given TO_TableColumn into the series' own dimension object. The Table column changes
	 * nothing. Failures in the dimension branch are dropped, and a cell update event is fired in
	 * every case.
	 */
	public void setValueAt(Object value, int row, int col) {
		String columnName = columnNames.get(col);
		if (columnName.compareTo("Series name")==0) {
			TO_SeriesDesc seriesDesc = seriesDescList.get(row);
			seriesDesc.setSeriesName((String)value);
		}
		if (columnName.startsWith("Dimension")) {
			try {
				TO_TableColumn dimension = getDimension(row,col);
				TO_TableColumn column = (TO_TableColumn)value;
				dimension.setDimensionLOV(column.getDimensionLOV());
			} catch (Exception ex) {
			}
		}
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * Applies the value to each column whose header equals the name; an unknown name changes
	 * nothing.
	 */
	public void setValueAt(Object value, int row, String _columnName) {
		for (int i = 0; i < columnNames.size(); i++) 
			if (columnNames.get(i).compareTo(_columnName) == 0)
				setValueAt(value,row,i);
	}

	
	
	/**
	 * The new series is named after the row count before the add, so with 3 rows it is "Series 3",
	 * and it belongs to the logged-in user.
	 */
	public void addRow(TO_Table _table) {
		int newRowNumber = seriesDescList.size();
		String seriesName = new String("Series " + newRowNumber);
		TO_SeriesDesc seriesDesc = new TO_SeriesDesc(seriesName,
				TO_User.getUserLoggedIn(),
				_table);
		seriesDescList.add(seriesDesc);
		fireTableDataChanged();
	}
	
	public void deleteRow(int row) {
		seriesDescList.remove(row);
		fireTableDataChanged();
	}
	
	private int getDimensionIndex(int col) {
		// get dimension number from the "Dimension N" column header name
		// to determine the position in the dimensions vector
		String columnName = columnNames.get(col);
		// For "Dimension 12" the text after the first space is "12", giving index 11; only
		// dimension headers reach this method.
		return Integer.parseInt(columnName.substring(columnName.indexOf(" ")+1))-1;
	}
}
