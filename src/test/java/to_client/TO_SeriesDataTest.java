/*
 * Checks what TO_Chart.loadChartData puts in each measure's time series against aggregates
 * computed directly in SQL for the same periods. The checks cover several granularities and
 * functions, dimension filters with one, several, no or null values, percentage mode and the
 * history overlay. setUp adds rows with a null region so that null filters have data. Each test
 * builds fresh measures and loads a chart synchronously on the test thread.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static to_client.TO_TestSupport.*;

import java.awt.Color;
import java.util.List;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.BeforeClass;
import org.junit.Test;

import to_common.TO_Column;
import to_common.TO_Table;
import to_common.TO_TimeGranularity;

/** What a chart draws: TO_Chart.loadChartData through TO_SeriesDescDAO_Postgresql, against plain SQL. */
public class TO_SeriesDataTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;
    private static TO_Table table;
    private static TO_User user = new TO_User("alice");

    @BeforeClass
    public static void setUp() throws Exception {
        resetDatabase();
        // Copies every north row as a row with a null region and 7 in the two value columns.
        execute("insert into trafficobjects_tables.traffic select measure_time, null, link, 7, 7 from trafficobjects_tables.traffic where region = 'north'");
        // Points the client at the local database and reads the table catalogue, which
        // TO_Table.getTable needs.
        useDatabase();
        table = TO_Table.getTable("traffic");
    }

    /**
     * Each value in _values is added to the series' _dimension column, and no values leaves that
     * column without values. The measure then uses _function in group _group.
     */
    private static TO_SeriesMeasure measure(String _measure, TO_Column.MeasureFunction _function, int _group, String _dimension, Object... _values) {
        TO_SeriesDesc seriesDesc = new TO_SeriesDesc("series", user, table);
        for (Object value : _values)
            seriesDesc.getColumnCopy(_dimension).addValue(value);
        return new TO_SeriesMeasure(seriesDesc, table.getColumn(_measure), _function, Color.black, _group, true);
    }

    /**
     * The chart gets the first measure's series description and all the measures, with a six-hour
     * span. loadChartData runs here on the test thread and fills each measure's time series.
     */
    private static TO_Chart load(int _seconds, boolean _percentage, long _overlayMillis, TO_SeriesMeasure... _measures) throws Exception {
        TO_Chart chart = new TO_Chart(1, "chart", user, List.of(_measures[0].getSeriesDesc()), List.of(_measures),
                                      new TO_TimeGranularity(_seconds), _percentage, _overlayMillis, 6 * HOUR);
        chart.loadChartData();
        return chart;
    }

    @Test
    public void valuesEqualPlainSqlPerGranularityAndFunction() throws Exception {
        // Fresh measures are built for each granularity, so no series from an earlier pass is
        // compared.
        for (int seconds : new int[] { 60, 300, 3600 }) {
            TO_SeriesMeasure sum = measure("volume", TO_Column.MeasureFunction.SUM, 1, "region", "north");
            TO_SeriesMeasure max = measure("speed", TO_Column.MeasureFunction.MAX, 1, "region", "south");
            load(seconds, false, 0, sum, max);
            // Six hours gives at least 360 periods at 60 s, 72 at 300 s and 6 at 3600 s.
            assertTrue(sum.getTimeSeries(0).getItemCount() >= 6 * 3600 / seconds);
            // sqlValues buckets rows with date_bin from a 2000-01-01 origin over the series' own
            // first-to-last range and writes 0 for empty periods. Equality therefore also requires
            // the loaded series to hold zeros where there are no rows.
            assertEquals(sqlValues(sum.getTimeSeries(0), "sum(volume)", "region = 'north'", seconds), values(sum.getTimeSeries(0)));
            assertEquals(sqlValues(max.getTimeSeries(0), "max(speed)", "region = 'south'", seconds), values(max.getTimeSeries(0)));
        }
    }

    @Test
    public void dimensionFilterTakesOneSeveralNoOrNullValues() throws Exception {
        // One link value filters with link = 2.
        TO_SeriesMeasure one = measure("volume", TO_Column.MeasureFunction.COUNT, 1, "link", 2);
        // Two values filter with link in (1, 3).
        TO_SeriesMeasure several = measure("volume", TO_Column.MeasureFunction.COUNT, 1, "link", 1, 3);
        // With no values the column does not filter, so it matches the SQL filter true.
        TO_SeriesMeasure none = measure("volume", TO_Column.MeasureFunction.COUNT, 1, "link");
        // The string "null" stands for SQL null, so with "south" it means region is null or region
        // = 'south'.
        TO_SeriesMeasure nullOrValue = measure("volume", TO_Column.MeasureFunction.COUNT, 1, "region", "null", "south");
        TO_SeriesMeasure onlyNull = measure("volume", TO_Column.MeasureFunction.COUNT, 1, "region", "null");
        // All five measures are loaded in one chart, so each must keep its own filter.
        load(300, false, 0, one, several, none, nullOrValue, onlyNull);
        assertEquals(sqlValues(one.getTimeSeries(0), "count(volume)", "link = 2", 300), values(one.getTimeSeries(0)));
        assertEquals(sqlValues(several.getTimeSeries(0), "count(volume)", "link in (1, 3)", 300), values(several.getTimeSeries(0)));
        assertEquals(sqlValues(none.getTimeSeries(0), "count(volume)", "true", 300), values(none.getTimeSeries(0)));
        assertEquals(sqlValues(nullOrValue.getTimeSeries(0), "count(volume)", "(region is null or region = 'south')", 300), values(nullOrValue.getTimeSeries(0)));
        assertEquals(sqlValues(onlyNull.getTimeSeries(0), "count(volume)", "region is null", 300), values(onlyNull.getTimeSeries(0)));
    }

    @Test
    public void percentageGivesEachSeriesItsShareOfItsGroup() throws Exception {
        TO_SeriesMeasure north = measure("volume", TO_Column.MeasureFunction.SUM, 1, "region", "north");
        TO_SeriesMeasure south = measure("volume", TO_Column.MeasureFunction.SUM, 1, "region", "south");
        // north and south share group 1, and alone is the only member of group 2.
        TO_SeriesMeasure alone = measure("speed", TO_Column.MeasureFunction.SUM, 2, "region", "south");
        TO_Chart chart = load(300, true, 0, north, south, alone);
        // Builds the drawn datasets from the measures' series, turning values into percentages of
        // their group.
        chart.updateChartAppearanceEDT();
        TimeSeriesCollection drawn = (TimeSeriesCollection) chart.getJFreeChart().getXYPlot().getDataset(0);
        TimeSeries northValues = north.getTimeSeries(0), southValues = south.getTimeSeries(0);
        assertEquals(northValues.getItemCount(), drawn.getSeries(0).getItemCount());
        // The last period is left out of the check.
        for (int i = 0; i < northValues.getItemCount() - 1; i++) {
            // With north 300 and south 100, north's share is 300/400*100 = 75 and south gets 25.
            double share = northValues.getValue(i).doubleValue() / (northValues.getValue(i).doubleValue() + southValues.getValue(i).doubleValue()) * 100;
            assertEquals(share, drawn.getSeries(0).getValue(northValues.getTimePeriod(i)).doubleValue(), 1e-9);
            assertEquals(100 - share, drawn.getSeries(1).getValue(northValues.getTimePeriod(i)).doubleValue(), 1e-9);
            // A group of one always draws 100.
            assertEquals(100, drawn.getSeries(2).getValue(northValues.getTimePeriod(i)).doubleValue(), 1e-9);
        }
    }

    @Test
    public void historyOverlayDrawsTheEarlierTimeLine() throws Exception {
        TO_SeriesMeasure sum = measure("volume", TO_Column.MeasureFunction.SUM, 1, "region", "north");
        // Hourly periods with an overlay shifted 24 hours back.
        TO_Chart chart = load(3600, false, 24 * HOUR, sum);
        chart.updateChartAppearanceEDT();
        // Dataset 1 holds the overlay, and dataset 0 holds the main series.
        TimeSeries overlay = ((TimeSeriesCollection) chart.getJFreeChart().getXYPlot().getDataset(1)).getSeries(0);
        // The overlay's first period starts exactly 24 hours before the main series' first period.
        assertEquals(sum.getTimeSeries(0).getTimePeriod(0).getStart().getTime() - 24 * HOUR, overlay.getTimePeriod(0).getStart().getTime());
        // The overlay is checked against SQL over its own range, so it holds values from a day
        // earlier, not copies of the main series.
        assertEquals(sqlValues(overlay, "sum(volume)", "region = 'north'", 3600), values(overlay));
    }
}
