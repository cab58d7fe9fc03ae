/*
 * Drives the main window as a user would to create, edit and delete charts. It checks both the
 * drawn JFreeChart data and the rows in the trafficobjects_core tables. The tests run in name
 * order and share one window and one database. test1 leaves two charts, test2 edits the first of
 * them and test3 deletes it, so none of them runs alone. Popups are opened with a real
 * right-click, and Swing state is changed on the event thread.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static to_client.TO_TestSupport.*;

import java.awt.event.InputEvent;
import java.awt.Point;
import java.awt.Robot;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import to_common.TO_Column;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Static;
import to_common.TO_TimeGranularity;

/** Create, edit and delete charts through TO_ChartFilterWindow and the chart's menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TO_ChartsTest {
    /**
     * Shared by all three tests in their fixed order.
     */
    private static TO_MainWindow window;

    @BeforeClass
    public static void setUp() throws Exception {
        resetDatabase();
        // Gives the logging-in user one view for the charts to go into.
        execute("insert into trafficobjects_core.views values (1, 'A1', 'alice', 1, 2)");
        window = startAndLogin("alice");
    }

    private static List<ChartPanel> chartPanels() throws Exception {
        // The number of ChartPanels in the main panel is the number of charts shown.
        return find((JPanel) field(window, "mainPanel"), ChartPanel.class);
    }

    /** Picks the values of a dimension cell as a user clicks them in the value list. */
    private static void pickDimensionValues(TO_ChartFilterWindow _filter, int _row, String _dimension, Object... _values) throws Exception {
        JTable seriesJTable = field(_filter, "seriesJTable");
        JList dimensionLOVJList = field(_filter, "dimensionLOVJList");
        // The dimension cells start at column 2, and their text begins with the dimension name and
        // a colon, as in region:south.
        for (int column = 2; column < seriesJTable.getColumnCount(); column++)
            if (seriesJTable.getValueAt(_row, column).toString().startsWith(_dimension + ":"))
                seriesJTable.changeSelection(_row, column, false, false);
        // Each matching value is selected by its own call, one click per value. equals compares
        // against the list's objects, so the integers 1 and 2 match integer values, not strings.
        for (Object value : _values)
            for (int i = 0; i < dimensionLOVJList.getModel().getSize(); i++)
                if (dimensionLOVJList.getModel().getElementAt(i).equals(value))
                    dimensionLOVJList.setSelectedIndex(i);
    }

    private static void showTab(TO_ChartFilterWindow _filter, String _title) throws Exception {
        JTabbedPane tabs = field(_filter, "jTabbedPane1");
        tabs.setSelectedIndex(tabs.indexOfTab(_title));
    }

    private static TO_ChartFilterWindow openFilter(JMenuItem _menuItem) throws Exception {
        // Clicks the menu item without waiting for it, then waits for the filter window to appear.
        clickLater(_menuItem);
        return waitForWindow(TO_ChartFilterWindow.class);
    }

    /** Right-clicks the chart with the mouse, which must bring up the chart's own menu. */
    private static void rightClick(final ChartPanel _chartPanel) throws Exception {
        // Reads the screen position on the event thread, then presses the right button 100 pixels
        // inside the chart; this needs a real display.
        Point point = onEdt(() -> _chartPanel.getLocationOnScreen());
        Robot robot = new Robot();
        robot.mouseMove(point.x + 100, point.y + 100);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        // Waits for the popup first, then asserts, so a missing popup fails here.
        waitUntil(() -> ((JPopupMenu) field(window, "chartRightMousePopupMenu")).isShowing());
        assertTrue(((JPopupMenu) field(window, "chartRightMousePopupMenu")).isShowing());
    }

    @Test
    public void test1CreateChartWithTwoSeriesAndTwoFunctionsSavesAndDrawsIt() throws Exception {
        // Row 0 gets region north, and row 1 gets region south with links 1 and 2.
        final TO_ChartFilterWindow filter = openFilter((JMenuItem) field(window, "createChartMenuItem"));
        onEdt(() -> {
            showTab(filter, "Common Chart Definition");
            button(filter, "Create Series").doClick();
            button(filter, "Create Series").doClick();
            pickDimensionValues(filter, 0, "region", "north");
            pickDimensionValues(filter, 1, "region", "south");
            pickDimensionValues(filter, 1, "link", 1, 2);
            showTab(filter, "Chart Panel View");
        });
        onEdt(() -> {
            ((JTextField) field(filter, "chartNameTextField")).setText("Traffic");
            ((JComboBox) field(filter, "timeGranularityComboBox")).setSelectedItem(new TO_TimeGranularity(300));
            JComboBox seriesComboBox = field(filter, "seriesComboBox");
            // Adds one measure for each series.
            seriesComboBox.setSelectedIndex(0);
            button(filter, "Create Measure").doClick();
            seriesComboBox.setSelectedIndex(1);
            button(filter, "Create Measure").doClick();
            TO_SeriesMeasureModel measures = field(filter, "seriesMeasureModel");
            // Sets the first measure's column to volume and the second's function to AVG. The
            // asserts below expect the first function to stay SUM and the second column to be
            // speed.
            measures.setValueAt(measures.getSeriesMeasure(0).getSeriesDesc().getTable().getColumn("volume"), 0, 2);
            measures.setValueAt(TO_Column.MeasureFunction.AVG, 1, 3);
            button(filter, "Ok").doClick();
        });
        settle();
        waitForCharts(window);

        assertEquals(1, chartPanels().size());
        // The first chart is saved at position 1 with a granularity of 300 s.
        assertEquals(List.of("Traffic|alice|300|1"), query("select chart_name, chart_owner_name, time_granularity, position from trafficobjects_core.charts"));
        // One row per chosen value, four in all.
        assertEquals(List.of("link|1", "link|2", "region|north", "region|south"),
                     query("select dimension_name, dimension_value from trafficobjects_core.series_dimensions order by 1, 2"));
        assertEquals(List.of("volume|SUM", "speed|AVG"),
                     query("select measure_name, measure_function from trafficobjects_core.series_measures m join trafficobjects_core.series s using (series_id) order by series_name"));
        // One link row per series.
        assertEquals(List.of("2"), query("select count(*) from trafficobjects_core.chart_series"));

        TimeSeriesCollection drawn = (TimeSeriesCollection) chartPanels().get(0).getChart().getXYPlot().getDataset(0);
        // 96 points of 300 s cover 8 hours, the timespan test2 reads back.
        assertTrue(drawn.getSeries(0).getItemCount() >= 96);
        // Each drawn series must equal values computed in SQL with the same filter and 300-second
        // buckets.
        assertEquals(sqlValues(drawn.getSeries(0), "sum(volume)", "region = 'north'", 300), values(drawn.getSeries(0)));
        assertEquals(sqlValues(drawn.getSeries(1), "avg(speed)", "region = 'south' and link in (1, 2)", 300), values(drawn.getSeries(1)));

        // a second chart in the same view
        final TO_ChartFilterWindow second = openFilter((JMenuItem) field(window, "createChartMenuItem"));
        onEdt(() -> {
            showTab(second, "Common Chart Definition");
            button(second, "Create Series").doClick();
            showTab(second, "Chart Panel View");
        });
        onEdt(() -> {
            ((JTextField) field(second, "chartNameTextField")).setText("All");
            button(second, "Create Measure").doClick();
            button(second, "Ok").doClick();
        });
        settle();
        waitForCharts(window);
        assertEquals(2, chartPanels().size());
        // The new chart is added after the first, at position 2.
        assertEquals(List.of("Traffic|1", "All|2"), query("select chart_name, position from trafficobjects_core.charts order by position"));
    }

    @Test
    public void test2EditChartOpensFilledAndSavesWhatOkGives() throws Exception {
        // The right-click opens the popup that holds the edit item.
        rightClick(chartPanels().get(0));
        final TO_ChartFilterWindow filter = openFilter((JMenuItem) field(window, "editChartMenuItem"));
        onEdt(() -> {
            assertEquals("Traffic", ((JTextField) field(filter, "chartNameTextField")).getText());
            assertEquals(new TO_TimeGranularity(300), ((JComboBox) field(filter, "timeGranularityComboBox")).getSelectedItem());
            // 8 hours is 28,800,000 ms; TO_Static.getTimeUnit gives HOUR because this is not a
            // whole number of days, and the amount is 8.
            assertEquals(8, ((JSpinner) field(filter, "timeSpanAmountSpinner")).getValue());
            assertEquals(TO_Static.TimeUnitEnum.HOUR, ((JComboBox) field(filter, "timeSpanUnitComboBox")).getSelectedItem());
            JTable seriesJTable = field(filter, "seriesJTable");
            assertEquals("link:1,2", seriesJTable.getValueAt(1, 2).toString());
            assertEquals("region:south", seriesJTable.getValueAt(1, 3).toString());
            TO_SeriesMeasureModel measures = field(filter, "seriesMeasureModel");
            assertEquals(TO_Column.MeasureFunction.AVG, measures.getValueAt(1, 3));

            // the overlay spinner's arrow buttons step its value
            JSpinner overlay = field(filter, "historyOverlayQtySpinner");
            // The saved overlay of 86,400,000 ms below shows that this step, with unit DAY, gave
            // one day.
            overlay.setValue(overlay.getNextValue());
            ((JComboBox) field(filter, "historyOverlayUnitComboBox")).setSelectedItem(TO_Static.TimeUnitEnum.DAY);
            ((JTextField) field(filter, "chartNameTextField")).setText("Traffic edited");
            ((JCheckBox) field(filter, "percentageCheckBox")).setSelected(true);
            ((JComboBox) field(filter, "timeGranularityComboBox")).setSelectedItem(new TO_TimeGranularity(3600));
            ((JSpinner) field(filter, "timeSpanAmountSpinner")).setValue(2);
            ((JComboBox) field(filter, "timeSpanUnitComboBox")).setSelectedItem(TO_Static.TimeUnitEnum.DAY);
            button(filter, "Ok").doClick();
        });
        settle();
        waitForCharts(window);
        // The title lists the new granularity, the overlay and the percentage flag; startsWith
        // allows for text that follows.
        assertTrue(chartPanels().get(0).getChart().getTitle().getText().startsWith("Traffic edited      (1 hour) (-1 day) (%)"));

        // what a new login reads
        TO_SeriesDescDAO seriesDescDAO = TO_SeriesDescDAOFactory.getTimeSeriesDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, "localhost", -1, "postgres", "to", "to");
        TO_SeriesDesc.setGlobalSeriesDescs(seriesDescDAO.getSeries());
        seriesDescDAO.close();
        TO_ChartDAO chartDAO = TO_ChartDAOFactory.getChartDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, "localhost", -1, "postgres", "to", "to");
        TO_View view = TO_View.getGlobalViews().get(0);
        TO_Chart chart = chartDAO.getCharts(TO_User.getUserLoggedIn(), TO_View.getGlobalViews()).get(view).get(0);
        chartDAO.close();
        assertEquals("Traffic edited", chart.getChartName());
        assertEquals(3600, chart.getTimeGranularity().getSeconds());
        assertTrue(chart.getShowAsPercentage());
        assertEquals(24 * 3600 * 1000L, chart.getDefaultHistoryOverlayMillis());
        // 2 days is 172,800,000 ms.
        assertEquals(2 * 24 * 3600 * 1000L, chart.getDefaultTimespanMillis());
        assertEquals(2, chart.getSeriesDescs().size());
        assertEquals(2, chart.getSeriesMeasures().size());
        // Editing leaves the dimension rows as they were.
        assertEquals(List.of("link|1", "link|2", "region|north", "region|south"),
                     query("select dimension_name, dimension_value from trafficobjects_core.series_dimensions order by 1, 2"));
    }

    @Test
    public void test3DeleteChartRemovesItsRows() throws Exception {
        rightClick(chartPanels().get(0));
        onEdt(() -> ((JMenuItem) field(window, "deleteChartMenuItem")).doClick());
        assertEquals(1, chartPanels().size());
        assertEquals(List.of("All"), query("select chart_name from trafficobjects_core.charts"));
        // Only the chart named All remains: one series, one measure, no dimensions and one link
        // row, so none of the deleted chart's rows survive.
        assertEquals(List.of("1|1|0|1"), query("select (select count(*) from trafficobjects_core.series), (select count(*) from trafficobjects_core.series_measures)," +
                                               " (select count(*) from trafficobjects_core.series_dimensions), (select count(*) from trafficobjects_core.chart_series)"));
    }
}
