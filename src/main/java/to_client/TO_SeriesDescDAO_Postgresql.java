package to_client;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;

import to_common.TO_Column;
import to_common.TO_Conn;
import to_common.TO_Conn_Factory_Postgresql;
import to_common.TO_Table;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

/**
 * Reads series definitions and their dimension values, and builds aggregated time series, from
 * PostgreSQL.
 */
public class TO_SeriesDescDAO_Postgresql extends TO_Conn implements TO_SeriesDescDAO{
	public TO_SeriesDescDAO_Postgresql(final String _serverName, final int _port, final String _databaseName, final String _user, final String _password) throws Exception{
		this.conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, _port, _databaseName, _user, _password);
		// With auto-commit off, every statement on this connection runs inside an open transaction
		// until a commit or rollback.
		conn.setAutoCommit(false);
	}

	public Collection<TO_SeriesDesc> getSeries() throws Exception{
		Collection<TO_SeriesDesc> seriesDescs=new Vector<TO_SeriesDesc>();
		// Users are loaded once, before the loop, so looking up each row's owner needs no further
		// query.
		List<TO_User> users=TO_User.getUsersDB();
		String selectSQL = new String("select series_id, series_name, series_owner_name, table_name from trafficobjects_core.series");
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(selectSQL);
		while (rs.next()){
			long seriesId=rs.getLong("series_id");
			String seriesName=rs.getString("series_name");
			String seriesOwnerName=rs.getString("series_owner_name");
			String tableName=rs.getString("table_name");
			TO_User seriesOwner=TO_User.getUserByName(users, seriesOwnerName);
			TO_Table table=TO_Table.getTable(tableName);
			//check for orphan table in the series
			if (table != null){	//null value will only appear if the table was deleted on the server console and not in the client
				TO_SeriesDesc seriesDesc = new TO_SeriesDesc(seriesId, seriesName, seriesOwner, TO_Table.getTable(tableName));
				seriesDescs.add(seriesDesc);
				// This runs a second query for each series while the outer result set is still
				// open on the same connection.
				fillSeriesDimensions(seriesDesc);
			}
			else
				System.out.println("Warning: User " + seriesOwnerName + " Series '"+ seriesName +"' (id=" + seriesId + ") is referencing Table '"+ tableName + "' which does not exist anymore. Probable cuase: you have deleted the table from TO_Server GUI. No action needed.");
		}
		st.close();
		return seriesDescs;
	}
	
	private void fillSeriesDimensions(TO_SeriesDesc _seriesDesc) throws Exception{
		TO_TableColumn dimension;
		Object dimensionValue;
		// Rows are sorted by name and then by value, so each dimension receives its values in
		// ascending order.
		String selectSQL = new String("select dimension_name, dimension_value from trafficobjects_core.series_dimensions where series_id = ? order by dimension_name,dimension_value");
		PreparedStatement st = conn.prepareStatement(selectSQL);
		st.setLong(1, _seriesDesc.getSeriesId());
		ResultSet rs = st.executeQuery();
		while (rs.next()){
			String dimensionName=rs.getString("dimension_name");
			// Every stored dimension_name must match a column of the series' table. A null here
			// fails at the switch.
			dimension=_seriesDesc.getColumnCopy(dimensionName);
			// The value is read with the getter that matches the column type. Any other type is
			// read as text.
			switch (dimension.getColumnDataType()){
			case TIMESTAMPTZ:
				dimensionValue = rs.getTimestamp("dimension_value");
				break;
			case DOUBLE:
				dimensionValue = rs.getDouble("dimension_value");
				break;
			case INTEGER:
				dimensionValue = rs.getInt("dimension_value");
				break;
			case BIGINT:
				dimensionValue = rs.getLong("dimension_value");
				break;
			default:
				dimensionValue = rs.getString("dimension_value");
				break;
			}
			dimension.addValue(dimensionValue);
		}
		st.close();
	}
	
	/**
	 * builds an SQL fragment which is only suitable to be included in the select statement
	 * from the series query
	 * 
	 * @return String and SQL segment to be inserted in the where clause 
	 * or empty string if no sql conditions are needed
	 */
	private String getDimensionConditionSQL(TO_TableColumn _dimension){
		String dimensionName, strDimensionValues, strSQL;
		Vector<Object> dimensionLOV;
		int nValues;
		Boolean nullValue;
		
		dimensionName=_dimension.getName();
		strDimensionValues=new String();
		
		//build comma delimited string with the values of the dimension
		nValues=0;
		nullValue=null;
		strSQL=null;
		dimensionLOV = new Vector<Object>(_dimension.getDimensionLOV());
		for (int iValue=0; iValue < dimensionLOV.size(); iValue++) {
			Object value=dimensionLOV.get(iValue);
			// The literal string "null" stands for SQL NULL and becomes an "is null" test instead
			// of a list item.
			if (value.equals(new String("null"))){
				//initialize nullValue only if null is appearing in the list of values of the dimension list
				nullValue=new Boolean(true);	
				continue;
			}
			if (nValues > 0)
				strDimensionValues = strDimensionValues.concat(",");
			if (value.getClass() == String.class)
				strDimensionValues = strDimensionValues.concat("'");
			if (value.getClass() == String.class)
				strDimensionValues = strDimensionValues.concat(((String)value).replaceAll("'", "''"));
			else strDimensionValues = strDimensionValues.concat(value.toString());
			if (value.getClass() == String.class)
				strDimensionValues = strDimensionValues.concat("'");
			nValues++;
		}
		
		//build SELECT criteria for the respective dimension
		if (nullValue == null && nValues == 0) return new String("");
		if (nullValue != null && nValues == 0) strSQL=new String(dimensionName+" is null");
		if (nullValue != null && nValues == 1) strSQL=new String("("+dimensionName+" is null or "+dimensionName+"="+strDimensionValues+")");
		if (nullValue != null && nValues > 1) strSQL=new String("("+dimensionName+" is null or "+dimensionName+" in ("+strDimensionValues+"))");
		if (nullValue == null && nValues == 1) strSQL=new String(dimensionName+"="+strDimensionValues);
		if (nullValue == null && nValues > 1) strSQL=new String(dimensionName+" in ("+strDimensionValues+")");
		return strSQL;
	}
	
	/**
	 * used for updating the entire time series
	 * @param _timeGranularity te time series time granularity
	 * @param _seriesDesc the series entity
	 * @param _measure - the series selectable value
	 * @param _measureFunction the measure function
	 * @return - String, the SQL query which populates a timeSeries entry
	 */
	private String getTimeSeriesSelectSQL(TO_TimeGranularity _timeGranularity, TO_SeriesDesc _seriesDesc, TO_TableColumn _measure, TO_Column.MeasureFunction _measureFunction){
		TO_Table table=_seriesDesc.getTable();
		StringBuffer strSQL=new StringBuffer();
		Collection<TO_TableColumn> dimensions=_seriesDesc.getDimensions();
		Vector<Object> dimensionLOV=null;
		boolean firstNonEmptyDimensionFound=false;
		String dateTruncStr=null;
		
		/*
		 * Note: Using date_trunc for minute builds problems if for example the granularity is 5 minutes.
		 *	so I have to use a more complex SQL.
		 */
		switch (_timeGranularity.getGeneralUnit()){
		case MINUTE:
			// Only exactly 60 seconds uses plain date_trunc. Any other minute granularity buckets
			// inside the hour.
			if(_timeGranularity.getSeconds()==60)
				dateTruncStr=new String("date_trunc('minute',"+table.getTimeColumnName()+")"); 
			else{
				// Example: 300 seconds gives #GRANULARITY 5. For 10:37, 37/5*5 = 35 (integer
				// division), so the bucket is the hour start plus 35*60 seconds, which is 10:35.
				dateTruncStr=new String("to_timestamp(date_part('epoch',date_trunc('hour',#TIME_COLUMN)) + date_part('minute',#TIME_COLUMN)::int / #GRANULARITY * #GRANULARITY * 60)");
				dateTruncStr=dateTruncStr.replaceAll("#TIME_COLUMN", table.getTimeColumnName()); 
				dateTruncStr=dateTruncStr.replaceAll("#GRANULARITY", Integer.toString(_timeGranularity.getSeconds()/60)); 
			}
			break;
		case HOUR:
			dateTruncStr=new String("date_trunc('hour',"+table.getTimeColumnName()+")");
			break;
		case DAY:
			dateTruncStr=new String("date_trunc('day',"+table.getTimeColumnName()+")");
			break;
		}
		strSQL.append("select ");
		strSQL.append(dateTruncStr+",");
		// The enum constant's name is used as the SQL aggregate, and the result is aliased to the
		// measure's column name.
		strSQL.append(_measureFunction.name()+"("+_measure.getName()+") as "+_measure.getName()+" ");
		strSQL.append("from trafficobjects_tables."+table.getTableName());
		// Both placeholders are bound by updateTimeSeries to the floored start and ceiled end.
		strSQL.append(" where "+table.getTimeColumnName()+" between ? and ?");
		// dimensions start with the following form:
		//		AND DIMENSION1_NAME IN (dimension_value1, dimension_value2...)
		//		AND DIMENSION2_NAME IN (dimension_value1, dimension_value2...)
		for (Iterator<TO_TableColumn> it=dimensions.iterator();it.hasNext();){
			TO_TableColumn dimension = it.next();
			
			dimensionLOV = new Vector<Object>(dimension.getDimensionLOV());
			// " and " is added only when the value list is non-empty. That matches the one case
			// where getDimensionConditionSQL returns "", so no "and" is left dangling.
			if (dimensionLOV.size()>0)
				strSQL.append(" and ");
			String dimensionConditionSQL=getDimensionConditionSQL(dimension);
			if (dimensionConditionSQL.length()>0){
				strSQL.append(dimensionConditionSQL);
				firstNonEmptyDimensionFound=true;
			}
		}
		//build the final SQL
		strSQL.append(" group by "+dateTruncStr);
		strSQL.append(" order by "+dateTruncStr);
		return strSQL.toString();			
	}

	public void updateTimeSeries(TimeSeries _timeSeries, TO_TimeGranularity _timeGranularity, TO_SeriesDesc _seriesDesc, TO_TableColumn _measure, TO_Column.MeasureFunction _measureFunction, TO_TimeRange _timeRangeRaw)  throws Exception{
		//first adjust the time range according to the granularity.
		TO_TimeRange timeRange=new TO_TimeRange(TO_Time.getFloorTime(_timeRangeRaw.startTime, _timeGranularity), TO_Time.getCeilTime(_timeRangeRaw.endTime, _timeGranularity));
		RegularTimePeriod startTime=null, endTime=null;
		switch (_timeGranularity.getGeneralUnit()){
		case MINUTE:
			startTime=new Minute(timeRange.startTime);
			endTime=new Minute(timeRange.endTime);
			break;
		case HOUR:
			startTime=new Hour(timeRange.startTime);
			endTime=new Hour(timeRange.endTime);
			break;
		case DAY:
			startTime=new Day(timeRange.startTime);
			endTime=new Day(timeRange.endTime);
			break;
		default:
			//TODO: will not work for weeks, months and years.
		}

		
		String strSQL=getTimeSeriesSelectSQL(_timeGranularity, _seriesDesc, _measure, _measureFunction);
		PreparedStatement st = conn.prepareStatement(strSQL);                     
		st.setTimestamp(1, new java.sql.Timestamp(timeRange.startTime.getTime()));
		st.setTimestamp(2, new java.sql.Timestamp(timeRange.endTime.getTime()));

		ResultSet rs = st.executeQuery();
		_timeSeries.addOrUpdate(startTime, 0);	//add at least one point. otherwise timeseries will be undefined
		while (rs.next()){
			Timestamp recordTime=rs.getTimestamp(1);
			double value=rs.getDouble(2);

			//fill the gaps of time if needed. when the query returns no records in a time range add a zero value
			while (startTime.getLastMillisecond() < recordTime.getTime()){
				_timeSeries.addOrUpdate(startTime, 0);
				for (int i=0; i<_timeGranularity.getAmountInUnits(); i++){
					startTime=startTime.next();		//incremented with the number of granularity steps
				}
			}
			// The value is stored at startTime, not at recordTime. This relies on the query
			// buckets lining up with the periods stepped from the floored start.
			_timeSeries.addOrUpdate(startTime, value);
			for (int i=0; i<_timeGranularity.getAmountInUnits(); i++){
				startTime=startTime.next();		//incremented with the number of granularity steps
			}
			
		}
		//fill the gaps of time if needed.
		while (startTime.getLastMillisecond() <= endTime.getLastMillisecond()){
			_timeSeries.addOrUpdate(startTime, 0);
			for (int i=0; i<_timeGranularity.getAmountInUnits(); i++){
				startTime=startTime.next();		//incremented with the number of granularity steps
			}
		}
		st.close();
	}

}
