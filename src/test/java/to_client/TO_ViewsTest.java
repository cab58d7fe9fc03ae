/*
 * Drives a logged-in TO_MainWindow through its Swing widgets and checks both the widgets and the
 * rows of trafficobjects_core. setUp seeds views of three owners, sixteen extra views for alice
 * and one chart with one series in view A1. All tests share one window and run in name order, so
 * each rests on what the one before left: test1 creates "New", test2 renames it to "Renamed",
 * test3 deletes it, and test4 switches views and scrolls the view bar. The helpers reach private
 * fields of the window by name through field(), so renaming such a field breaks these tests.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static to_client.TO_TestSupport.*;

import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import to_common.TO_AboutUI;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Static;

/** Create, edit, delete, switch and scroll views; About. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TO_ViewsTest {
    /**
     * Created once in setUp and never replaced, so later tests see the views and the selection
     * that earlier tests left.
     */
    private static TO_MainWindow window;

    @BeforeClass
    public static void setUp() throws Exception {
        resetDatabase();
        StringBuilder extraViews = new StringBuilder();
        // Ids 101 to 116 and positions 11 to 26 stay clear of the three seeded views, making 19
        // views in all, the count test1 checks.
        for (int i = 1; i <= 16; i++)
            extraViews.append(", (").append(100 + i).append(", 'Extra view ").append(i).append("', 'alice', ").append(10 + i).append(", 1)");
        // Columns follow the order id, name, owner, position, columns; chart 10 refers to view 1,
        // A1, so only A1 shows a chart.
        execute("insert into trafficobjects_core.views values (1, 'A1', 'alice', 1, 1), (2, 'R1', 'to_root', 2, 1), (3, 'B1', 'bob', 3, 1)" + extraViews + ";" +
                "insert into trafficobjects_core.charts values (10, 1, 'Volume', 'alice', 60, 0, 0, 1, 14400000);" +
                "insert into trafficobjects_core.series values (20, 'North', 'alice', 'traffic');" +
                "insert into trafficobjects_core.series_measures values (30, 10, 20, 'volume', 'SUM', -16777216, 1, 1);" +
                "insert into trafficobjects_core.chart_series values (10, 20)");
        window = startAndLogin("alice");
        waitForCharts(window);
    }

    private static List<JToggleButton> viewButtons() throws Exception {
        // Looks up the private viewButtonsPanel by its field name.
        return find((JPanel) field(window, "viewButtonsPanel"), JToggleButton.class);
    }

    private static JToggleButton viewButton(String _name) throws Exception {
        for (JToggleButton button : viewButtons())
            if (button.getText().equals(_name))
                return button;
        // Returning null lets test3 assert that a deleted view's button is gone.
        return null;
    }

    private static int chartsShown() throws Exception {
        return find((JPanel) field(window, "mainPanel"), ChartPanel.class).size();
    }

    private static void fillViewWindow(final String _name, final int _columns) throws Exception {
        final TO_ViewManagementWindow viewWindow = waitForWindow(TO_ViewManagementWindow.class);
        onEdt(() -> {
            // The first text field is the view name and the first spinner the column count; OK
            // applies both.
            find(viewWindow, JTextField.class).get(0).setText(_name);
            find(viewWindow, JSpinner.class).get(0).setValue(_columns);
            button(viewWindow, "OK").doClick();
        });
        settle();
    }

    @Test
    public void test1CreateViewAddsButtonAndRowButNotForAnEmptyName() throws Exception {
        int buttons = viewButtons().size();
        clickLater((JMenuItem) field(window, "createViewMenuItem"));
        fillViewWindow("  ", 2);
        // A blank name adds no button, and the table still holds only the 19 seeded rows.
        assertEquals(buttons, viewButtons().size());
        assertEquals(List.of("19"), query("select count(*) from trafficobjects_core.views"));

        clickLater((JMenuItem) field(window, "createViewMenuItem"));
        fillViewWindow("New", 2);
        assertTrue(viewButton("New").isSelected());
        // The new view is owned by the logged-in user, placed after the last visible button at
        // position buttons + 1, and selected.
        assertEquals(List.of("New|alice|" + (buttons + 1) + "|2"),
                     query("select view_name, view_owner_name, position, number_of_columns from trafficobjects_core.views where view_name = 'New'"));
    }

    @Test
    public void test2EditViewRenamesAndSetsTheColumnsOfTheGrid() throws Exception {
        clickLater((JMenuItem) field(window, "editViewMenuItem"));
        fillViewWindow("Renamed", 3);
        assertTrue(viewButton("Renamed").isSelected());
        // The column count typed in the dialog becomes the column count of mainPanel's GridLayout.
        assertEquals(3, ((GridLayout) ((JPanel) field(window, "mainPanel")).getLayout()).getColumns());

        // what a new login reads
        TO_ViewDAO viewDAO = TO_ViewDAOFactory.getViewDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, "localhost", -1, "postgres", "to", "to");
        List<String> views = new Vector<String>();
        for (TO_View view : viewDAO.getViews(TO_User.getUserLoggedIn()))
            views.add(view.getViewName() + ":" + view.getNumberOfColumns());
        viewDAO.close();
        assertTrue(views.contains("Renamed:3"));
        assertFalse(views.contains("New:2"));
    }

    @Test
    public void test3DeleteViewOnlyWithoutChartsAndKeepsTheOthersOwnersAndOrder() throws Exception {
        onEdt(() -> viewButton("A1").doClick());
        // A1 holds a chart, so its delete menu item stays disabled.
        assertFalse(enabledInMenu(window, "deleteViewMenuItem"));

        onEdt(() -> viewButton("Renamed").doClick());
        assertTrue(enabledInMenu(window, "deleteViewMenuItem"));
        onEdt(() -> ((JMenuItem) field(window, "deleteViewMenuItem")).doClick());

        assertEquals(null, viewButton("Renamed"));
        // no view is selected now: the timer and the Time dialog work on
        onEdt(() -> ((java.awt.event.ActionListener) field(window, "timerListener")).actionPerformed(null));
        clickLater((JButton) field(window, "timeButton"));
        final TO_TimeUI timeUI = waitForWindow(TO_TimeUI.class);
        onEdt(() -> button(timeUI, "OK").doClick());
        settle();
        assertEquals(List.of(), query("select * from trafficobjects_core.views where view_name = 'Renamed'"));
        List<String> expected = new Vector<String>();
        for (JToggleButton button : viewButtons())
            expected.add(button.getText() + "|" + (button.getText().equals("R1") ? "to_root" : "alice") + "|" + (expected.size() + 1));
        // bob's B1 has no button here, so it is left out of the query.
        assertEquals(expected, query("select view_name, view_owner_name, position from trafficobjects_core.views where view_owner_name <> 'bob' order by position"));
    }

    @Test
    public void test4SwitchingViewsShowsTheirChartsAndTheBarScrolls() throws Exception {
        onEdt(() -> viewButton("R1").doClick());
        // R1 has no charts and A1 shows its one seeded chart, so the mainPanel content follows the
        // selected view.
        assertEquals(0, chartsShown());
        onEdt(() -> viewButton("A1").doClick());
        assertEquals(1, chartsShown());

        final JScrollPane viewScrollPane = field(window, "viewScrollPane");
        int start = viewScrollPane.getViewport().getViewPosition().x;
        // The right button moves the viewport forward, and the left button must bring it back to
        // exactly where it started.
        onEdt(() -> ((JButton) field(window, "right")).doClick());
        int right = viewScrollPane.getViewport().getViewPosition().x;
        assertTrue(right > start);
        onEdt(() -> ((JButton) field(window, "left")).doClick());
        assertEquals(start, viewScrollPane.getViewport().getViewPosition().x);
    }

    @Test
    public void test5AboutShowsTheClientNameAndVersion() throws Exception {
        clickLater((JMenuItem) field(window, "aboutMenuItem"));
        final TO_MessageWindow aboutWindow = waitForWindow(TO_MessageWindow.class);
        // The first label inside the TO_AboutUI panel holds the client's name and version.
        assertEquals(TO_Static.getTrafficObjectsClientNameAndVersion(),
                     find(find(aboutWindow, TO_AboutUI.class).get(0), JLabel.class).get(0).getText());
        onEdt(() -> button(aboutWindow, "Close").doClick());
        settle();
        // Close must hide the About window.
        assertFalse(aboutWindow.isShowing());
    }
}
