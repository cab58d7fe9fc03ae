/*
 * Static factory that maps a data source type to a user DAO, which is built from the given server,
 * port, database name and credentials.
 */
package to_client;

import to_common.TO_DataSourceDAOFactory;

public class TO_UserDAOFactory {
    /**
     * prevent instantiation ( since all methods are static )
     */
    private TO_UserDAOFactory() {
    }

    public static TO_UserDAO getUserDAO( TO_DataSourceDAOFactory.DAOType daoType, String _serverName, int _databasePort,
                                          String _databaseName, String _user, String _password
                                           ) throws Exception {

        switch ( daoType ) {
            case POSTGRESQL:
                return new TO_UserDAO_Postgresql( _serverName, _databasePort,
                                                   _databaseName, _user, _password );

            // ORACLE falls through to default, so both it and any other type return null and
            // callers must check the result before using it.
            case ORACLE:
            default:
                return null;
        }

    }
}
