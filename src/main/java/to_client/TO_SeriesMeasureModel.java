/*
 * Swing table model with one row per series measure and six fixed columns. getValueAt and
 * setValueAt match the column header text and forward to the measure's getters and setters, so
 * edits change the measure objects directly. Rows live in the model's own Vector holding the same
 * measure objects as the given collection. addRow, deleteRow and deleteMeasure fire a full data
 * change event.
 */
package to_client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import to_common.TO_Column;
import to_common.TO_TableColumn;

public class TO_SeriesMeasureModel extends AbstractTableModel {

	Vector<TO_SeriesMeasure> seriesMeasures;
	private ArrayList<String> columnNames;
	
	public TO_SeriesMeasureModel(Collection<TO_SeriesMeasure> _seriesMeasures) {
		seriesMeasures = new Vector<TO_SeriesMeasure>(_seriesMeasures);

		Iterator<TO_SeriesMeasure> seriesIter = seriesMeasures.iterator();
		while (seriesIter.hasNext()) {
            TO_SeriesMeasure seriesMeasure = seriesIter.next();
            seriesMeasure.getSeriesDesc().getSeriesName();
		}
		
		// The order of these headers fixes the column indexes used by JTable and by
		// isCellEditable.
		columnNames = new ArrayList<String>();
		columnNames.add(new String("Series name"));
		columnNames.add(new String("Color"));
		columnNames.add(new String("Measure"));
		columnNames.add(new String("Measure function"));
		columnNames.add(new String("Group"));
		columnNames.add(new String("Visible"));
	}
	
	public TO_SeriesMeasure getSeriesMeasure(int row) {
		return seriesMeasures.get(row);
	}
	
	public int getColumnCount() {
		return columnNames.size();
	}
	public int getRowCount() {
		return seriesMeasures.size();
	}
	
	/**
	 * Returns the model's own Vector, so changes made through it fire no table event.
	 */
	public Collection<TO_SeriesMeasure> getSeriesMeasures() {
		return seriesMeasures;
	}
	
	/**
	 * Matches the header text of the column; a header without a match yields a new plain Object.
	 */
	public Object getValueAt(int row, int col) {
		String columnName = columnNames.get(col);
		
		TO_SeriesMeasure seriesMeasure = seriesMeasures.get(row);
		if (columnName.compareTo("Series name")==0)
			return seriesMeasure.getSeriesDesc().getSeriesName();
		if (columnName.compareTo("Color")==0)
			return seriesMeasure.getColor();
		if (columnName.compareTo("Measure")==0)
			return seriesMeasure.getMeasure();
		if (columnName.compareTo("Measure function")==0)
			return seriesMeasure.getMeasureFunction();
		// The int group is autoboxed to an Integer, which setValueAt casts back.
		if (columnName.compareTo("Group")==0)
			return seriesMeasure.getGroup();
		if (columnName.compareTo("Visible")==0)
			return seriesMeasure.isVisible();

		return new Object();
	}

	public String getColumnName(int col) {
		return columnNames.get(col);
	}

	/**
	 * The column class comes from row 0's value, so the editor and renderer follow the type held
	 * in the first row; an empty model reports Object.
	 */
	public Class getColumnClass(int c) {
	    if (getRowCount() == 0)
	        return Object.class;
	    return getValueAt(0, c).getClass();
	}
	/**
	 * Column 0, the series name, is read-only; setValueAt has no branch for it either.
	 */
	public boolean isCellEditable(int row, int col) {
		if (col > 0)
			return true;
		else
			return false;
	}

	/**
	 * The value must match the column's type (Color, TO_TableColumn, MeasureFunction, Integer or
	 * Boolean), or the cast throws ClassCastException. No change event is fired here.
	 */
	public void setValueAt(Object value, int row, int col) {
		String columnName = columnNames.get(col);
		TO_SeriesMeasure seriesMeasure = seriesMeasures.get(row);
		if (columnName.compareTo("Color")==0)
			seriesMeasure.setColor((Color)value);
		if (columnName.compareTo("Measure")==0)
			seriesMeasure.setMeasure((TO_TableColumn)value);
		if (columnName.compareTo("Measure function")==0)
			seriesMeasure.setMeasureFunction((TO_Column.MeasureFunction)value);
		if (columnName.compareTo("Group")==0)
			seriesMeasure.setGroup(((Integer)value).intValue());
		if (columnName.compareTo("Visible")==0)
			seriesMeasure.setVisible(((Boolean)value).booleanValue());
			
	}
	
	/**
	 * New rows default to SUM, black, group 1 and visible, with a newly generated id.
	 */
	public void addRow(TO_SeriesDesc _seriesDesc,TO_TableColumn _measure) {
		Color color = Color.black;
		TO_SeriesMeasure seriesMeasure = new TO_SeriesMeasure(
				_seriesDesc,_measure,TO_Column.MeasureFunction.SUM,color,1,true);
		seriesMeasures.add(seriesMeasure);
		fireTableDataChanged();
	}
	
	public void deleteRow(int row) {
		seriesMeasures.remove(row);
		fireTableDataChanged();
	}
	
	/**
	 * Remove from the model series/measures related to the _series
	 * @param _series
	 */
	public void deleteMeasure(TO_SeriesDesc _series) {
		// Matches series by reference, not by equality. Removal goes through the iterator so the
		// scan can go on, and the change event fires even when nothing was removed.
		Iterator<TO_SeriesMeasure> measureIter = seriesMeasures.iterator();
		while (measureIter.hasNext()) {
            TO_SeriesDesc series = measureIter.next().getSeriesDesc();
            if (series == _series)
            	measureIter.remove();
		}
		
		fireTableDataChanged();	}
}
