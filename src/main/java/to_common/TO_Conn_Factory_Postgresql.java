/*
 * Opens a PostgreSQL connection through DriverManager, building the JDBC URL from server, port and
 * database name.
 */
package to_common;

import java.sql.Connection;
import java.sql.DriverManager;

public class TO_Conn_Factory_Postgresql {
    private TO_Conn_Factory_Postgresql() {
    }

    /**
     * @param _port the database port, -1 for the one set in TO_Static
     */
    public static Connection createConnection(String _serverName, int _port, String _databaseName,
                                              String _user, String _password) throws Exception {
        int port = _port == -1 ? TO_Static.getDatabasePort() : _port;
        return DriverManager.getConnection("jdbc:postgresql://" + _serverName + ":" + port + "/" + _databaseName,
                                           _user, _password);
    }
}
