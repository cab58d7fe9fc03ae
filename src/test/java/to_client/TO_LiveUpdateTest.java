/*
 * Checks that a live chart, sent forward to a later time through the chart worker, reloads only
 * the minutes named in the update log plus the new minutes past its old end. The chart sums volume
 * for the north region per minute over one hour. After the first load, the test adds 1000 to one
 * logged minute and one unlogged minute, and appends and logs three new minutes. It then moves the
 * chart three minutes on and compares both minutes and the newest one.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static to_client.TO_TestSupport.*;

import java.awt.Color;
import java.util.Date;
import java.util.List;

import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.junit.Test;

import to_common.TO_Column;
import to_common.TO_Table;
import to_common.TO_TimeGranularity;

/** The timer's command brings a live chart to now through the chart worker, guided by the update log. */
public class TO_LiveUpdateTest {

    /**
     * Builds a one-command list for the chart and hands it to the worker without waiting.
     */
    private static void moveToNow(TO_ChartWorker _worker, TO_Chart _chart, Date _now) {
        TO_ChartCommand chartCommand = new TO_ChartCommand(_chart);
        // The command carries the target main time, and the worker moves the chart to it.
        chartCommand.activeMainTime = _now;
        _worker.put(List.of(chartCommand));
    }

    @Test
    public void newRowsInTheLogShowUpWithoutReloadingWhatTheChartHolds() throws Exception {
        resetDatabase();
        useDatabase();
        TO_Table table = TO_Table.getTable("traffic");
        TO_User user = new TO_User("alice");
        TO_SeriesDesc seriesDesc = new TO_SeriesDesc("north", user, table);
        seriesDesc.getColumnCopy("region").addValue("north");
        final TO_SeriesMeasure sum = new TO_SeriesMeasure(seriesDesc, table.getColumn("volume"), TO_Column.MeasureFunction.SUM, Color.black, 1, true);
        // One-minute granularity, no percentage, no overlay and a span of 3600*1000 ms, which is
        // one hour. The held minute (10 back) and the logged minute (20 back) therefore both fall
        // inside the loaded series.
        TO_Chart chart = new TO_Chart(1, "live", user, List.of(seriesDesc), List.of(sum), new TO_TimeGranularity(60), false, 0, 3600 * 1000L);

        TO_ChartWorker worker = new TO_ChartWorker();
        // startWorker returns only once the worker's state reads RUN, so a loop is running before
        // the first command is put.
        startWorker(worker);
        final Date now = new Date();
        moveToNow(worker, chart, now);
        final Minute lastLoaded = new Minute(now);
        // waitUntil checks on the EDT every 100 ms for about 30 seconds and then gives up without
        // failing, so a load that never arrives shows up as errors in the lines below.
        waitUntil(() -> sum.getTimeSeriesCount() > 0 && sum.getTimeSeries(0).getValue(lastLoaded) != null);
        // A value appearing for the current minute does not show that the command has finished, so
        // this pause lets the worker finish before values are read.
        Thread.sleep(300);

        final Minute held = new Minute(new Date(now.getTime() - 10 * 60 * 1000));
        final Minute logged = new Minute(new Date(now.getTime() - 20 * 60 * 1000));
        // Both values are taken before the database changes, as the baseline for the assertions.
        double heldValue = sum.getTimeSeries(0).getValue(held).doubleValue();
        double loggedValue = sum.getTimeSeries(0).getValue(logged).doubleValue();
        // Epoch seconds of the minute's start, for example 1700000040000 ms becomes
        // to_timestamp(1700000040).
        String loggedTime = "to_timestamp(" + logged.getFirstMillisecond() / 1000 + ")";
        // The first update is logged with the minute as both bounds. The held minute is raised the
        // same way but not logged. The rows at the latest measure_time are copied 1, 2 and 3
        // minutes later with volume 50000+m, and the volume > 50000 test finds their range for the
        // second log row.
        execute("update trafficobjects_tables.traffic set volume = volume + 1000 where region = 'north' and date_trunc('minute', measure_time) = " + loggedTime + ";" +
                "insert into trafficobjects_core.table_update_log values ('traffic', now(), " + loggedTime + ", " + loggedTime + ");" +
                "update trafficobjects_tables.traffic set volume = volume + 1000 where region = 'north' and date_trunc('minute', measure_time) = to_timestamp(" + held.getFirstMillisecond() / 1000 + ");" +
                "insert into trafficobjects_tables.traffic select measure_time + interval '1 minute' * m, region, link, 50000 + m, 0" +
                "  from trafficobjects_tables.traffic, generate_series(1, 3) m where measure_time = (select max(measure_time) from trafficobjects_tables.traffic);" +
                "insert into trafficobjects_core.table_update_log select 'traffic', now(), min(measure_time), max(measure_time) from trafficobjects_tables.traffic where volume > 50000");

        final Date later = new Date(now.getTime() + 3 * 60 * 1000);
        moveToNow(worker, chart, later);
        // The wait ends only once the minute of later has a positive value, so the appended rows
        // have been read.
        waitUntil(() -> sum.getTimeSeries(0).getValue(new Minute(later)) != null && sum.getTimeSeries(0).getValue(new Minute(later)).doubleValue() > 0);
        Thread.sleep(300);

        TimeSeries timeSeries = sum.getTimeSeries(0);
        // An unchanged held minute shows that minutes missing from the log are not read again.
        assertEquals(heldValue, timeSeries.getValue(held).doubleValue(), 0);
        // The expected rise of 3000 is 1000 for each north row in that minute, which assumes three
        // north rows there.
        assertEquals(loggedValue + 3000, timeSeries.getValue(logged).doubleValue(), 0);
        // The loaded double is cast to long and turned into a string, for example 150006.0 becomes
        // "150006", to match the bigint text that query returns.
        assertEquals(List.of((long) timeSeries.getValue(new Minute(later)).doubleValue() + ""),
                     query("select sum(volume)::bigint from trafficobjects_tables.traffic where region = 'north' and measure_time = to_timestamp(" + new Minute(later).getFirstMillisecond() / 1000 + ")"));
        assertTrue(chart.isLive());
    }
}
