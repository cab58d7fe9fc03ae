/*
 * Reads one table's entries from trafficobjects_core.table_update_log that are newer than a given
 * moment, newest first, and turns each row into a TO_TableUpdateInfo holding the update time and
 * the changed start and end range.
 */
package to_common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Reads the table update log that TO_Server writes; opens and closes its connection within each call.
 */
public class TO_TableUpdateLogDAO_Postgresql implements TO_TableUpdateLogDAO {
    /**
     * Connection settings are kept so that each call can open its own connection.
     */
    private String serverName, databaseName, user, password;
    private int port;

    public TO_TableUpdateLogDAO_Postgresql(String _serverName, int _port, String _databaseName,
                                           String _user, String _password) {
        serverName = _serverName;
        port = _port;
        databaseName = _databaseName;
        user = _user;
        password = _password;
    }

    public List<TO_TableUpdateInfo> getUpdateRangeList(String _tableName, Date _since) throws Exception {
        List<TO_TableUpdateInfo> updateInfoList = new Vector<TO_TableUpdateInfo>();
        Connection conn = TO_Conn_Factory_Postgresql.createConnection(serverName, port, databaseName, user, password);
        try {
            PreparedStatement st = conn.prepareStatement("select update_time, start_time, end_time from trafficobjects_core.table_update_log" +
                                                         " where table_name = ? and date_trunc('milliseconds', update_time) > ? order by update_time desc");
            st.setString(1, _tableName);
            st.setTimestamp(2, new Timestamp(_since.getTime()));
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                TO_TimeRange timeRange = new TO_TimeRange(new Date(rs.getTimestamp("start_time").getTime()),
                                                          new Date(rs.getTimestamp("end_time").getTime()));
                updateInfoList.add(new TO_TableUpdateInfo(new Date(rs.getTimestamp("update_time").getTime()), timeRange));
            }
            st.close();
        } finally {
            // Closing in finally releases the connection even when preparing or running the query
            // throws.
            conn.close();
        }
        return updateInfoList;
    }
}
