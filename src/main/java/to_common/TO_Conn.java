/*
 * Wraps one JDBC connection that subclasses open and store in conn, and gives them commit,
 * rollback, close and a closed check. A failed commit is rethrown unchecked with its cause kept. A
 * failed rollback or close is only printed, so these two calls never throw.
 */
package to_common;

import java.sql.Connection;

/**
 * Base of the DAOs: holds their database connection.
 */
public class TO_Conn {
    /**
     * Stays null until a subclass assigns it, and isClosed counts null as closed.
     */
    protected Connection conn = null;

    public void commit() {
        try {
            conn.commit();
        } catch (Exception ex) {
            throw new RuntimeException("commit: " + ex, ex);
        }
    }

    public void rollback() {
        try {
            conn.rollback();
        } catch (Exception ex) {
            System.out.println("rollback: " + ex);
        }
    }

    public void close() {
        try {
            conn.close();
        } catch (Exception ex) {
            System.out.println("close: " + ex);
        }
    }

    public boolean isClosed() {
        try {
            return conn == null || conn.isClosed();
        } catch (Exception ex) {
            // Any error while asking the driver counts as closed.
            return true;
        }
    }
}
