/*
 * Holds one view: its id, name, owner, column count and the ordered list of charts it shows, plus
 * a static list of global views shared by all instances. Static helpers search any given view
 * collection by id, or by the JFreeChart instance that a chart wraps. Chart membership and
 * position use reference identity, and positions count from 1 in insertion order.
 */
package to_client;

import java.util.List;
import java.util.Vector;

import org.jfree.chart.JFreeChart;

import to_common.TO_Static;

public class TO_View {
    private long viewId;
    private String viewName = null;
    private TO_User owner = null;
    private int numberOfColumns;
    private Vector<TO_Chart> charts = null; // contains chart-view relationship
    /**
     * Null until setGlobalViews runs, so addGlobalView, deleteGlobalView and any caller of
     * getGlobalViews must come after it.
     */
    private static Vector<TO_View> globalViews = null;

    public TO_View( long _viewId, String _viewName, TO_User _owner, int _numberOfColumns ) {
        constructor( _viewId, _viewName, _owner, _numberOfColumns );
    }

    public TO_View( String _viewName, TO_User _owner, int _numberOfColumns ) {
        // A view created without an id gets a fresh key from TO_Static.createKey.
        long newViewId = TO_Static.createKey();
        constructor( newViewId, _viewName, _owner, _numberOfColumns );
    }

    /**
     * Shared by both constructors; every view starts with an empty chart list.
     */
    private void constructor( long _viewId, String _viewName, TO_User _owner, int _numberOfColumns ) {
        viewName        = _viewName;
        owner           = _owner;
        numberOfColumns = _numberOfColumns;
        viewId          = _viewId;
        charts          = new Vector<TO_Chart>();
    }

    public static void setGlobalViews( java.util.Collection<TO_View> _views ) {
        // Copies the given collection into a new Vector, so later changes to the argument do not
        // touch the global list.
        globalViews = new Vector<TO_View> ( _views );
    }

    public static void addGlobalView( TO_View _view ) {
        globalViews.add( _view );
    }

    public static void deleteGlobalView( TO_View _view ) {
        globalViews.remove( _view );
    }

    public static List<TO_View> getGlobalViews() {
        // Returns the live list, not a copy; the DAO stores each view's index in it as the view's
        // position.
        return globalViews;
    }

    /**
     * Linear search by id; returns null when no view matches.
     */
    public static TO_View getView( java.util.Collection<TO_View> _views, long _viewId ) {

        for ( TO_View view: _views ) {
            if ( view.getViewId() == _viewId ) return view;
        }

        return null;
    }

    public static TO_Chart getChart( java.util.Collection<TO_View> _views, JFreeChart _jFreeChart ) {
        for ( TO_View view: _views ) {
            for ( TO_Chart chart: view.getCharts() ) {
                // Compares by reference, so only the exact JFreeChart instance matches.
                if ( chart.getJFreeChart() == _jFreeChart ) return chart;
            }
        }
        return null;
    }

    public long getViewId() { return viewId; }

    public boolean seriesDescExists( TO_SeriesDesc _series ) {
        for ( TO_SeriesDesc series: TO_SeriesDesc.getGlobalSeriesDescs() ) {
            if ( _series.getSeriesId() == series.getSeriesId() ) return true;
        }
        return false;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName( String _viewName ) {
        viewName = _viewName;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    public void setNumberOfColumns( int _numberOfColumns ) {
        numberOfColumns = _numberOfColumns;
    }

    public TO_User getOwner() {
        return owner;
    }

    /**
     * Uses reference comparison rather than equals.
     */
    private boolean chartExists( TO_Chart _chart ) {
        for ( TO_Chart chart: charts ) {
            if ( chart == _chart ) return true;
        }
        return false;
    }

    public void insertUpdateChart( TO_Chart _chart ) {
        // Adds only when absent, so a chart already present keeps its place.
        if ( !chartExists( _chart ) ) charts.add( _chart );
    }

    public void removeChart( TO_Chart _chart ) {
        charts.remove( _chart );
    }

    public java.util.Collection<TO_Chart> getCharts() {
        return charts;
    }

    /**
     * Returns the charts position in a view (1,2,3...). A value of -1 means it doesn't exist in this view.
     */
    public int getViewChartPosition( TO_Chart _chart ) {
        int position;
        // Index 0 maps to position 1; for example the third chart in the list returns 3.
        for ( position = 0; position < charts.size(); position++ ) {
            TO_Chart chart = charts.get( position );
            if ( _chart == chart ) {
                return position + 1;
            }
        }
        return -1;
    }
}
