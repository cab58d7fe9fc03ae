package to_common;

public class TO_TableUpdateLogDAOFactory {
    private TO_TableUpdateLogDAOFactory() {
    }

    /**
     * @return the update log DAO of the platform and database set in TO_Static
     */
    public static TO_TableUpdateLogDAO getTaskTableUpdateLogDAO() {
        // Only the PostgreSQL DAO is built. -1 takes the port from TO_Static.
        return new TO_TableUpdateLogDAO_Postgresql(TO_Static.getDatabaseIP(), -1, TO_Static.getDatabaseName(), TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
    }
}
