package to_client;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableColumn;

/**
 * Describes one series: a table, an owner, and a copy of each table dimension that holds the
 * values selected for this series. A static registry keeps the series shared across the client.
 */
public class TO_SeriesDesc {
	private long seriesId;
	private String seriesName;
	private TO_User seriesOwner;
	private Vector<TO_TableColumn> selectableValuesDimensions=new Vector<TO_TableColumn>();
	private TO_Table table;
	private static Collection<TO_SeriesDesc> globalSeries=new Vector<TO_SeriesDesc>();

	public TO_SeriesDesc(long _seriesId, String _seriesName, TO_User _seriesOwner, TO_Table _table){
		seriesId=_seriesId;
		seriesName=_seriesName;
		seriesOwner=_seriesOwner;
		table=_table;
		// One new TO_TableColumn is built from each table dimension, kept in the table's dimension
		// order.
		for (Iterator<TO_TableColumn> dimensions=table.getDimensions().iterator();dimensions.hasNext();){
			TO_TableColumn dimension = dimensions.next();
			selectableValuesDimensions.add(new TO_TableColumn(dimension));
		}
	}

	public TO_SeriesDesc(String _seriesName, TO_User _seriesOwner, TO_Table _table){
		// The id comes from TO_Static.createKey() instead of being passed in, so no stored id is
		// needed to create a series.
		seriesId=TO_Static.createKey();
		seriesName=_seriesName;
		seriesOwner=_seriesOwner;
		table=_table;
		for (Iterator<TO_TableColumn> dimensions=table.getDimensions().iterator();dimensions.hasNext();){
			TO_TableColumn dimension = dimensions.next();
			selectableValuesDimensions.add(new TO_TableColumn(dimension));
		}
	}
	
	/**
	 * set the collection of TO_SeriesDesc objects which serve as global
	 * registry of series.
	 */
	public static void setGlobalSeriesDescs(Collection<TO_SeriesDesc> _series) {
		// The registry gets its own Vector, so adding to or removing from the passed collection
		// later does not change the registry.
		globalSeries = new Vector<TO_SeriesDesc>(_series);
	}

	/**
	 * add a series to the global registry if it is not already there
	 * @param _series TO_SeriesDesc object to be added to the internal list
	 */
	public static void insertUpdateGlobalSeriesDescs(TO_SeriesDesc _series){
		// contains() uses equals(), which this class does not override, so the check is by
		// identity. A second object with the same id is added again.
		if (!globalSeries.contains(_series))
			globalSeries.add(_series);
	}

	/**
	 * delete a series from the global registry, but only if no global view references it
	 * @return the number of views referencing the series (0 means it was removed)
	 */
	public static int deleteGlobalSeriesDescs(TO_SeriesDesc _series){
		int numberOfReferences = 0;
		// Every global view is counted, not just the first match, because the count is returned to
		// the caller.
		for (Iterator<TO_View> it = TO_View.getGlobalViews().iterator();it.hasNext();){
			TO_View view = it.next();
			if (view.seriesDescExists(_series))
				numberOfReferences++;
		}
		if (numberOfReferences == 0) globalSeries.remove(_series);
		return numberOfReferences;
	}

	/**
	 * Obtain the global registry of series.
	 * @return Collection  A collection of TO_SeriesDesc objects stored in the current application's state
	 */
	public static Collection<TO_SeriesDesc> getGlobalSeriesDescs() {
		return globalSeries;
	}

	/**
	 * get the series with the given id from a collection of TO_SeriesDesc objects
	 * @return the first matching series or null if none matches
	 */
	public static TO_SeriesDesc getSeriesDesc(Collection<TO_SeriesDesc> _series, long _seriesId){
		// This is a linear scan; if two entries share an id, the first one wins.
		for (TO_SeriesDesc seriesDesc:_series){
			if (seriesDesc.getSeriesId() == _seriesId) return seriesDesc;
		}
		return null;
	}
	
	/**
	 * color used for the timeline bars when adding a series
	 * @return a fixed green color
	 */
	public static Color createColor(){
		return new Color (100,255,100); 
	}
	
	/**
	 * search for a column
	 * @param _columnName - string with name first desired matching column
	 * @return null if nothing is found or a COPY of the first column if a suitable column is found.
	 */
	public TO_TableColumn getColumnCopy(String _columnName) {
		if (_columnName==null)
			return null;
		// Names must match exactly, including case. A null name returns null before the loop is
		// reached.
		for (TO_TableColumn column:selectableValuesDimensions){
			if (column.getName().compareTo(_columnName)==0)
				return column;
		}
		return null;
	}
	
	/**
	 * get the dimension from seriesDesc
	 * @param _position position of the dimension
	 * @return always null
	 */
	public TO_TableColumn getDimension(int _position) {
		TO_TableColumn column;
		try{
			column = selectableValuesDimensions.get(_position);
			return null;
		}catch(Throwable e){
			return null;
		}
	}

	/**
	 * get all dimensions for the current series
	 * @return Collection of TO_TableColumn objects (the actual vector implementation of the Collection - not a copy).
	 */
	public Collection<TO_TableColumn> getDimensions() {
		return selectableValuesDimensions;
	}
	
	public long getSeriesId() {
		return seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}
	
	public TO_User getSeriesOwner(){
		return seriesOwner;
	}

	public TO_Table getTable(){
		return table;
	}
	/**
	 * @param _seriesName the new series name
	 */
	public void setSeriesName(String _seriesName) {
		this.seriesName = _seriesName;
	}

	public String toString() {
		return getSeriesName();
	}
}
