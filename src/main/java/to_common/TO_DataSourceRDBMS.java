/*
 * Maps each DAO type to the usual listening port of its database, and any other value gives -1.
 */
package to_common;

public class TO_DataSourceRDBMS {
    private TO_DataSourceRDBMS() {
    }

    public static int getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType _daoType) {
        switch (_daoType) {
            case POSTGRESQL:
                return 5432;
            case ORACLE:
                return 1521;
            default:
                return -1;
        }
    }
}
