/*
 * A user identified by name, holding the users whose views this user shows and the one whose views
 * are currently selected. Static helpers load all users and insert or update one through a
 * PostgreSQL DAO, and keep the logged-in user in one static field. Equality and hashing depend on
 * the name alone.
 */
package to_client;

import java.util.List;
import java.util.Vector;

import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Static;

public class TO_User {
    
    private String name;
    private Vector<TO_User> showViewsFromUsers;
    private TO_User selectedUserViews;
    private static TO_User userLoggedIn = null;
    
    /**
     * A new user starts out showing only its own views, with itself selected.
     */
    public TO_User(String _name) {
        name = _name;
        showViewsFromUsers = new Vector();
        showViewsFromUsers.add(this);
        selectedUserViews = this;
    }
    
    public Vector<TO_User> getShowViewsFromUsers() {
        return showViewsFromUsers;
    }
    
    /**
     * An empty vector is ignored and leaves the state unchanged; otherwise its first entry becomes
     * the selected user and the given vector is stored as the list.
     */
    public void setShowViewsFromUsers(Vector<TO_User> _showViewsFromUsers) {
        if (_showViewsFromUsers.size() > 0) {
            selectedUserViews = _showViewsFromUsers.get(0);
            showViewsFromUsers = _showViewsFromUsers;    
        }
    }
    
    public TO_User getSelectedUserViews() {
        return selectedUserViews;
    }
    
    public void setSelectedUserViews(TO_User _user) {
        selectedUserViews = _user;
    }
    
    /**
     * The DAO is closed in the finally block even when getUsers throws, and the exception still
     * propagates to the caller.
     */
    public static Vector<TO_User> getUsersDB()
            throws Exception {
        Vector<TO_User> availableUsers = null;
        TO_UserDAO userDAO = null;
        userDAO = TO_UserDAOFactory.getUserDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL,
                                                TO_Static.getDatabaseIP(), -1,
                                                "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());  
        try {
            availableUsers = userDAO.getUsers();
        } finally {
            userDAO.close();
        }
        return availableUsers;
    }
    
    /**
     * Inserts or updates the user and commits; on any failure it rolls back when a DAO was
     * obtained and rethrows, and the DAO is closed either way.
     */
    public static void updateUserDB(TO_User _user)
            throws Exception {
        TO_UserDAO userDAO = null;
        try {
            userDAO = TO_UserDAOFactory.getUserDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL,
                                                TO_Static.getDatabaseIP(), -1,
                                                "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());            
            userDAO.insertUpdateUser(_user);
            userDAO.commit();
        } catch (Exception ex) {
            if (userDAO != null)
                userDAO.rollback();
            throw ex;
        } finally {
            if (userDAO != null)
                userDAO.close();
        }
    }    
    
    /**
     * Stored statically, so one logged-in user is shared by the whole client; it stays null until
     * set.
     */
    public static void setUserLoggedIn(TO_User _user) {
        userLoggedIn = _user;
    }
    
    public static TO_User getUserLoggedIn() {
        return userLoggedIn;
    }
    
    /**
     * Linear search by exact name; returns the first match, or null when none is found.
     */
    public static TO_User getUserByName(List<TO_User> _users, String _userName) {
    	for (TO_User user : _users) {
    		if (user.getName().compareTo(_userName) == 0)
    			return user;
    	}
    	return null;
    }
    
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Hash depends only on the name, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    /**
     * Users are equal when their names compare equal; a null argument or any non-TO_User gives
     * false.
     */
    @Override
    public boolean equals(Object _obj) {
    	if (!(_obj instanceof TO_User))
    		return false;
    	TO_User user = (TO_User) _obj;
    	if (getName().compareTo(user.getName()) == 0)
    		return true;
    	return false;
    }
    
}
