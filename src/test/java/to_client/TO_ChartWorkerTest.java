/*
 * Tests TO_ChartWorker and TO_Chart on charts built by chart(), which have no series, a default
 * overlay of one day and a default timespan of four hours. The first test puts commands before the
 * worker starts and reads its chartCommandsParked collection to see that they merged. It then
 * starts the worker and waits until the charts change. The failure test needs the database; the
 * revert and minimum-timespan tests only call the chart's setters.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static to_client.TO_TestSupport.*;

import java.awt.Color;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import to_common.TO_Column;
import to_common.TO_Table;
import to_common.TO_TimeGranularity;

/** The rules time navigation rests on: one command a chart, increments adding up, a failed load not stopping the rest, reverts, the minimum timespan. */
public class TO_ChartWorkerTest {
    /**
     * Millisecond constants for the expected values.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;

    /**
     * The final arguments set percentage off, a default history overlay of DAY and a default
     * timespan of 4 * HOUR, which the revert test reads back.
     */
    private static TO_Chart chart(long _id, int _seconds) {
        return new TO_Chart(_id, "chart", new TO_User("alice"), new Vector<TO_SeriesDesc>(), new Vector<TO_SeriesMeasure>(),
                            new TO_TimeGranularity(_seconds), false, DAY, 4 * HOUR);
    }

    @Test
    public void commandsForOneChartMergeIntoOneWithIncrementsAddedUp() throws Exception {
        TO_ChartWorker worker = new TO_ChartWorker();
        TO_Chart first = chart(1, 60), second = chart(2, 60);
        List<TO_ChartCommand> commands = new Vector<TO_ChartCommand>();
        // Three main-time steps for one chart: +1 h, +1 h and -1 d, which sum to -22 h.
        for (long millis : new long[] { HOUR, HOUR, -DAY }) {
            TO_ChartCommand chartCommand = new TO_ChartCommand(first);
            chartCommand.incrementMainTimeMillis = millis;
            commands.add(chartCommand);
        }
        TO_ChartCommand other = new TO_ChartCommand(second);
        other.timespanMillis = HOUR;
        for (TO_ChartCommand chartCommand : commands)
            worker.put(List.of(chartCommand));
        // The second chart's command gets its own entry, and the later overlay command for the
        // first chart joins that chart's entry, so two entries remain.
        worker.put(List.of(other));
        TO_ChartCommand overlay = new TO_ChartCommand(first);
        overlay.incrementOverlayTimeMillis = HOUR;
        worker.put(List.of(overlay));

        Collection<TO_ChartCommand> parked = field(worker, "chartCommandsParked");
        assertEquals(2, parked.size());
        // The first entry belongs to the chart whose command was put first.
        TO_ChartCommand merged = parked.iterator().next();
        assertEquals(first, merged.getChart());
        // 2 * 3,600,000 - 86,400,000 = -79,200,000.
        assertEquals(2 * HOUR - DAY, (long) merged.incrementMainTimeMillis);
        assertEquals(HOUR, (long) merged.incrementOverlayTimeMillis);

        Date main = first.getActiveMainTime();
        startWorker(worker); // the commands parked before the start run with it
        waitUntil(() -> first.getActiveMainTime().getTime() != main.getTime() && second.getActiveTimespanMillis() == HOUR);
        assertEquals(main.getTime() + 2 * HOUR - DAY, first.getActiveMainTime().getTime());
        // An overlay step of +1 h takes one hour off the one-day overlay: 86,400,000 - 3,600,000 =
        // 82,800,000.
        assertEquals(DAY - HOUR, first.getActiveHistoryOverlayMillis());
        // Moving the main time takes the chart out of live mode.
        assertEquals(false, first.isLive());
    }

    @Test
    public void aChartThatFailsToLoadLeavesTheWorkerRunningAndTheChartNotUpdating() throws Exception {
        useDatabase();
        // The table name does not exist on the server; it reuses the traffic table's time column
        // and volume measure.
        TO_Table traffic = TO_Table.getTable("traffic"), gone = new TO_Table("gone_from_to_server", traffic.getTimeColumnName());
        gone.addMeasure(traffic.getColumn("volume"));
        TO_SeriesDesc seriesDesc = new TO_SeriesDesc("series", new TO_User("alice"), gone);
        TO_Chart failing = new TO_Chart(1, "chart", new TO_User("alice"), List.of(seriesDesc),
                                        List.of(new TO_SeriesMeasure(seriesDesc, gone.getColumn("volume"), TO_Column.MeasureFunction.SUM, Color.black, 1, true)),
                                        new TO_TimeGranularity(60), false, 0, 4 * HOUR);
        TO_Chart other = chart(2, 60);
        TO_ChartWorker worker = new TO_ChartWorker();
        startWorker(worker);
        TO_ChartCommand timespan = new TO_ChartCommand(other);
        timespan.timespanMillis = HOUR;
        // The failing chart comes first in the batch, so the second chart's timespan changes only
        // if the worker goes on past the failure.
        worker.put(List.of(new TO_ChartCommand(failing), timespan));
        waitUntil(() -> other.getActiveTimespanMillis() == HOUR);
        assertEquals(HOUR, other.getActiveTimespanMillis());
        // A chart that failed to load is drawn with a light gray plot background, read here on the
        // event thread.
        assertEquals(Color.lightGray, onEdt(() -> failing.getJFreeChart().getXYPlot().getBackgroundPaint()));
    }

    @Test
    public void revertPutsBackTheChartsDefaults() {
        TO_Chart chart = chart(1, 300);
        chart.setActiveOverlayOffsetMillis(3 * DAY);
        chart.setActiveTimespan(DAY);
        // The reverts restore the defaults given to the constructor, undoing both setters.
        chart.revertOverlayTime();
        chart.revertTimespan();
        assertEquals(DAY, chart.getActiveHistoryOverlayMillis());
        assertEquals(4 * HOUR, chart.getActiveTimespanMillis());
    }

    @Test
    public void timespanIsAtLeastTwoPeriodsOfTheGranularitysUnit() {
        // A granularity of 900 s is still counted in minutes, so it keeps the 2-minute floor,
        // while 3600 s and 86400 s give 2 hours and 2 days.
        int[] seconds = { 60, 900, 3600, 86400 };
        long[] minimum = { 2 * 60 * 1000L, 2 * 60 * 1000L, 2 * HOUR, 2 * DAY };
        for (int i = 0; i < seconds.length; i++) {
            TO_Chart chart = chart(1, seconds[i]);
            // A 1000 ms request is below every minimum, so it is raised to it.
            chart.setActiveTimespan(1000);
            assertEquals(minimum[i], chart.getActiveTimespanMillis());
        }
    }
}
