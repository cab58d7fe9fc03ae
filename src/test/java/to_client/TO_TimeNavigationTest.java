/*
 * Drives the time controls of a logged-in main window and checks each chart's main time, overlay,
 * span and live flag afterwards. The tests run in name order and share one window and three
 * charts, so each test starts from the state the previous one left. Alice's view holds Volume and
 * Speed and to_root's view holds Root, as seeded by seedTwoCharts. Each action waits for the chart
 * worker and the EDT to settle before checking.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static to_client.TO_TestSupport.*;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.michaelbaranov.microba.calendar.CalendarPane;

import to_common.TO_Static;

/** The Hour and Day buttons, history-only displacement, and the Time dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TO_TimeNavigationTest {
    /**
     * One hour and one day in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;
    /**
     * Set once in setUp and shared by all four tests.
     */
    private static TO_MainWindow window;
    private static TO_Chart volume, speed, root;
    /**
     * The Time dialog that is currently open, which ui reads its controls from.
     */
    private static TO_TimeUI timeUI;

    @BeforeClass
    public static void setUp() throws Exception {
        resetDatabase();
        seedTwoCharts();
        window = startAndLogin("alice");
        // The indexes follow the order in which getGlobalViews and getCharts return the charts:
        // Volume, then Speed, then Root.
        List<TO_Chart> charts = loadedCharts(window);
        volume = charts.get(0);
        speed = charts.get(1);
        root = charts.get(2);
    }

    /**
     * Clicks the named button field on the EDT, then waits until the worker is idle and every
     * chart lock is free.
     */
    private static void click(String _button) throws Exception {
        onEdt(() -> ((JButton) field(window, _button)).doClick());
        waitForCharts(window);
    }

    /** Opens the Time dialog, sets it up as a user would and presses OK. */
    private static void applyTime(final Action _settings) throws Exception {
        // The dialog is modal, so a doClick on the EDT would not return until it closed.
        // clickLater queues the click instead and lets the test find the window.
        clickLater((JButton) field(window, "timeButton"));
        timeUI = waitForWindow(TO_TimeUI.class);
        onEdt(() -> {
            _settings.run();
            button(timeUI, "OK").doClick();
        });
        // Lets the handler that opened the dialog finish once OK has closed it, before waiting on
        // the charts.
        settle();
        waitForCharts(window);
    }

    /**
     * Reads a private control of the open dialog by reflection.
     */
    private static <T> T ui(String _name) throws Exception {
        return field(timeUI, _name);
    }

    @Test
    public void test1HourAndDayButtonsMoveEveryChartOutOfLiveMode() throws Exception {
        long volumeTime = volume.getActiveMainTime().getTime(), speedTime = speed.getActiveMainTime().getTime();
        click("hourLessButton");
        click("hourLessButton");
        // The net move is -2 h + 24 h = +22 h, applied to both of alice's charts.
        click("dayMoreButton");
        assertEquals(volumeTime - 2 * HOUR + DAY, volume.getActiveMainTime().getTime());
        assertEquals(speedTime - 2 * HOUR + DAY, speed.getActiveMainTime().getTime());
        // Any move by these buttons leaves live mode.
        assertFalse(volume.isLive());
        // The title colour marks a chart that is not live.
        assertEquals(new Color(220, 0, 140), volume.getJFreeChart().getTitle().getPaint());
        // The net move is now -2 h, so the chart is reloaded for a time in the past.
        click("dayLessButton");
        assertEquals(sqlValues(volume.getSeriesMeasures().iterator().next().getTimeSeries(0), "sum(volume)", "region = 'north'", 300),
                     values(volume.getSeriesMeasures().iterator().next().getTimeSeries(0)));
        // The first period starts at the floor, to five minutes, of main time minus four hours,
        // which is the Volume span that test4 also expects after its revert.
        assertEquals(TO_Time.getFloorTime(new Date(volumeTime - 2 * HOUR - 4 * HOUR), volume.getTimeGranularity()),
                     volume.getSeriesMeasures().iterator().next().getTimeSeries(0).getTimePeriod(0).getStart());
    }

    @Test
    public void test2HistoryOnlyMovesOnlyTheOverlay() throws Exception {
        long speedTime = speed.getActiveMainTime().getTime();
        // With history-only on, the Day and Hour buttons change the overlay and leave the main
        // time alone.
        onEdt(() -> ((AbstractButton) field(window, "historyOnlyCheckBoxMenuItem")).setSelected(true));
        // Day Less adds a day to the overlay and Hour More takes an hour off. Speed goes from one
        // day to 2 days - 1 h, and Volume goes from 0 to 1 day - 1 h.
        click("dayLessButton");
        click("hourMoreButton");
        // Turned off again so that later tests move main times.
        onEdt(() -> ((AbstractButton) field(window, "historyOnlyCheckBoxMenuItem")).setSelected(false));
        assertEquals(speedTime, speed.getActiveMainTime().getTime());
        assertEquals(2 * DAY - HOUR, speed.getActiveHistoryOverlayMillis());
        assertEquals(DAY - HOUR, volume.getActiveHistoryOverlayMillis());
    }

    @Test
    public void test3TimeDialogSetsMainTimeOfThePickedChartsThenLiveForTheView() throws Exception {
        final Calendar picked = Calendar.getInstance();
        // The picked date is two days before today.
        picked.add(Calendar.DATE, -2);
        long rootTime = root.getActiveMainTime().getTime();
        // Index 1 in the chart list picks the Speed chart, so only Speed moves to 07:00 on the
        // picked date.
        applyTime(() -> {
            ((AbstractButton) ui("modifyMainCheckBox")).doClick();
            ((CalendarPane) ui("cpCurrent")).setDate(picked.getTime());
            ((JComboBox) ui("mainTimeComboBox")).setSelectedItem("07:00");
            ((AbstractButton) ui("chartsRadioButton")).doClick();
            ((JList) ui("chartList")).setSelectedIndex(1);
        });
        Calendar speedTime = Calendar.getInstance();
        speedTime.setTime(speed.getActiveMainTime());
        assertEquals(picked.get(Calendar.DATE), speedTime.get(Calendar.DATE));
        assertEquals(7, speedTime.get(Calendar.HOUR_OF_DAY));
        assertFalse(speed.isLive());
        // Volume stays more than a day away from Speed, so it was not moved.
        assertTrue(Math.abs(volume.getActiveMainTime().getTime() - speedTime.getTimeInMillis()) > DAY);

        // Live with the view scope puts both of alice's charts back at the window's current time.
        applyTime(() -> {
            ((AbstractButton) ui("modifyMainCheckBox")).doClick();
            ((AbstractButton) ui("liveCheckBox")).doClick();
        });
        Date now = field(window, "now");
        assertTrue(volume.isLive() && speed.isLive());
        assertEquals(now, volume.getActiveMainTime());
        assertEquals(now, speed.getActiveMainTime());
        // Root is in to_root's view, so it keeps its main time.
        assertEquals(rootTime, root.getActiveMainTime().getTime());
    }

    @Test
    public void test4TimeDialogSetsOverlayAndTimespanAndRevertsThem() throws Exception {
        final Calendar threeDaysBack = Calendar.getInstance();
        threeDaysBack.setTime(speed.getActiveMainTime());
        threeDaysBack.add(Calendar.DATE, -3);
        // Only the hour is set to zero. The overlay taken from this date is expected to be exactly
        // three days, relative to Speed's main time.
        threeDaysBack.set(Calendar.HOUR_OF_DAY, 0);
        // The global scope applies the overlay and a 30-minute span to the charts of both views.
        applyTime(() -> {
            ((AbstractButton) ui("modifyOverlayCheckBox")).doClick();
            ((CalendarPane) ui("cpHistory")).setDate(threeDaysBack.getTime());
            ((AbstractButton) ui("modifyTimespanCheckBox")).doClick();
            ((JSpinner) ui("timeSpanAmountSpinner")).setValue(30);
            ((JComboBox) ui("timeSpanUnitComboBox")).setSelectedItem(TO_Static.TimeUnitEnum.MINUTE);
            ((AbstractButton) ui("globalRadioButton")).doClick();
        });
        assertEquals(3 * DAY, speed.getActiveHistoryOverlayMillis());
        assertEquals(3 * DAY, root.getActiveHistoryOverlayMillis());
        // Speed keeps a two-hour span while Volume and Root take the 30 minutes.
        assertEquals(2 * HOUR, speed.getActiveTimespanMillis());
        assertEquals(30 * 60 * 1000L, volume.getActiveTimespanMillis());
        assertEquals(30 * 60 * 1000L, root.getActiveTimespanMillis());

        // Revert puts the overlay and span back to the saved values of the charts in alice's view.
        applyTime(() -> {
            ((AbstractButton) ui("modifyOverlayCheckBox")).doClick();
            ((AbstractButton) ui("overlayTimeRevertCheckBox")).doClick();
            ((AbstractButton) ui("modifyTimespanCheckBox")).doClick();
            ((AbstractButton) ui("timespanRevertCheckBox")).doClick();
        });
        // Speed and Volume get back their saved overlay of one day and none, and their spans of 8
        // and 4 hours.
        assertEquals(DAY, speed.getActiveHistoryOverlayMillis());
        assertEquals(0, volume.getActiveHistoryOverlayMillis());
        assertEquals(8 * HOUR, speed.getActiveTimespanMillis());
        assertEquals(4 * HOUR, volume.getActiveTimespanMillis());
        // Root keeps the 30 minutes set globally.
        assertEquals(30 * 60 * 1000L, root.getActiveTimespanMillis());
    }
}
