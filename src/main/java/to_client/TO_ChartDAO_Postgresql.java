/*
 * Loads and saves chart definitions in the trafficobjects_core schema over one JDBC connection
 * opened by the constructor with autocommit off. getCharts reads the chart rows for an owner and
 * for 'to_root', attaches series descriptors and measures from child tables, and groups the charts
 * by view. insertUpdateChart upserts the chart row through an updatable result set, then inserts
 * series, dimension values, measures and chart-series links. deleteChart removes those child rows
 * before the chart row. Because autocommit is off, none of these writes commits by itself;
 * committing happens outside these methods.
 */
package to_client;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import to_common.TO_Column;
import to_common.TO_Conn;
import to_common.TO_Conn_Factory_Postgresql;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;

public class TO_ChartDAO_Postgresql extends TO_Conn implements TO_ChartDAO
{

    public
    TO_ChartDAO_Postgresql( String _serverName, int _port, String _databaseName, String _user, String _password )
    throws Exception
    {
         // The connection goes into the inherited conn field that every method here uses; with
         // autocommit off, all inserts, updates and deletes stay in one open transaction.
         conn =
              TO_Conn_Factory_Postgresql.createConnection( _serverName, _port, _databaseName, _user, _password );
         conn.setAutoCommit( false );
    }

    /**
     * Returns an unexecuted query for one chart id; the caller runs it and closes it. It is
     * scrollable so that rs.last() can test whether the row exists, and updatable so that callers
     * can write through it. insertUpdateChart writes by column index, so the select list order (1
     * chart_id through 9 timespan) must stay as it is.
     */
    private PreparedStatement
    getChartRow( TO_Chart _chart ) throws Exception
    {

        String selectSQL =
                new String( "select chart_id,view_id,chart_name,chart_owner_name,time_granularity,show_as_percentage,history_overlay_millis,position, timespan" +
                            " from trafficobjects_core.charts" +
                            " where chart_id = ?" );

        PreparedStatement st =    conn.prepareStatement( selectSQL.toString(),
                                                         ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                         ResultSet.CONCUR_UPDATABLE );

        st.setLong( 1, _chart.getChartId() );

        return st;
    }

    /**
     * Returns every chart owned by 'to_root' or by _owner, keyed by view, with each view's list in
     * ascending position order because rows are appended in query order. Each chart row triggers
     * two more queries, so N charts cost 2N+1 queries.
     */
    public Map<TO_View, List<TO_Chart>>
    getCharts( TO_User _owner, Collection<TO_View> _views ) throws Exception
    {
        Map<TO_View, List<TO_Chart>> viewChartsMap =  new Hashtable<TO_View,List<TO_Chart>>();

        String selectSQL =
                new String( "select chart_id,charts.view_id,chart_name,chart_owner_name,time_granularity,show_as_percentage,history_overlay_millis,charts.position, charts.timespan" +
                            " from trafficobjects_core.charts charts" +
                            " where chart_owner_name in ('to_root',?)" +
                            " order by position" );

        PreparedStatement st = conn.prepareStatement( selectSQL.toString() );

        st.setString( 1, _owner.getName() );

        ResultSet rs = st.executeQuery();

        // Loaded once before the loop and reused for the owner lookup on every row.
        List<TO_User> users  = TO_User.getUsersDB();

        /*
         * Materialize all charts
         * */
        while( rs.next() )
        {
            long   chartId              = rs.getLong( "chart_id" );
            long   viewId               = rs.getLong( "view_id" );
            String chartName          = rs.getString( "chart_name" );
            String chartOwnerName     = rs.getString( "chart_owner_name" );
            // The stored integer is the value insertUpdateChart writes from getSeconds().
            TO_TimeGranularity timeGranularity =
                                  new TO_TimeGranularity( rs.getInt( "time_granularity" ) );
            boolean showAsPercentage = rs.getBoolean( "show_as_percentage");
            long   historyOverlayMillis
                                   = rs.getLong( "history_overlay_millis" );
            long   timespan
                                   = rs.getLong( "timespan" );

            Collection<TO_SeriesDesc> seriesDescs = getSeriesDescs( chartId, chartName );
            Collection<TO_SeriesMeasure> seriesMeasures = getSeriesMeasures( chartId );

            TO_User owner = TO_User.getUserByName( users, chartOwnerName );

            TO_Chart chart =
                new TO_Chart( chartId, chartName, owner, seriesDescs, seriesMeasures, timeGranularity, showAsPercentage, historyOverlayMillis, timespan);

            /*
             * Insert into a map keyed by view; the same view can hold multiple charts.
             * */
             TO_View view = TO_View.getView( _views, viewId );
             List<TO_Chart> charts = viewChartsMap.get( view );
             if( charts == null )
                 charts = new Vector<TO_Chart>();
             charts.add( chart );
             // For a new list this put is required; for an existing list it stores the same
             // reference again.
             viewChartsMap.put( view, charts );
        }

        // Closing the statement also closes its ResultSet under JDBC.
        st.close();

        return viewChartsMap;
    }

    /**
     * Resolves each linked series id against the global series cache, not the series table. Ids
     * missing from the cache are skipped with a console warning, so the result can be smaller than
     * the link rows, or empty.
     */
    private Collection<TO_SeriesDesc>
    getSeriesDescs( long _chartId, String _chartName) throws Exception
    {
        Collection<TO_SeriesDesc>   seriesDescs = new Vector<TO_SeriesDesc>();

        String selectSQL =
                new String( "select series_id" +
                            " from trafficobjects_core.chart_series" +
                            " where chart_id = ?");

        PreparedStatement st = conn.prepareStatement( selectSQL.toString() );

        st.setLong( 1, _chartId );

        ResultSet rs = st.executeQuery();

        while( rs.next() )
        {
            long seriesId = rs.getLong( "series_id" );

            TO_SeriesDesc seriesDesc =
                    TO_SeriesDesc.getSeriesDesc( TO_SeriesDesc.getGlobalSeriesDescs(), seriesId );
            if( seriesDesc != null )
                seriesDescs.add( seriesDesc );
            else
            {
                System.out.println( "Warning: Chart '" + _chartName + "' is referencing series id " + seriesId + " which does not exist anymore. Probable cause: the chart has a series based on a Table that you have deleted from TO_Server GUI. The series will be skipped. No action needed.");
            }

        }
        st.close();

        return seriesDescs;

    }

    /**
     * Builds the chart's measures from series_measures. A row whose series id is not in the global
     * cache is dropped silently, with no warning, unlike getSeriesDescs.
     */
    private Collection<TO_SeriesMeasure>
    getSeriesMeasures( long _chartId ) throws Exception
    {
        Collection<TO_SeriesMeasure> seriesMeasures = new Vector<TO_SeriesMeasure>();

        String selectSQL =
                new String( "select series_measure_id,series_id,measure_name,measure_function,color,group_number,visible" +
                            " from trafficobjects_core.series_measures where chart_id = ?" );

        PreparedStatement st = conn.prepareStatement( selectSQL.toString() );

        st.setLong( 1, _chartId );

        ResultSet rs = st.executeQuery();

        while( rs.next() )
        {
            long    seriesMeasureId = rs.getLong( "series_measure_id" );
            long    seriesId        = rs.getLong( "series_id" );
            String  measureName     = rs.getString( "measure_name" );
            String  measureFunction = rs.getString( "measure_function" );
            int     colorNumber     = rs.getInt("color");
            int     group           = rs.getInt( "group_number" );
            boolean isVisible       = rs.getBoolean( "visible" );

            TO_SeriesDesc seriesDesc = TO_SeriesDesc.getSeriesDesc( TO_SeriesDesc.getGlobalSeriesDescs(), seriesId );
            if( seriesDesc != null )
            {
                TO_TableColumn measure = seriesDesc.getTable().getColumn( measureName );
                // new Color(int) takes RGB from the low 24 bits and makes the colour opaque; saved
                // values come from getRGB, so opaque red is stored as -65536 (0xFFFF0000) and
                // reloads as the same red.
                Color color   = new Color( colorNumber );
                TO_SeriesMeasure seriesMeasure
                    = new TO_SeriesMeasure( seriesMeasureId, seriesDesc, measure, TO_Column.MeasureFunction.valueOf( measureFunction ), color, group, isVisible );
                seriesMeasures.add( seriesMeasure );
            }
        }

        st.close();
        return seriesMeasures;
    }

    /**
     * Upserts the chart row, then writes the chart's child rows; _position becomes the position
     * that orders getCharts results.
     */
    public void
    insertUpdateChart( TO_View _view, TO_Chart _chart, int _position ) throws Exception
    {
        PreparedStatement st = getChartRow( _chart );

        ResultSet rs = st.executeQuery();

        // last() returns false on an empty result, so a missing chart moves to the insert row;
        // otherwise the cursor rests on the existing row and the update calls below change it.
        boolean isNewRecord = !rs.last();
        if( isNewRecord )
            rs.moveToInsertRow();

        rs.updateLong( 1, _chart.getChartId() );
        rs.updateLong( 2, _view.getViewId());
        rs.updateString( 3, _chart.getChartName() );
        rs.updateString( 4, _chart.getChartOwner().getName() );
        rs.updateInt( 5, _chart.getTimeGranularity().getSeconds() );
        // The boolean is stored as 1 or 0.
        rs.updateInt( 6, _chart.getShowAsPercentage() ? 1 : 0 );
        rs.updateLong( 7, _chart.getDefaultHistoryOverlayMillis() );
        rs.updateInt( 8, _position );
        rs.updateLong( 9, _chart.getDefaultTimespanMillis() );

        if( isNewRecord )
            rs.insertRow();
        else
            rs.updateRow();

        st.close();

        /*
         * Save series, dimensions, measures and chart series constructs.
         * */
        saveSeries( _chart );
        saveSeriesDimensions( _chart );
        saveSeriesMeasures( _chart );
        // Links are written last, after the series and measures they point to; deleteChart removes
        // them in roughly the reverse order.
        saveChartSeries( _chart );
    }

    /**
     * Inserts one series row per descriptor, reusing one statement. With no column list, the
     * values bind positionally as id, name, owner name and table name.
     */
    private void
    saveSeries( TO_Chart _chart ) throws Exception
    {
        String insertSQL = "insert into trafficobjects_core.series values (?,?,?,?)";
        PreparedStatement st = conn.prepareStatement( insertSQL );
        for( TO_SeriesDesc seriesDesc : _chart.getSeriesDescs() )
        {
            st.setLong( 1, seriesDesc.getSeriesId() );
            st.setString( 2, seriesDesc.getSeriesName() );
            st.setString( 3, seriesDesc.getSeriesOwner().getName() );
            st.setString( 4, seriesDesc.getTable().getTableName() );

            st.executeUpdate();
        }

        st.close();
    }

    /**
     * Writes one row per series, dimension and value. For example, a series with two dimensions
     * holding 3 and 2 values writes 5 rows, and a dimension with an empty value list writes none.
     * Parameters 1 and 2 stay bound across the inner loops because a PreparedStatement keeps each
     * value until it is set again.
     */
    private void
    saveSeriesDimensions( TO_Chart _chart ) throws Exception
    {
        String insertSQL =
                new String( "insert into trafficobjects_core.series_dimensions values(?,?,?)" );
        PreparedStatement insertSt =
                conn.prepareStatement( insertSQL );

        for( TO_SeriesDesc seriesDesc : _chart.getSeriesDescs() )
        {
            long seriesId = seriesDesc.getSeriesId();
            insertSt.setLong( 1, seriesId );
            for( TO_TableColumn dimension : seriesDesc.getDimensions() )
            {
                insertSt.setString( 2, dimension.getName() );

                for( Object value : dimension.getDimensionLOV() )
                {
                    // setObject lets the driver choose the SQL type from the value's Java type.
                    insertSt.setObject( 3, value );
                    insertSt.executeUpdate();
                }
            }
        }

        insertSt.close();

    }

    /**
     * Inserts one link row per series descriptor; these are the rows getSeriesDescs reads back.
     */
    private void
    saveChartSeries( TO_Chart _chart ) throws Exception
    {
        String insertSQL = "insert into trafficobjects_core.chart_series values (?,?)";
        PreparedStatement st = conn.prepareStatement( insertSQL );
        for( TO_SeriesDesc seriesDesc : _chart.getSeriesDescs() )
        {
            st.setLong( 1, _chart.getChartId() );
            st.setLong( 2, seriesDesc.getSeriesId() );

            st.executeUpdate();
        }

        st.close();

    }

    /**
     * Writes each measure in the same encoding getSeriesMeasures reads: function as its enum name,
     * colour as getRGB and visibility as 1 or 0.
     */
    private void
    saveSeriesMeasures( TO_Chart _chart ) throws Exception
    {
        String insertSQL = "insert into trafficobjects_core.series_measures values (?,?,?,?,?,?,?,?)";
        PreparedStatement st = conn.prepareStatement( insertSQL );
        for( TO_SeriesMeasure seriesMeasure : _chart.getSeriesMeasures() )
        {
            long seriesId = seriesMeasure.getSeriesDesc().getSeriesId();
            st.setLong( 1, seriesMeasure.getSeriesMeasureId());
            st.setLong( 2, _chart.getChartId() );
            st.setLong( 3, seriesId );
            TO_TableColumn measure = seriesMeasure.getMeasure();
            st.setString( 4, measure.getName() );
            st.setString( 5, seriesMeasure.getMeasureFunction().name() );
            st.setInt( 6, seriesMeasure.getColor().getRGB() );
            st.setInt( 7, seriesMeasure.getGroup() );
            st.setInt( 8, seriesMeasure.isVisible() ? 1 : 0 );

            st.executeUpdate();
        }

        st.close();

    }

    /**
     * Series ids come from the in-memory chart, not from the database, so only series the chart
     * object still holds get their series and dimension rows deleted.
     */
    @Override
    public void
    deleteChart( TO_Chart _chart ) throws Exception
    {
        /*
         * Delete children structures.
         * */
         deleteSeriesMeasures( _chart.getChartId() );
         deleteChartSeries( _chart.getChartId() );
         deleteSeries( _chart );

        PreparedStatement st = getChartRow( _chart );

        ResultSet rs = st.executeQuery();

        // If no chart row exists, the child deletions above still run, and only the row delete is
        // skipped.
        if( rs.last() )
        {
            rs.deleteRow();
        }

        st.close();
    }

    /**
     * For each series, deletes its dimension rows before its series row; this overload differs
     * from deleteSeries(long), which deletes a single id.
     */
    private void
    deleteSeries( TO_Chart _chart ) throws Exception
    {
        for( TO_SeriesDesc seriesDesc : _chart.getSeriesDescs() )
        {
            long seriesId = seriesDesc.getSeriesId();

            deleteSeriesDimensions( seriesId );

            deleteSeries( seriesId );

        }
    }

    /**
     * Deletes every dimension value row of one series; deleting zero rows is not an error.
     */
    private void
    deleteSeriesDimensions( long _seriesId ) throws Exception
    {
        String deleteSQL = new String( "delete from trafficobjects_core.series_dimensions where series_id = ?" );

        PreparedStatement deleteSt = conn.prepareStatement( deleteSQL.toString() );

        deleteSt.setLong( 1, _seriesId );
        deleteSt.executeUpdate();

        deleteSt.close();
    }

    /**
     * Deletes the series row for one id.
     */
    private void
    deleteSeries( long _seriesId ) throws Exception
    {
        String deleteSQL = new String( "delete from trafficobjects_core.series where series_id = ?" );

        PreparedStatement deleteSt = conn.prepareStatement( deleteSQL.toString() );

        deleteSt.setLong( 1, _seriesId );
        deleteSt.executeUpdate();

        deleteSt.close();
    }

    /**
     * Deletes all measure rows of a chart by chart id, whatever series they reference.
     */
    private void
    deleteSeriesMeasures( long _chartId ) throws Exception
    {
        String deleteSQL = new String( "delete from trafficobjects_core.series_measures where chart_id = ?" );

        PreparedStatement deleteSt = conn.prepareStatement( deleteSQL.toString() );

        deleteSt.setLong( 1, _chartId );
        deleteSt.executeUpdate();

        deleteSt.close();
    }

    /**
     * Deletes all link rows between the chart and its series.
     */
    private void
    deleteChartSeries( long _chartId ) throws Exception
    {
         String deleteSQL = new String( "delete from trafficobjects_core.chart_series where chart_id = ?" );

         PreparedStatement deleteSt = conn.prepareStatement( deleteSQL.toString() );
         deleteSt.setLong( 1, _chartId );
         deleteSt.executeUpdate();

         deleteSt.close();
    }
}
