/*
 * Loads, saves and deletes view rows in the views table over a PostgreSQL connection that is
 * opened at construction with auto-commit turned off. Loading returns views owned by the fixed
 * 'to_root' name or by the given owner, each resolved to a user object from the full user list.
 * Saving writes a view's name, owner, column count and its position in the global view list,
 * updating the row with the same id or inserting a new one.
 */
package to_client;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import to_common.TO_Conn;
import to_common.TO_Conn_Factory_Postgresql;

public class TO_ViewDAO_Postgresql extends TO_Conn implements TO_ViewDAO  {

    public TO_ViewDAO_Postgresql( String _serverName, int _port,
                                  String _databaseName, String _user, String _password ) throws Exception {

        conn = TO_Conn_Factory_Postgresql.createConnection( _serverName, _port, _databaseName, _user, _password );
        conn.setAutoCommit( false );

    }

    public java.util.Collection<TO_View> getViews( TO_User _owner ) throws Exception {
        Vector<TO_View> views = new Vector<TO_View>();
        // Results are ordered by stored position, then owner, then name, so the returned
        // collection keeps the saved order.
        String strChartViewSQL =
            new String(
                       new StringBuilder().append( "select view_id, view_name, view_owner_name, " ).
                       append( "position, number_of_columns from trafficobjects_core.views " ).
                       append( "where view_owner_name in ('to_root',?) " ).
                       append( "order by position,view_owner_name,view_name" ).toString() );

        PreparedStatement st = conn.prepareStatement( strChartViewSQL );
        st.setString( 1, _owner.getName() );
        ResultSet rs = null;

        rs = st.executeQuery();

        // Owner names from each row are matched against this list, not read as new user objects.
        java.util.List<TO_User> users = TO_User.getUsersDB();

        while ( rs.next() ) {

            long viewId       = rs.getLong( "view_id" );
            String viewName   = rs.getString( "view_name" );
            int numberOfColumns = rs.getInt( "number_of_columns" );
            TO_User owner     = TO_User.getUserByName( users, rs.getString( "view_owner_name" ) );
            TO_View view = new TO_View( viewId, viewName, owner, numberOfColumns );
            views.add( view );

        }

        st.close();

        return views;
    }

    public void insertUpdateView( TO_View _view ) throws Exception {

        PreparedStatement st = conn.prepareStatement( "SELECT * from trafficobjects_core.views where view_id = ?",
                                                      ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                      ResultSet.CONCUR_UPDATABLE
                                                      );

        try {
            st.setLong( 1, _view.getViewId() );
            ResultSet rs = st.executeQuery();
            // last() returns false on an empty result, meaning no row has this id yet, so the view
            // is inserted.
            boolean isNewRecord = !rs.last();

            if ( isNewRecord ) {
                rs.moveToInsertRow();
                rs.updateLong( "view_id", _view.getViewId() );
            }

            rs.updateString( "view_name", _view.getViewName() );
            // The view must have a non-null owner, since its name is read here.
            rs.updateString( "view_owner_name", _view.getOwner().getName() );
            // Position is the view's 1-based index in the global list, e.g. index 2 stores 3; a
            // view missing from that list gives indexOf -1, which stores 0.
            rs.updateInt( "position", TO_View.getGlobalViews().indexOf( _view ) + 1 );
            rs.updateInt( "number_of_columns", _view.getNumberOfColumns() );

            if ( isNewRecord )
                rs.insertRow();
            else
                rs.updateRow();

        }
        catch ( Exception ex ) {
            // Wraps any failure with context and keeps the original exception as the cause.
            throw new Exception( "Could not create/update view. " + ex.getMessage(), ex );
        }
        finally {
            st.close();
        }

    }

    public void deleteView( TO_View _view ) throws Exception {
        PreparedStatement st = null;

        try {
            // Deletes by id; if no row matches, nothing is deleted and no error is raised.
            st = conn.prepareStatement( "DELETE from trafficobjects_core.views where view_id = ?" );
            st.setLong( 1, _view.getViewId() );
            st.executeUpdate();
        }
        catch ( Exception ex ) {
            throw new Exception( "Could not delete view. " + ex.getMessage(), ex );
        }
        finally {
            // st stays null if prepareStatement threw, hence the check before closing.
            if ( st != null ) st.close();
        }
    }

}
