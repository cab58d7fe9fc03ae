/*
 * Declares user data access: fetch all users, insert or update one, then commit, roll back or
 * close.
 */
package to_client;

import java.util.Vector;

public interface TO_UserDAO {
    
    Vector<TO_User> getUsers()
    throws Exception;
    void insertUpdateUser(TO_User _user)
    throws Exception;
    void commit();
    void rollback();
    void close();
    boolean isClosed();
}
