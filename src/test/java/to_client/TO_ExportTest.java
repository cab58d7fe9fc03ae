/*
 * Runs one end-to-end export through the menu. It seeds two charts plus a chart row without
 * measures, logs in and empties the runtime data folder, then checks that Cancel writes nothing.
 * It then chooses list entries 0 and 2 and expects exactly one CSV file. The file must hold only
 * the speed chart: a header line, then one minute-precision date and value per period of its first
 * time series.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static to_client.TO_TestSupport.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.jfree.data.time.TimeSeries;
import org.junit.Test;

import to_common.TO_Static;

/** Menu > Export... writes the chosen charts of the view to a CSV file in the runtime folder. */
public class TO_ExportTest {

    private static TO_ExportUI openExport(TO_MainWindow _window) throws Exception {
        clickLater((JMenuItem) field(_window, "exportMenuItem"));
        return waitForWindow(TO_ExportUI.class);
    }

    @Test
    public void exportWritesTheChosenChartsPeriodsSkipsAChartWithoutMeasuresAndCancelWritesNothing() throws Exception {
        resetDatabase();
        seedTwoCharts();
        // A chart row with no measures, which the export must skip.
        execute("insert into trafficobjects_core.charts values (13, 1, 'No measures', 'alice', 60, 0, 0, 0, 3600000)");
        TO_MainWindow window = startAndLogin("alice");
        // The speed chart is the only chart whose lines the file must contain.
        TO_Chart speed = loadedCharts(window).get(2);
        File dataDirectory = new File(TO_Static.getRuntimePath(), "data");
        // Files from earlier runs are removed so that the count of one holds.
        for (File file : dataDirectory.exists() ? dataDirectory.listFiles() : new File[0])
            file.delete();

        final TO_ExportUI cancelled = openExport(window);
        onEdt(() -> button(cancelled, "Cancel").doClick());
        settle();
        // Passes when the folder is missing or empty.
        assertFalse(dataDirectory.exists() && dataDirectory.list().length > 0);

        final TO_ExportUI export = openExport(window);
        onEdt(() -> {
            ((JList) field(export, "chartList")).setSelectedIndices(new int[] { 0, 2 });
            button(export, "OK").doClick();
        });
        settle();

        File[] files = dataDirectory.listFiles();
        assertEquals(1, files.length);
        // The name carries eight digits, an underscore and four digits.
        assertTrue(files[0].getName().matches("trafficobjects_export_\\d{8}_\\d{4}\\.csv"));
        TimeSeries timeSeries = speed.getSeriesMeasures().iterator().next().getTimeSeries(0);
        List<String> expected = new Vector<String>();
        expected.add("Chart: Speed,North avg[speed]");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < timeSeries.getItemCount(); i++)
            expected.add(dateFormat.format(timeSeries.getTimePeriod(i).getStart()) + "," + timeSeries.getValue(i));
        // Guards against passing on a series with almost no periods.
        assertTrue(expected.size() > 8);
        assertEquals(expected, Files.readAllLines(files[0].toPath()));
    }
}
