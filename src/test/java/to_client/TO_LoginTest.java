/*
 * Starts the client through main and drives the login window as a user would. Unknown and empty
 * names keep the window open with a message. Logging in as alice then opens the main window, which
 * is checked for its title, views menu, view buttons and the one drawn chart. setUp seeds views
 * for alice, to_root and bob, and one chart in alice's view with a SUM-of-volume series on region
 * north.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static to_client.TO_TestSupport.*;

import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.Test;

import to_common.TO_Static;

/** Start and log in. */
public class TO_LoginTest {

    @BeforeClass
    public static void setUp() throws Exception {
        resetDatabase();
        // Only view 1 has a chart. Chart 10 is linked through chart_series to series 20, which
        // filters table traffic on region north and has one measure on volume.
        execute("insert into trafficobjects_core.views values (1, 'Alice view', 'alice', 1, 1), (2, 'Root view', 'to_root', 2, 1), (3, 'Bob view', 'bob', 3, 1);" +
                "insert into trafficobjects_core.charts values (10, 1, 'Volume', 'alice', 60, 0, 0, 1, 14400000);" +
                "insert into trafficobjects_core.series values (20, 'North', 'alice', 'traffic');" +
                "insert into trafficobjects_core.series_dimensions values (20, 'region', 'north');" +
                "insert into trafficobjects_core.series_measures values (30, 10, 20, 'volume', 'SUM', -16777216, 1, 1);" +
                "insert into trafficobjects_core.chart_series values (10, 20)");
    }

    private static String message(TO_LoginWindow _loginWindow) {
        // The message is the third JLabel in depth-first component order, so this depends on the
        // login window's layout.
        return find(_loginWindow, JLabel.class).get(2).getText();
    }

    /**
     * Menus give their JMenu text, and anything else is cast to JToggleButton, so a component of
     * another type throws ClassCastException.
     */
    private static List<String> texts(List<? extends JComponent> _components) {
        List<String> texts = new Vector<String>();
        for (JComponent component : _components)
            texts.add(component instanceof JMenu ? ((JMenu) component).getText() : ((JToggleButton) component).getText());
        return texts;
    }

    @Test
    public void wrongNamesKeepTheLoginWindowAndAUserSeesTheirViewsAndCharts() throws Exception {
        TO_MainWindow.main(new String[0]);
        TO_LoginWindow loginWindow = waitForWindow(TO_LoginWindow.class);

        // login types into the second text field found and clicks OK on the EDT.
        login(loginWindow, "nobody");
        assertTrue(loginWindow.isShowing());
        assertEquals("Unknown user nobody.", message(loginWindow));
        // An empty name is rejected with its own prompt, checked only by its start.
        login(loginWindow, "");
        assertTrue(loginWindow.isShowing());
        assertTrue(message(loginWindow).startsWith("Enter"));

        login(loginWindow, "alice");
        TO_MainWindow window = waitForWindow(TO_MainWindow.class);
        waitForCharts(window);

        // The title joins the client name and version, a run of spaces, the user and the user
        // whose views are shown.
        assertEquals(TO_Static.getTrafficObjectsClientNameAndVersion() + "           User: alice   Views: alice", window.getTitle());
        JMenu viewsMenu = field(window, "availableUserViewsMenu");
        List<String> users = new Vector<String>();
        for (int i = 0; i < viewsMenu.getItemCount(); i++)
            users.add(viewsMenu.getItem(i).getText());
        // The menu offers alice and bob but not to_root, although all three own seeded views.
        assertEquals(List.of("alice", "bob"), users);

        List<JToggleButton> viewButtons = find((JPanel) field(window, "viewButtonsPanel"), JToggleButton.class);
        // The buttons show alice's view and to_root's view but not bob's, and alice's own view
        // comes first and is selected.
        assertEquals(List.of("Alice view", "Root view"), texts(viewButtons));
        assertTrue(viewButtons.get(0).isSelected());

        final List<ChartPanel> chartPanels = find((JPanel) field(window, "mainPanel"), ChartPanel.class);
        assertEquals(1, chartPanels.size());
        // waitUntil does not fail on timeout, so a dataset that never arrives fails in the
        // assertion below.
        waitUntil(() -> chartPanels.get(0).getChart().getXYPlot().getDataset(0) != null);
        // More than 200 items show that the chart was filled from the traffic table.
        assertTrue(chartPanels.get(0).getChart().getXYPlot().getDataset(0).getItemCount(0) > 200);
    }
}
