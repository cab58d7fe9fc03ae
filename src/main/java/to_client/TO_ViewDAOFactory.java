/*
 * Static factory that maps a data source type to a view DAO built from the given connection
 * details and credentials.
 */
package to_client;

import to_common.TO_DataSourceDAOFactory;

public class TO_ViewDAOFactory {
    /**
     * prevent instantiation ( since all methods are static )
     */
    private TO_ViewDAOFactory() {
    }

    public static TO_ViewDAO getViewDAO( TO_DataSourceDAOFactory.DAOType daoType, String _serverName, int _databasePort,
                                          String _databaseName, String _user, String _password
                                           ) throws Exception {

        switch ( daoType ) {
            case POSTGRESQL:
                return new TO_ViewDAO_Postgresql( _serverName, _databasePort, _databaseName, _user, _password );

            // ORACLE falls through to default, so it and every unlisted type return null.
            case ORACLE:
            default:
                return null;
        }

    }
}
