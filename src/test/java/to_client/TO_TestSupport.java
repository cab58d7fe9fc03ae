package to_client;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.jfree.data.time.TimeSeries;

import to_common.TO_Static;

/**
 * Loads the stand-in data afresh and drives the client's windows as a user would.
 */
public class TO_TestSupport {

    /**
     * Every helper opens its own connection; host, port and database must agree with what
     * useDatabase gives the client.
     */
    public static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "to", "to");
    }

    /** Reloads the TO_Server stand-in and empties what the client saves. */
    public static void resetDatabase() throws Exception {
        // The path is relative, so tests must run from the project root. The leading ";" ends the
        // script's last statement, and the deletes leave each test class to seed only its own
        // views and charts.
        execute(new String(Files.readAllBytes(Paths.get("stubs/to_server.sql")), "UTF-8") +
                ";delete from trafficobjects_core.views;delete from trafficobjects_core.charts" +
                ";delete from trafficobjects_core.series;delete from trafficobjects_core.series_dimensions" +
                ";delete from trafficobjects_core.series_measures;delete from trafficobjects_core.chart_series");
    }

    /** Alice's view with two charts on the north region: "Volume" (5 minutes) and "Speed" (1 hour, overlay one day), and to_root's view with a third. */
    public static void seedTwoCharts() throws Exception {
        // Charts 10 and 11 sit in view 1 and chart 12 in view 2; series 22 has no dimension rows
        // and so is not filtered. Tests take the charts in the order Volume, Speed, Root.
        execute("insert into trafficobjects_core.views values (1, 'A1', 'alice', 1, 2), (2, 'R1', 'to_root', 2, 1);" +
                "insert into trafficobjects_core.charts values (10, 1, 'Volume', 'alice', 300, 0, 0, 1, 14400000), (11, 1, 'Speed', 'alice', 3600, 0, 86400000, 2, 28800000)," +
                " (12, 2, 'Root', 'to_root', 60, 0, 0, 1, 3600000);" +
                "insert into trafficobjects_core.series values (20, 'North', 'alice', 'traffic'), (21, 'North', 'alice', 'traffic'), (22, 'All', 'to_root', 'traffic');" +
                "insert into trafficobjects_core.series_dimensions values (20, 'region', 'north'), (21, 'region', 'north');" +
                "insert into trafficobjects_core.series_measures values (30, 10, 20, 'volume', 'SUM', -16777216, 1, 1), (31, 11, 21, 'speed', 'AVG', -16777216, 1, 1)," +
                " (32, 12, 22, 'volume', 'SUM', -16777216, 1, 1);" +
                "insert into trafficobjects_core.chart_series values (10, 20), (11, 21), (12, 22)");
    }

    /** @return the charts of the logged in user's views once the first timer tick has loaded them */
    public static List<TO_Chart> loadedCharts(TO_MainWindow _window) throws Exception {
        final List<TO_Chart> charts = new Vector<TO_Chart>();
        // Charts of every global view are collected, including to_root's view that alice can see.
        for (TO_View view : TO_View.getGlobalViews())
            charts.addAll(view.getCharts());
        // Each chart has dataset 0 only after its first load; waitForCharts then waits for the
        // worker to fall idle.
        waitUntil(() -> {
            for (TO_Chart chart : charts)
                if (chart.getJFreeChart().getXYPlot().getDataset(0) == null)
                    return false;
            return true;
        });
        waitForCharts(_window);
        return charts;
    }

    public static void execute(String _sql) throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute(_sql);
        }
    }

    /** @return the rows of the query, each as its columns' strings joined by "|" */
    public static List<String> query(String _sql) throws Exception {
        List<String> rows = new Vector<String>();
        try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(_sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC columns count from 1; a SQL null comes out as the text "null".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Points the client's settings at this machine's database and reads the table catalogue, as main() and the login do. */
    public static void useDatabase() throws Exception {
        // These settings must be in place before getTablesDB, which connects with them.
        TO_Static.setDatabaseIP("localhost");
        TO_Static.setDatabasePort(5432);
        TO_Static.setDatabaseName("postgres");
        TO_MainWindow.getTablesDB();
    }

    /** Starts the program as its users do and logs in as _user. */
    public static TO_MainWindow startAndLogin(String _user) throws Exception {
        TO_MainWindow.main(new String[0]);
        login(waitForWindow(TO_LoginWindow.class), _user);
        return waitForWindow(TO_MainWindow.class);
    }

    public static void login(final TO_LoginWindow _loginWindow, final String _user) throws Exception {
        onEdt(() -> {
            // The user name is the second text field in find's order.
            find(_loginWindow, JTextField.class).get(1).setText(_user);
            // doClick runs the OK handler at once on the EDT; the main window comes up afterwards,
            // so callers wait for it.
            button(_loginWindow, "OK").doClick();
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object _object, String _name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        Field field = _object.getClass().getDeclaredField(_name);
        field.setAccessible(true);
        // The cast is unchecked; a wrong T fails with ClassCastException where the caller assigns
        // the result.
        return (T) field.get(_object);
    }

    public interface Action {
        void run() throws Exception;
    }

    public static void onEdt(final Action _action) throws Exception {
        onEdt(() -> {
            _action.run();
            return true;
        });
    }

    public static <T> T onEdt(final Callable<T> _callable) throws Exception {
        // The list and array carry the result and failure out of the anonymous class, whose
        // captured locals must be final.
        final List<T> result = new Vector<T>();
        final Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.add(_callable.call());
                } catch (Exception ex) {
                    // Errors such as AssertionError are not caught here; invokeAndWait wraps them
                    // in InvocationTargetException.
                    failure[0] = ex;
                }
            }
        });
        if (failure[0] != null)
            throw failure[0];
        // Reached only without failure, so the list holds exactly one value, which may be null.
        return result.get(0);
    }

    /** Lets the handler that opened a modal window finish once the window has closed. */
    public static void settle() throws Exception {
        // The pause gives the modal window time to close; the empty EDT call then waits for every
        // event queued before it.
        Thread.sleep(300);
        onEdt(() -> {
        });
    }

    /** Clicks without waiting, for a button that opens a modal window. */
    public static void clickLater(final AbstractButton _button) {
        // A modal window blocks the handler that opens it, so invokeAndWait here would not return
        // until the window closed.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                _button.doClick();
            }
        });
    }

    public static <T extends Window> T waitForWindow(Class<T> _class) throws Exception {
        // 300 tries 100 ms apart: about 30 seconds.
        for (int i = 0; i < 300; i++) {
            // Window.getWindows also lists hidden and disposed windows, hence the isShowing check.
            for (Window window : Window.getWindows())
                if (_class.isInstance(window) && window.isShowing())
                    return _class.cast(window);
            Thread.sleep(100);
        }
        throw new AssertionError("no " + _class.getSimpleName() + " came up");
    }

    /** Starts the worker as the main window does and waits until its loop runs. */
    public static void startWorker(TO_ChartWorker _worker) throws Exception {
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(_worker);
        while (!field(_worker, "state").toString().equals("RUN"))
            Thread.sleep(50);
    }

    /** Opens the main window's menu as the Menu button does, which sets what is enabled, and tells whether the item is. */
    public static boolean enabledInMenu(final TO_MainWindow _window, final String _item) throws Exception {
        // Clicking Menu runs the code that sets which items are enabled; the popup is hidden again
        // at once so it does not stay open.
        return onEdt(() -> {
            ((javax.swing.JButton) field(_window, "menuButton")).doClick();
            ((javax.swing.JPopupMenu) field(_window, "menuPopupMenu")).setVisible(false);
            return ((AbstractButton) field(_window, _item)).isEnabled();
        });
    }

    /** Waits until the chart worker has nothing left to do and the EDT has drawn its results. */
    public static void waitForCharts(TO_MainWindow _window) throws Exception {
        // Four quiet checks in a row, about 400 ms, count as idle; after 600 checks, about a
        // minute, it returns without failing.
        int idle = 0;
        for (int i = 0; i < 600 && idle < 4; i++) {
            Thread.sleep(100);
            java.util.Collection<?> running = field(_window.chartWorker, "chartCommandsRunning");
            boolean busy = !running.isEmpty();
            // A held chart lock counts as a load or draw under way.
            for (TO_View view : TO_View.getGlobalViews())
                for (TO_Chart chart : view.getCharts())
                    busy |= ((java.util.concurrent.locks.ReentrantLock) field(chart, "lock")).isLocked();
            idle = busy ? 0 : idle + 1;
        }
        // Lets results the worker queued on the EDT before it went idle be handled.
        onEdt(() -> {
        });
    }

    public static void waitUntil(Callable<Boolean> _condition) throws Exception {
        // Checks on the EDT for about 30 seconds, then gives up without failing and leaves the
        // next assertion to report it.
        for (int i = 0; i < 300 && !onEdt(_condition); i++)
            Thread.sleep(100);
    }

    /** @return the value of each period of the series, "period=value" */
    public static List<String> values(TimeSeries _timeSeries) {
        List<String> values = new Vector<String>();
        // Start times in epoch seconds and values as doubles, in the same form sqlValues produces.
        for (int i = 0; i < _timeSeries.getItemCount(); i++)
            values.add(_timeSeries.getTimePeriod(i).getStart().getTime() / 1000 + "=" + _timeSeries.getValue(i).doubleValue());
        return values;
    }

    /** @return what plain SQL gives per period for the range of the series, zero where no rows are */
    public static List<String> sqlValues(TimeSeries _timeSeries, String _aggregate, String _filter, int _seconds) throws Exception {
        // An empty series fails here.
        long first = _timeSeries.getTimePeriod(0).getStart().getTime() / 1000;
        long last = _timeSeries.getTimePeriod(_timeSeries.getItemCount() - 1).getStart().getTime() / 1000;
        List<String> values = new Vector<String>();
        // generate_series gives every period from first to last inclusive, and the left join with
        // coalesce yields 0 where no rows fall. The upper bound adds one period so the last is
        // whole: first 3000, last 3600 and 300 s give periods 3000, 3300, 3600 and rows before
        // 3900.
        for (String row : query("select extract(epoch from p)::bigint, coalesce(v, 0) from generate_series(to_timestamp(" + first + "), to_timestamp(" + last + "), interval '" + _seconds + " seconds') p" +
                     " left join (select date_bin('" + _seconds + " seconds', measure_time, timestamptz '2000-01-01') b, " + _aggregate + " v from trafficobjects_tables.traffic" +
                     " where measure_time >= to_timestamp(" + first + ") and measure_time < to_timestamp(" + (last + _seconds) + ") and " + _filter + " group by 1) s on s.b = p order by p")) {
            String[] periodAndValue = row.split("\\|");
            // Parsing makes "12" and "12.0" both read 12.0, matching values().
            values.add(periodAndValue[0] + "=" + Double.parseDouble(periodAndValue[1]));
        }
        return values;
    }

    public static <T extends Component> List<T> find(Container _container, Class<T> _class) {
        List<T> found = new Vector<T>();
        // Depth-first in component order; the indexes callers use on the result rely on this
        // order.
        for (Component component : _container.getComponents()) {
            if (_class.isInstance(component))
                found.add(_class.cast(component));
            if (component instanceof Container)
                found.addAll(find((Container) component, _class));
        }
        return found;
    }

    public static AbstractButton button(Container _container, String _text) {
        for (AbstractButton button : find(_container, AbstractButton.class))
            if (_text.equals(button.getText()))
                return button;
        throw new AssertionError("no button " + _text);
    }
}
