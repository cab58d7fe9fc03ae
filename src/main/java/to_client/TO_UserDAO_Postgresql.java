/*
 * Reads and writes user records in the users table over a PostgreSQL connection that is opened at
 * construction with auto-commit turned off. Loading creates every user first. It then resolves
 * each user's comma-separated list of view names into user objects taken from that same list.
 * Saving joins a user's view users back into a comma-separated string and then updates the
 * existing row or inserts a new one, using an updatable result set.
 */
package to_client;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import to_common.TO_Conn;
import to_common.TO_Conn_Factory_Postgresql;

public class TO_UserDAO_Postgresql extends TO_Conn implements TO_UserDAO  {

    public TO_UserDAO_Postgresql( String _serverName, int _port,
                                  String _databaseName, String _user, String _password ) throws Exception {

        conn = TO_Conn_Factory_Postgresql.createConnection( _serverName, _port, _databaseName, _user, _password );
        conn.setAutoCommit( false );

    }

    public Vector<TO_User> getUsers() throws Exception {

        Vector<TO_User> users = new Vector<TO_User> ();
        Map<TO_User, String> userViewsMap = new Hashtable<TO_User, String>();

        Statement st = conn.createStatement();
        ResultSet rs = null;

        rs = st.executeQuery( "select user_name, user_views from trafficobjects_core.users order by user_name" );

        while ( rs.next() ) {
            TO_User user = new TO_User ( rs.getString( "user_name" ) );
            String userViewNames = rs.getString( "user_views" );
            // A null user_views column becomes an empty string, so the split below never runs on
            // null.
            if ( userViewNames == null ) userViewNames = new String();
            users.add ( user );
            userViewsMap.put( user, userViewNames ); // need to store user-userviews relation in map for later filling in of each users userviews collection
        }

        // Resolve each user's comma separated view user names into user objects
        for ( TO_User user: users ) {
            Vector<TO_User> userViews = new Vector<TO_User>();
            String userViewNames = userViewsMap.get( user );
            // For example "a,b" gives two names, each looked up in the full users list built
            // above; an empty string splits into a single empty name.
            for ( String userViewName: userViewNames.split( "," ) ) {
                userViews.add ( TO_User.getUserByName( users, userViewName ) );
            }
            user.setShowViewsFromUsers( userViews );
        }

        st.close();

        return users;

    }

    public void insertUpdateUser( TO_User _user ) throws Exception {

        // Joins the view users' names with commas and no spaces, e.g. users a and b give "a,b",
        // the same format getUsers splits on.
        StringBuffer userViewNames = new StringBuffer();
        for ( TO_User userViews: _user. getShowViewsFromUsers() ) {
            if ( userViewNames.length() > 0 ) userViewNames.append( "," );
            userViewNames.append( userViews.getName() );
        }

        // A scrollable, updatable result set lets one query serve both cases: updating the found
        // row or inserting a new one.
        PreparedStatement st = conn.prepareStatement( "SELECT * from trafficobjects_core.users where user_name = ?",
                                                      ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                      ResultSet.CONCUR_UPDATABLE
                                                      );
        try {
            st.setString( 1, _user.getName() );
            ResultSet rs = st.executeQuery();
            boolean isNewRecord = false;

            // last() returns false when the result is empty, meaning no row has this user name
            // yet, so the cursor moves to the insert row and the key column is filled in.
            if ( !rs.last() ) {
                isNewRecord = true;
                rs.moveToInsertRow();
                rs.updateString( "user_name", _user.getName() );
            }

            // Applies to whichever row the cursor is on, either the existing row or the insert
            // row.
            rs.updateString( "user_views", userViewNames.toString() );

            if ( isNewRecord )
                rs.insertRow();
            else
                rs.updateRow();

        }
        finally {
            // Closing in finally releases the statement even when the query or write throws.
            st.close();
        }

    }

}
