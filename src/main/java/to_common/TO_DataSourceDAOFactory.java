/*
 * Holds only the DAO type enum, and the private constructor blocks instances.
 */
package to_common;

public class TO_DataSourceDAOFactory {
    public enum DAOType { POSTGRESQL, ORACLE }

    private TO_DataSourceDAOFactory() {
    }
}
