/*
 * Wraps a JFreeChart time-series chart and its Swing panel around a set of series measures, with a
 * main time window and an optional history overlay window shifted back by an offset. Each TO_Time
 * holds time index 0 for the main line and index 1 for the overlay; chartDefaultTime keeps the
 * configured values and chartActiveTime the ones currently shown, and the revert methods copy
 * default into active. loadChartData fills or rebuilds each measure's series for every time index,
 * and updateChartAppearanceEDT then sets the title, tick units and axis ranges, and copies those
 * series into datasets, optionally as group percentages. The two share one lock, so an appearance
 * update is skipped while a load is running.
 */
package to_client;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

import to_common.TO_Static;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;

/******************************************************************************
 *  Class:        TO_Chart
 *  Description:  Time series chart with an optional history overlay
 *****************************************************************************/
public class TO_Chart {

    /**
     * Held for the whole of loadChartData and only tried, never waited for, by
     * updateChartAppearanceEDT.
     */
    private Lock lock = new ReentrantLock();
    private long chartID;
    private String chartName;
    private TO_User chartOwner;
    private JFreeChart jFreeChart          = null;
    private ChartPanel chartPanel          = null;
    private TO_Time chartDefaultTime       = null;
    private TO_Time chartActiveTime        = null;
    private boolean showAsPercentage       = false;
    private TO_TimeGranularity timeGranularity = null;
    private Collection <TO_SeriesMeasure> seriesMeasures;
    private Collection <TO_SeriesDesc> seriesDescs;
    /**
     * Starts true so the first load creates every series from scratch; later set by a change of
     * series descriptions or granularity.
     */
    private boolean forceCompleteUpdate = true;
    /**
     * Static, so all charts share this tint, which setBackgroundUpdating puts on the plot.
     */
    private static Paint colorUpdating  = new Color(250,215,215);


    public TO_Chart(long _id, String _chartName, TO_User _chartOwner, 
            Collection <TO_SeriesDesc> _seriesDescs, Collection <TO_SeriesMeasure> _seriesMeasures, 
            TO_TimeGranularity _timeGranularity, boolean _showAsPercentage, long _historyOverlayMillis, long _timespan) {

        constructor(_id, _chartName, _chartOwner, _seriesDescs, _seriesMeasures, _timeGranularity,
                _showAsPercentage, _historyOverlayMillis, _timespan);
    }


    // Generated key, 60 second granularity, no overlay, 4 hour timespan
    public TO_Chart(String _chartName, TO_User _chartOwner, 
            Collection <TO_SeriesDesc> _seriesDescs, Collection <TO_SeriesMeasure> _seriesMeasures) {

        long id = TO_Static.createKey();
        constructor(id, _chartName, _chartOwner, _seriesDescs, _seriesMeasures,
            new TO_TimeGranularity(60), false, 0, 14400000L);
    }

    private void constructor(long _id, String _chartName, TO_User _chartOwner, 
            Collection <TO_SeriesDesc> _seriesDescs, Collection <TO_SeriesMeasure> _seriesMeasures, 
            TO_TimeGranularity _timeGranularity, boolean _showAsPercentage, 
            long _historyOverlayMillis, long _timespan) {


        chartID = _id;
        // A null name becomes an empty string, so getChartName and the title built from it never
        // see null.
        chartName = new String(_chartName == null ? "" : _chartName);
        chartOwner = _chartOwner;
        seriesDescs = _seriesDescs;
        seriesMeasures = _seriesMeasures;
        timeGranularity = _timeGranularity;
        showAsPercentage = _showAsPercentage;

        Date now = new Date();
        chartDefaultTime = new TO_Time(now, true);
        chartActiveTime = new TO_Time(now, true);
        // Offset slot 1 is the history overlay; an offset of 0 means no overlay, which is what
        // updateChartAppearanceEDTPrivate tests for.
        chartDefaultTime.setOrAppendTimeOffsetMills(1, _historyOverlayMillis);
        chartActiveTime.setOrAppendTimeOffsetMills(1, _historyOverlayMillis);
        chartDefaultTime.setTimeSpanMillis(_timespan);
        chartActiveTime.setTimeSpanMillis(_timespan);

        // Title from the chart name, no axis labels and no dataset yet; legend and tooltips on,
        // URLs off.
        jFreeChart = ChartFactory.createTimeSeriesChart(getChartName(), null, null, null, true, true, false);
        jFreeChart.getTitle().setFont(new Font(Font.SANS_SERIF, Font.BOLD, 15));
        jFreeChart.getLegend(0).setBackgroundPaint(new Color(225,225,225));
        jFreeChart.getLegend(0).setBorder(BlockBorder.NONE);
        jFreeChart.getLegend(0).setItemFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));

        // The flags turn off the properties, save, print and zoom menu entries and keep tooltips
        // on.
        chartPanel = new ChartPanel(jFreeChart, false, false, false, false, true);
        chartPanel.setPopupMenu(null); // JFreeChart 1.0.13 on adds a Copy menu that would hide the chart's own
        chartPanel.setMouseZoomable(false);
        chartPanel.setDomainZoomable(false);
        chartPanel.setFillZoomRectangle(false);
        chartPanel.setRangeZoomable(false);
        chartPanel.setHorizontalAxisTrace(false);
        chartPanel.setVerticalAxisTrace(false);
        chartPanel.setBackground(Color.white);

        XYPlot plot = jFreeChart.getXYPlot();
        plot.setInsets(new RectangleInsets(1.0, 3.0, 3.0, 3.0));
        // Must follow the chart's creation, since it reaches the plot through jFreeChart.
        this.setBackgroundUpdated();
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(0,0,0,0));
        plot.setDomainCrosshairVisible(false);
        plot.setRangeCrosshairVisible(false);
        // Puts the value axis on the right side of the plot.
        plot.setRangeAxisLocation(0, AxisLocation.TOP_OR_RIGHT);
    }


    public void setBackgroundUpdating() {
        jFreeChart.getXYPlot().setBackgroundPaint(colorUpdating);
    }

    public void setBackgroundUpdated() {
        jFreeChart.getXYPlot().setBackgroundPaint(Color.lightGray);
    }

    public Collection <TO_SeriesDesc> getSeriesDescs() {
        return seriesDescs;
    }

    public void setSeriesDescs(Collection <TO_SeriesDesc> _seriesDescs) {
        seriesDescs = _seriesDescs;
        // The next loadChartData recreates every series instead of updating the existing ones.
        forceCompleteUpdate = true;
    }

    public TO_User getChartOwner() {
        return chartOwner;
    }

    public void setTimeGranularity(TO_TimeGranularity _timeGranularity) {
        // Only a change in the number of seconds forces a rebuild; a new object with the same
        // seconds does not. A null argument throws here.
        if (_timeGranularity.getSeconds() != timeGranularity.getSeconds())
            this.forceCompleteUpdate = true;
        timeGranularity = _timeGranularity;
    }
    public TO_TimeGranularity getTimeGranularity() {
        return timeGranularity;
    }

    public void setShowAsPercentage(boolean _showAsPercentage) {
        showAsPercentage = _showAsPercentage;
    }

    public boolean getShowAsPercentage() {
        return showAsPercentage;
    }

    public Date getActiveMainTime() {
        // The end of the active main window, which is also the time printed in the title.
        return chartActiveTime.getEndTime();
    }

    public long getActiveHistoryOverlayMillis() {
        return chartActiveTime.getTimeOffsetMillis(1);
    }

    public long getDefaultHistoryOverlayMillis() {
        return chartDefaultTime.getTimeOffsetMillis(1);
    }

    public long getActiveTimespanMillis() {
        return chartActiveTime.getTimeSpanMillis();
    }

    public long getDefaultTimespanMillis() {
        return chartDefaultTime.getTimeSpanMillis();
    }

    public void addChartMouseListener(ChartMouseListener _chartMouseListener) {
        chartPanel.addChartMouseListener(_chartMouseListener);
    }

    public long getChartId() {
        return chartID;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String _name) {
        chartName = new String(_name);
    }

    public Collection <TO_SeriesMeasure> getSeriesMeasures() {
         return seriesMeasures;
    }

    public void setSeriesMeasures(Collection <TO_SeriesMeasure> _seriesMeasures) {
        seriesMeasures = _seriesMeasures;
    }

    public JFreeChart getJFreeChart() {
        return jFreeChart;
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    /**
     * A zero wait makes tryLock return false at once while loadChartData holds the lock, and the
     * method then returns quietly without redrawing anything.
     */
    public void updateChartAppearanceEDT() throws Exception  {

        // Skip the update if chart data is currently being loaded
        boolean locked = lock.tryLock(0, TimeUnit.SECONDS);
        if(!locked)
            return;
        try {
            updateChartAppearanceEDTPrivate();
        } catch (Exception ex) {
            throw ex;
        } finally {
            lock.unlock();
        }
    }


    private void updateChartAppearanceEDTPrivate() throws Exception {

        XYPlot plot = jFreeChart.getXYPlot();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM, HH:mm");
        StringBuffer historyOverlayTitle = new StringBuffer();

        // The overlay suffix is built only when an overlay offset is set. A positive quantity
        // shows as "-" for looking back and a negative one as "+", each followed by the
        // lower-cased unit name.
        if (chartActiveTime.getTimeOffsetMillis(1) != 0) {
            TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(chartActiveTime.getTimeOffsetMillis(1));
            long unitQty = TO_Static.getTimeUnitQty(chartActiveTime.getTimeOffsetMillis(1), timeUnit);
            historyOverlayTitle.append(" (" + (unitQty > 0 ? "-" : "+") +
                    Math.abs(unitQty) + " " + timeUnit.name().toLowerCase() + ")");
        }
        // The title joins the name, the granularity, the overlay suffix, a " (%)" marker in
        // percentage mode and the active end time.
        jFreeChart.setTitle( getChartName() + "      (" +
                           timeGranularity.toString().toLowerCase() + ")" + historyOverlayTitle + (getShowAsPercentage() ? " (%)" : "") +
                "  " + dateFormat.format(chartActiveTime.getEndTime().getTime()) );

        // Black marks a live chart; any other view gets a magenta title.
        if (chartActiveTime.isLive())
            jFreeChart.getTitle().setPaint(Color.black);
        else
            jFreeChart.getTitle().setPaint(new Color(220,0,140));


        DateAxis timeAxis = (DateAxis) plot.getDomainAxis();
        XYItemRenderer mainRenderer = plot.getRenderer(0);
        XYItemRenderer historyOverlayRenderer = null;

        // Integer division truncates, so a 90 minute span gives minutes 90, hours 1 and days 0.
        long minutes = chartActiveTime.getTimeSpanMillis() / (60 * 1000);
        long hours = chartActiveTime.getTimeSpanMillis() / (60 * 60 * 1000);
        long days = chartActiveTime.getTimeSpanMillis() / (24 * 60 * 60 * 1000);

        // Each branch divides the span by about 26 (minutes) or 52 (hours) ticks and picks the
        // smallest listed tick size that keeps the count near that. For example, the default 4
        // hour span is 240 minutes, and 240 / 26 = 9 gives 10 minute ticks.
        switch(timeGranularity.getGeneralUnit()) {
            case MINUTE:
                if (minutes / 26 < 1) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.MINUTE, 1));
                    break;
                } else if (minutes / 26 <= 5) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.MINUTE, 5));
                    break;
                } else if (minutes / 26 <= 10) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.MINUTE, 10));
                    break;
                } else if (minutes / 26 <= 15) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.MINUTE, 15));
                    break;
                } else if (minutes / 26 <= 30) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.MINUTE, 30));
                    break;
                } else if (minutes / 26 <= 60) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, 1));
                    break;
                } else if (minutes / 26 <= 180) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, 3));
                    break;
                }
                // Timespan too wide for minute ticks: fall through to hour ticks
            case HOUR:
               // Reached directly for hour granularity, or by fall-through from minutes once
               // minutes / 26 exceeds 180 (at 4706 minutes or more). For example, 168 hours gives
               // 168 / 52 = 3, so 3 hour ticks.
               if (hours / 52 < 1) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, 1));
                    break;
                } else if (hours / 52 <= 3) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, 3));
                    break;
                } else if (hours / 52 <= 6) {
                    timeAxis.setDateFormatOverride(new SimpleDateFormat("HH"));
                    timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, 6));
                    break;
                }
            // Reached for day granularity, or by fall-through once hours / 52 exceeds 6. The day
            // step is days / 20 + 1, so 30 days gives 2 day ticks and anything under 20 days gives
            // 1.
            default:
                timeAxis.setDateFormatOverride(new SimpleDateFormat("MMM-d"));
                timeAxis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, (int)(days / 20) + 1));
        }

        // Dataset 0 is built from time index 0, the main window, and is drawn by renderer 0
        // against the visible axis.
        plot.setDataset(0, getDataset(0));
        timeAxis.setRange(chartActiveTime.getStartTime().getTime(), chartActiveTime.getEndTime().getTime() );
        timeAxis.setVisible(true);


        if (chartActiveTime.getTimeOffsetMillis(1) != 0) {

            DateAxis domainHistoryAxis = null;
            try {
                // A clone keeps the same tick settings but is hidden and spans the overlay window,
                // so overlay points line up with the main line at the same horizontal place.
                domainHistoryAxis = (DateAxis) timeAxis.clone();
                domainHistoryAxis.setVisible(false);
                domainHistoryAxis.setRange(chartActiveTime.getStartTime(1).getTime(),
                    chartActiveTime.getEndTime(1).getTime() );
            } catch(Exception e) {
                e.printStackTrace();
            }
            plot.setDomainAxis(1, domainHistoryAxis);
            plot.setDataset(1, getDataset(1));
            // Without this mapping dataset 1 would be plotted against the main axis and its
            // earlier timestamps would fall outside the range.
            plot.mapDatasetToDomainAxis(1, 1);

            // A fresh renderer on every update; its series stay out of the legend so each measure
            // appears there only once.
            historyOverlayRenderer = new StandardXYItemRenderer();
            historyOverlayRenderer.setBaseSeriesVisibleInLegend(false);
            plot.setRenderer(1, historyOverlayRenderer);

        } else {
            // Clears the overlay dataset when the offset is 0, so a removed overlay stops being
            // drawn.
            plot.setDataset(1, null);
        }


        // The counter moves on for every measure, including ones without a measure column, so
        // renderer series numbers follow the position in seriesMeasures.
        int seriesNum = 0;
        for (TO_SeriesMeasure seriesMeasure : seriesMeasures) {

            TO_TableColumn measure = seriesMeasure.getMeasure();
            if (measure != null) {

                mainRenderer.setSeriesVisible(seriesNum, seriesMeasure.isVisible());
                mainRenderer.setSeriesPaint(seriesNum, seriesMeasure.getColor());

                if (chartActiveTime.getTimeOffsetMillis(1) != 0) {
                    historyOverlayRenderer.setSeriesVisible(seriesNum, seriesMeasure.isVisible());
                    // A dashed line, 1 unit drawn and 2 units blank, tells the overlay apart from
                    // the solid main line.
                    Stroke stroke = new BasicStroke( 1.0f,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                        1f, new float[]{1f, 2f}, 0.0f);

                    historyOverlayRenderer.setSeriesPaint(seriesNum, seriesMeasure.getHistoryOverlayColor());
                    historyOverlayRenderer.setSeriesStroke(seriesNum, stroke);
                }

            }
            seriesNum++;
        }
    }

    public void setActiveMainTime(Date _time) {
        chartActiveTime.setMainTime(_time);
    }

    public void setActiveOverlayTime(Date _time) {
        // The offset is the main end time minus the given time. A time one hour before the end
        // gives an offset of 3600000, which the title shows with "-".
        chartActiveTime.setOrAppendTimeOffsetMills(1, chartActiveTime.getEndTime(0).getTime() - _time.getTime());
    }

    public void setActiveOverlayOffsetMillis(long _millis) {
        chartActiveTime.setOrAppendTimeOffsetMills(1, _millis);
    }

    public void setDefaultOverlayOffsetMillis(long _millis) {
        chartDefaultTime.setOrAppendTimeOffsetMills(1, _millis);
    }

    public void revertOverlayTime() {
        // Only the overlay offset is reset; the main time and the timespan are left as they are.
        chartActiveTime.setOrAppendTimeOffsetMills(1, chartDefaultTime.getTimeOffsetMillis(1));
    }

    public void revertTimespan() {
        chartActiveTime.setTimeSpanMillis(chartDefaultTime.getTimeSpanMillis());
    }

    public void incrementTime(int _timeIndex, long _millis) {
        chartActiveTime.incrementTime(_timeIndex, _millis);
    }

    /**
     * The floor is two periods of the general unit: 2 minutes, 2 hours or 2 days. Any other unit
     * gives 0, which lets any span through.
     */
    private long getMinTimespanMillis() {
        long minTimeSpanMillis = 0;
        switch(timeGranularity.getGeneralUnit()) {
            case MINUTE:
                minTimeSpanMillis = 120 * 1000; break;
            case HOUR:
                minTimeSpanMillis = 7200000L; break;
            case DAY:
                minTimeSpanMillis = 172800000L; break;
        }
        return minTimeSpanMillis;
    }

    public void setActiveTimespan(long _millis) {
        // For example, minute granularity and a request of 60000 ms stores 120000 ms.
        chartActiveTime.setTimeSpanMillis(Math.max(getMinTimespanMillis(), _millis));
    }

    public void setDefaultTimespan(long _millis) {
        chartDefaultTime.setTimeSpanMillis(Math.max(getMinTimespanMillis(), _millis));
    }

    public boolean isLive() {
        return chartActiveTime.isLive();
    }

    public void setLive(boolean _isLive) {
        chartActiveTime.setLive(_isLive);
    }

    public void loadChartData() throws Exception {

        // Blocks until a running appearance update lets go of the lock, so series are never
        // rebuilt while they are being copied into datasets.
        lock.lock();
        boolean completeUpdate = forceCompleteUpdate; // a rebuild asked for during this load stays asked for
        forceCompleteUpdate = false;
        try {

            for (TO_SeriesMeasure seriesMeasure : seriesMeasures) {

                // Passes the current number of time lines, so a measure can drop series for an
                // overlay that no longer exists.
                seriesMeasure.removeUnusedTimeIndexes(chartActiveTime.getTimeLineCount());

                for (int timeIndex = 0; timeIndex < chartActiveTime.getTimeLineCount(); ++timeIndex) {

                    // A series is created only when it is missing for this time index or a rebuild
                    // is due. Either way it is then updated for that line's current time range.
                    if (!seriesMeasure.timeSeriesExists(timeIndex) || completeUpdate) {
                        TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(chartActiveTime.getTimeOffsetMillis(timeIndex));
                        long unitQty = TO_Static.getTimeUnitQty(chartActiveTime.getTimeOffsetMillis(timeIndex), timeUnit);
                        seriesMeasure.createTimeSeries(timeIndex, timeGranularity, timeUnit, unitQty);
                    }
                    seriesMeasure.updateTimeSeries(timeIndex, chartActiveTime.getTimeRange(timeIndex));
                }
            }

        } catch(Exception ex) {
            // On failure the flag is set again, so the next load retries the full rebuild instead
            // of updating half-built series.
            forceCompleteUpdate |= completeUpdate;
            throw ex;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The argument is a time index, not a plot axis: 0 gives the main series and 1 the overlay
     * series. Series with no copy for that index are left out.
     */
    private TimeSeriesCollection getDataset(int _axis) {
            
        TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection();
        TimeSeriesCollection timeSeriesCollectionPct = new TimeSeriesCollection();

        for (TO_SeriesMeasure seriesMeasure : seriesMeasures) {

            TimeSeries tsCopy = seriesMeasure.getTimeSeriesListCopy().get(_axis);
            if (tsCopy != null) {
                timeSeriesCollection.addSeries(tsCopy);

                if (getShowAsPercentage()) {
                    List<TimeSeries> tsPct = seriesMeasure.createPercentageTimeSeriesCopy(chartActiveTime);
                    timeSeriesCollectionPct.addSeries(tsPct.get(_axis));
                }
            }

        }

        if (!getShowAsPercentage())
            return timeSeriesCollection;

        // Bounds come from the raw values. When every series is empty both bounds are null, and
        // the percentage collection is returned without filling it in.
        RegularTimePeriod[] timePeriodBounds = getTimePeriodBounds(timeSeriesCollection);
        if (timePeriodBounds[0] == null)
            return timeSeriesCollectionPct;

        // Each value as a percentage of the sum of its group for the same period
        for (RegularTimePeriod iTimePeriod = timePeriodBounds[0];
            iTimePeriod.getLastMillisecond() <= timePeriodBounds[1].getLastMillisecond(); iTimePeriod = getNextTimePeriod(iTimePeriod)) {

            // Ten slots, one per group, so each measure's group must be between 1 and 10 or the
            // index throws.
            double [] seriesSum = {0,0,0,0,0,0,0,0,0,0};
            for (TO_SeriesMeasure seriesMeasure : seriesMeasures) {

                Number numberValue =  seriesMeasure.getTimeSeries(_axis).getValue(iTimePeriod);
                int groupZeroBase = seriesMeasure.getGroup() - 1;

                // A period with no item gives null and adds nothing to the group sum.
                if (numberValue != null) {
                    seriesSum[groupZeroBase] += numberValue.doubleValue();
                }

            }
            int iSeries = 0;
            for (TO_SeriesMeasure seriesMeasure : seriesMeasures) {
                Number seriesValue =  seriesMeasure.getTimeSeries(_axis).getValue(iTimePeriod);
                int groupZeroBase = seriesMeasure.getGroup() - 1;

                double percentageValue = 0;
                // For example, two measures in group 1 holding 30 and 10 in a period become 75 and
                // 25. When a group sums to 0 or a value is missing, 0 is written.
                if (seriesSum[groupZeroBase] > 0 && seriesValue != null)
                    percentageValue = seriesValue.doubleValue() / seriesSum[groupZeroBase] * 100;

                // The percentage collection is indexed by the measure's position in
                // seriesMeasures, so the two have to line up one to one.
                timeSeriesCollectionPct.getSeries(iSeries).add(iTimePeriod, percentageValue);
                ++iSeries;
            }            
        }
        return timeSeriesCollectionPct;
    }

    // the next period of the granularity: 5 minutes on from a 5 minute period
    private RegularTimePeriod getNextTimePeriod(RegularTimePeriod _timePeriod) {
        for (int i = 0; i < timeGranularity.getAmountInUnits(); i++)
            _timePeriod = _timePeriod.next();
        return _timePeriod;
    }

    private RegularTimePeriod[] getTimePeriodBounds(TimeSeriesCollection _timeSeriesCollection) {

        // The array is scratch space for each series' first and last period, and is overwritten
        // with the overall bounds at the end.
        RegularTimePeriod[] timePeriod = new RegularTimePeriod[2];
        RegularTimePeriod timePeriodMin = null;
        RegularTimePeriod timePeriodMax = null;

        for(int iSeries = 0; iSeries < _timeSeriesCollection.getSeriesCount(); ++iSeries) {
            TimeSeries ts = _timeSeriesCollection.getSeries(iSeries);
            if (ts.getItemCount() > 0) {
                timePeriod[0] = ts.getTimePeriod(0);
                timePeriod[1] = ts.getTimePeriod(ts.getItemCount() - 1);

                // The first non-empty series sets both bounds, and later series can only widen
                // them.
                if (timePeriodMin == null) {
                    timePeriodMin = timePeriod[0];
                    timePeriodMax = timePeriod[1];
                }

                if(timePeriod[0].getFirstMillisecond() < timePeriodMin.getFirstMillisecond()) {
                    timePeriodMin = timePeriod[0];
                }
                if(timePeriod[1].getLastMillisecond() > timePeriodMax.getLastMillisecond()) {
                    timePeriodMax = timePeriod[1];
                }
            }
        }
        timePeriod[0] = timePeriodMin;
        timePeriod[1] = timePeriodMax;
        return timePeriod;
    }

    @Override
    public String toString() {
        // Gives the chart's name wherever the chart is turned into text.
        return chartName;
    }
}
