/*
 * The first test logs in as bob and adds alice's views in TO_UserViewsWindow. It moves her to the
 * top and saves, then checks the stored list, the menu order and the check mark. It then switches
 * to her views and checks the title, the view buttons and the disabled editing items. The second
 * test checks that failures surface: a commit on a closed connection and a user save against a
 * port with nothing behind it must both throw.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static to_client.TO_TestSupport.*;

import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.junit.Test;

import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Static;

/** Activate external views, then show another user's views, read-only; a failed save is reported. */
public class TO_ExternalViewsTest {

    @Test
    public void chosenUsersAreSavedInOrderAndAnotherUsersViewsAreReadOnly() throws Exception {
        resetDatabase();
        execute("insert into trafficobjects_core.views values (1, 'A1', 'alice', 1, 1), (2, 'R1', 'to_root', 2, 1), (3, 'B1', 'bob', 3, 1)");
        final TO_MainWindow window = startAndLogin("bob");

        clickLater((JMenuItem) field(window, "changeUserViewsMenuItem"));
        final TO_UserViewsWindow userViewsWindow = waitForWindow(TO_UserViewsWindow.class);
        onEdt(() -> {
            JList available = field(userViewsWindow, "availableUserViewsList");
            // The index is found by equals on a TO_User with the same name.
            available.setSelectedIndex(userViewsWindow.availableUsers.indexOf(new TO_User("alice")));
            button(userViewsWindow, "Select").doClick();
            ((JList) field(userViewsWindow, "selectedUserViewsList")).setSelectedIndex(1);
            button(userViewsWindow, "Move Up").doClick();
            button(userViewsWindow, "Ok").doClick();
        });
        settle();
        assertEquals(List.of("alice,bob"), query("select user_views from trafficobjects_core.users where user_name = 'bob'"));

        final JMenu viewsMenu = field(window, "availableUserViewsMenu");
        assertEquals("alice", viewsMenu.getItem(0).getText());
        assertEquals("bob", viewsMenu.getItem(1).getText());
        // The user's own views stay checked until another user's views are picked.
        assertTrue(viewsMenu.getItem(1).isSelected());

        onEdt(() -> viewsMenu.getItem(0).doClick());
        assertTrue(window.getTitle().endsWith("User: bob   Views: alice"));
        List<String> views = new Vector<String>();
        for (JToggleButton button : find((JPanel) field(window, "viewButtonsPanel"), JToggleButton.class))
            views.add(button.getText());
        // The view owned by bob is not among the buttons once alice's views are shown.
        assertEquals(List.of("A1", "R1"), views);

        // Creating charts and creating or editing views are disabled while another user's views
        // are shown.
        for (String item : List.of("createChartMenuItem", "createViewMenuItem", "editViewMenuItem"))
            assertFalse(item, enabledInMenu(window, item));
    }

    @Test
    public void aChoiceThatCannotBeSavedIsReportedAsAFailure() throws Exception {
        useDatabase();
        TO_UserDAO userDAO = TO_UserDAOFactory.getUserDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, "localhost", -1, "postgres", "to", "to");
        userDAO.close();
        try {
            // TO_Conn.commit turns the error from the closed connection into a RuntimeException.
            userDAO.commit();
            fail("a commit on a lost connection passed");
        } catch (RuntimeException expected) {
        }
        int port = TO_Static.getDatabasePort();
        TO_Static.setDatabasePort(1); // nothing listens there
        try {
            TO_User.updateUserDB(new TO_User("bob"));
            fail("saving without a database passed");
        } catch (Exception expected) {
        } finally {
            // Restoring the port in finally keeps later tests on the real database.
            TO_Static.setDatabasePort(port);
        }
    }
}
