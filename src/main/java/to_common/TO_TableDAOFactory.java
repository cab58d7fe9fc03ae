/*
 * Static factory that picks a TO_TableDAO implementation from the DAO type and builds a Postgresql
 * one from the given connection settings.
 */
package to_common;

public class TO_TableDAOFactory {
    private TO_TableDAOFactory() {
    }

    public static TO_TableDAO getTableDAO(TO_DataSourceDAOFactory.DAOType _daoType, String _serverName, int _port,
                                          String _databaseName, String _user, String _password) throws Exception {
        switch (_daoType) {
            case POSTGRESQL:
                return new TO_TableDAO_Postgresql(_serverName, _port, _databaseName, _user, _password);
            // ORACLE falls through to default, so it and any other type return null.
            case ORACLE:
            default:
                return null;
        }
    }
}
