/*
 * Holds one measure column of a series description, charted as a list of JFreeChart time series
 * slots indexed by time index. Slot 0 is legended with the measure function and column, and later
 * slots with a displacement. createTimeSeries fills or replaces a slot, and
 * removeUnusedTimeIndexes trims slots beyond a count. updateTimeSeries refreshes one slot by
 * loading only the ranges that are missing from memory or that the task table update log reports
 * as changed. Each slot remembers the range already loaded and the latest log time seen, so
 * repeated updates fetch only new data. Color, group, visibility and measure function are settable
 * display attributes read by the table model.
 */
package to_client;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

import to_common.TO_Column;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Static;
import to_common.TO_TableColumn;
import to_common.TO_TableUpdateInfo;
import to_common.TO_TableUpdateLogDAO;
import to_common.TO_TableUpdateLogDAOFactory;
import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

public class TO_SeriesMeasure {

    /**
     * Generated with TO_Static.createKey() by the first constructor, or taken as given by the
     * second.
     */
    private long seriesMeasureId;
    private TO_SeriesDesc seriesDesc;
    private TO_TableColumn measure;

    /**
     * Per-slot state that updateTimeSeries reads and advances: the series itself, the snapped
     * range already held in it, the newest update-log time processed, and the granularity used
     * both for snapping and for the JFreeChart period class.
     */
    private class TimeSeriesInfo {
        TimeSeries      timeSeries = null;
        TO_TimeRange    dataTimeRange = null;
        // latest update process timestamp of table (task or dw table) processed
        Date            lastUpdateTime = null;
        TO_TimeGranularity timeGranularity = null;

        TimeSeriesInfo(TimeSeries _ts,TO_TimeGranularity _timeGranularity) {
            timeSeries = _ts;
            // A slot starts with a zero-length range at the epoch and an epoch update time, so its
            // first update treats the display range as not loaded and passes the epoch to the
            // update-log query.
            dataTimeRange = new TO_TimeRange(new Date(0), new Date(0));
            lastUpdateTime = new Date(0);
            timeGranularity = _timeGranularity;
        }
    }
    
    /**
     * Position in the list is the time index used by every slot method; slots are replaced or
     * appended by createTimeSeries and cut from the end by removeUnusedTimeIndexes.
     */
    private List<TimeSeriesInfo> timeSeriesInfoList = new Vector<TimeSeriesInfo>();

    private Color color = null;
    private int group;
    private Boolean isVisible;

    private TO_Column.MeasureFunction measureFunction;

    /**
     * Builds a new measure with a freshly generated key; no time series slots exist until
     * createTimeSeries is called.
     */
    public TO_SeriesMeasure(TO_SeriesDesc _seriesDesc,TO_TableColumn _measure,
        TO_Column.MeasureFunction _measureFunction,Color _color,int _group,boolean _isVisible) {
        seriesMeasureId = TO_Static.createKey();
        seriesDesc = _seriesDesc;
        measure = _measure;
        measureFunction = _measureFunction;
        color = _color;
        group = _group;
        isVisible = _isVisible;
    }

    /**
     * Builds a measure that keeps an existing id; the slot list also starts empty.
     */
    public TO_SeriesMeasure(long _seriesMeasureId,TO_SeriesDesc _seriesDesc,TO_TableColumn _measure,
        TO_Column.MeasureFunction _measureFunction,Color _color,int _group,boolean _isVisible) {
        seriesMeasureId = _seriesMeasureId;
        seriesDesc = _seriesDesc;
        measure = _measure;
        measureFunction = _measureFunction;
        color = _color;
        group = _group;
        isVisible = _isVisible;
    }

    public long getSeriesMeasureId() {
        return seriesMeasureId;
    }

    public TO_SeriesDesc getSeriesDesc() {
        return seriesDesc;
    }

    /**
     * True only for 0 up to size minus one, the indexes getTimeSeries accepts without throwing.
     */
    public boolean timeSeriesExists(int _timeIndex) {
        if (   _timeIndex >= 0
            && _timeIndex <  timeSeriesInfoList.size())
            return true;
        return false;
    }

    public int getTimeSeriesCount() {
        return timeSeriesInfoList.size();
    }

    public TimeSeries getTimeSeries(int _timeIndex) {
        return timeSeriesInfoList.get(_timeIndex).timeSeries;
    }

    /***
     * Clone the time series
     */
    public List<TimeSeries> getTimeSeriesListCopy() {
        // Each slot's series is cloned with TimeSeries.clone; a series that fails to clone is
        // skipped after its stack trace is printed, so the list can be shorter than the slot
        // count.
        List<TimeSeries> timeSeriesCollection = new Vector<TimeSeries>();
        for (TimeSeriesInfo tsInfo:timeSeriesInfoList) {
            try {
                TimeSeries tsCopy = (TimeSeries)tsInfo.timeSeries.clone();
                timeSeriesCollection.add(tsCopy);
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }
        }
        return timeSeriesCollection;
    }

    public TO_TableColumn getMeasure() {
        return measure;
    }

    public void setMeasure(TO_TableColumn _measure) {
        measure = _measure;
    }

    public TO_Column.MeasureFunction getMeasureFunction() {
        return measureFunction;
    }

    public void setMeasureFunction(TO_Column.MeasureFunction _measureFunction) {
        measureFunction = _measureFunction;
    }

    public void setVisible(boolean _isVisible) {
        // Stored as a Boolean object because isVisible and the table model hand out the object
        // itself.
        isVisible = new Boolean(_isVisible);
    }

    public Boolean isVisible() {
        return isVisible;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int _group) {
        group = _group;
    }

    public void setColor(Color _color){
        color = _color;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Returns the same color as getColor.
     */
    public Color getHistoryOverlayColor() {
        return color;
    }

    /**
     * Picks the RegularTimePeriod subclass that createTimeSeries gives the new JFreeChart series,
     * so the series holds one item per minute, hour or day.
     */
    private static Class getJFreeChartTimePeriod(TO_TimeGranularity _timeGranularity) {
        Class datasetTimePeriod = null;
        // granularities other than minute, hour or day fall back to minute
        switch (_timeGranularity.getGeneralUnit()) {
            case MINUTE:
                datasetTimePeriod = Minute.class;
                break;
            case HOUR:
                datasetTimePeriod = Hour.class;
                break;
            case DAY:
                datasetTimePeriod = Day.class;
                break;
            default:
                datasetTimePeriod = Minute.class;
        }
        return datasetTimePeriod;
    }

    /**
     * Snaps the display range outward to the slot's granularity, takes the parts not yet loaded,
     * unions them with ranges the update log reports since the slot's last update time, trims the
     * union to the snapped range, prunes items outside it and loads each range through a DAO.
     * Returns one range spanning all loaded ranges. When the DAO throws, the exception propagates
     * after close, and the slot's loaded range and update time stay as before.
     */
    protected TO_TimeRange updateTimeSeries(int _timeIndex,TO_TimeRange _displayTimeRange) throws Exception {
        // get time ranges not yet in memory
        TO_TimeRange memTimeRange = new TO_TimeRange(null,null);
        memTimeRange.startTime = TO_Time.getFloorTime(_displayTimeRange.startTime,
            timeSeriesInfoList.get(_timeIndex).timeGranularity);
        memTimeRange.endTime = TO_Time.getCeilTime(_displayTimeRange.endTime,
            timeSeriesInfoList.get(_timeIndex).timeGranularity);

        TimeSeriesInfo tsInfo = timeSeriesInfoList.get(_timeIndex);
        List<TO_TimeRange> notInMemoryTimeRangeList =
            TO_Time.getTimeRangeDifference(memTimeRange, tsInfo.dataTimeRange);
        // get the date ranges not yet processed in dw tables
        TO_TableUpdateLogDAO tableUpdateLogDAO =
                TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();
        List<TO_TableUpdateInfo> dsUpdateTimeInfoList =
            tableUpdateLogDAO.getUpdateRangeList(seriesDesc.getTable().getTableName(),
                                             tsInfo.lastUpdateTime);
        Date latestUpdateTime = new Date(0); // the latest update time for the table update log
        // The first entry's time is used as the latest update time; with an empty list it stays at
        // the epoch, which the later after() check never lets overwrite a stored time.
        if (dsUpdateTimeInfoList.size() > 0)
            latestUpdateTime = dsUpdateTimeInfoList.get(0).updateTime;
        // get list of time ranges changed in dw tables
        List<TO_TimeRange> dsTimeRangeList = new Vector<TO_TimeRange>();
        for (TO_TableUpdateInfo tableUpdateInfo:dsUpdateTimeInfoList)
            dsTimeRangeList.add(tableUpdateInfo.timeRange);

        // get the union of the dw table update range list
        // and the not in memory range list
        List<TO_TimeRange> newDataTimeRangeList =
            TO_Time.getTimeRangeUnion(notInMemoryTimeRangeList, dsTimeRangeList);
        // trim new data not in the displayed time range
        List<TO_TimeRange> limitedTimeRangeList =
            TO_Time.trimTimeRangeList(newDataTimeRangeList,memTimeRange);

        // Same granularity as tsInfo.timeGranularity, passed to the DAO so loaded items match the
        // series' period class.
        TO_TimeGranularity timeGranularity = timeSeriesInfoList.get(_timeIndex).timeGranularity;
        // add new data to time series
        tsInfo.timeSeries.setNotify(false);
        // A new DAO is opened on each call and closed in the finally block even when a range fails
        // to load.
        TO_SeriesDescDAO timeSeriesDAO = TO_SeriesDescDAOFactory.
            getTimeSeriesDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL,
                             TO_Static.getDatabaseIP(),
                             -1,
                             "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
        // prune the time series of data out of the displayed range
        pruneTimeSeries(tsInfo.timeSeries,memTimeRange);
        // Starts in its CRISSCROSS state and is widened by each loaded range; with nothing to load
        // it is returned in that initial state.
        TO_TimeRange updateRangeLog = new TO_TimeRange(TO_TimeRange.InitOption.CRISSCROSS);
        try {
            for (TO_TimeRange timeRange:limitedTimeRangeList) {
                // widen the updated range log
                if (timeRange.startTime.before(updateRangeLog.startTime))
                    updateRangeLog.startTime = timeRange.startTime;
                if (timeRange.endTime.after(updateRangeLog.endTime))
                    updateRangeLog.endTime = timeRange.endTime;
                // Adds the range's data into the series while change notification is off.
                timeSeriesDAO.updateTimeSeries(tsInfo.timeSeries,
                                               timeGranularity,
                                               seriesDesc,
                                               measure,
                                               measureFunction,
                                               timeRange);
            }
        } finally {
            timeSeriesDAO.close();
        }
        // update last update time of series
        if (latestUpdateTime.after(tsInfo.lastUpdateTime))
            tsInfo.lastUpdateTime = latestUpdateTime;
        // Records the snapped display range as loaded, since items outside it were pruned and the
        // missing parts inside it were just loaded.
        tsInfo.dataTimeRange.startTime = memTimeRange.startTime;
        tsInfo.dataTimeRange.endTime = memTimeRange.endTime;
        // Notification resumes and a single change event is fired, so listeners redraw once for
        // the whole batch.
        tsInfo.timeSeries.setNotify(true);
        tsInfo.timeSeries.fireSeriesChanged();

        return updateRangeLog;
    }

    /**
     * Keeps slots 0 to _timeIndexCount minus one: with 3 slots and a count of 1, indexes 2 then 1
     * are removed. A count at or above the size removes nothing, and a count of 0 or less clears
     * the list.
     */
    protected void removeUnusedTimeIndexes(int _timeIndexCount) {
        // remove from the end so that removals do not shift the remaining indexes
        for (int removeIndex = timeSeriesInfoList.size() - 1;removeIndex >= 0 && removeIndex >= _timeIndexCount;removeIndex--)
            timeSeriesInfoList.remove(removeIndex);
    }

    /**
     * Accepts an index from 0 to the current size: an existing slot is replaced by a new empty
     * one, and an index equal to the size appends. Any other index returns false and leaves the
     * list unchanged. Slot 0 gets the series name, lowercased measure function and column name as
     * legend, while other slots get the series name with the displacement quantity and unit.
     */
    protected boolean createTimeSeries(int _timeIndex,
                                       TO_TimeGranularity _timeGranularity,
                                       TO_Static.TimeUnitEnum _displacementsUnits,
                                       long _displacementsQty) {
        if (   _timeIndex >= 0
            && _timeIndex <= timeSeriesInfoList.size()) {
            String legend = null;
            if (_timeIndex == 0) {
                legend = new String(seriesDesc.getSeriesName() + " " +
                                    getMeasureFunction().name().toLowerCase() + "[" +
                                    getMeasure().getName() + "]");
            } else {
                legend = new String(seriesDesc.getSeriesName() + " (-" + _displacementsQty + " " +
                                    _displacementsUnits + ")");
            }
            Class jFreeChartTimePeriod = getJFreeChartTimePeriod(_timeGranularity);
            TimeSeries newTS = new TimeSeries(legend,jFreeChartTimePeriod);
            TimeSeriesInfo newTimeSeriesInfo = new TimeSeriesInfo(newTS,_timeGranularity);
            if (_timeIndex < timeSeriesInfoList.size())
                timeSeriesInfoList.set(_timeIndex, newTimeSeriesInfo);
            else
                timeSeriesInfoList.add(newTimeSeriesInfo);
            return true;
        } else
            return false;
    }


    /**
     * Creates empty time series, with percentage legends, mirroring the
     * time periods of the main time series histories
     */
    protected List<TimeSeries> createPercentageTimeSeriesCopy(TO_Time _timeLines) {
        // Builds one empty series per slot, in slot order and with the slot's period class. The
        // legend for slot 0 is the series and measure name with a percent sign, and for later
        // slots the offset from _timeLines for that index expressed as a quantity of a time unit.
        List<TimeSeries> newTimeSeriesList = new Vector<TimeSeries>();
        String legend = null;
        for (int index = 0;index < timeSeriesInfoList.size();index++) {
            TimeSeries ts = timeSeriesInfoList.get(index).timeSeries;
            long timeOffsetMillis = _timeLines.getTimeOffsetMillis(index);
            if (index == 0) {
                legend = new String(getSeriesDesc().getSeriesName() + "," + getMeasure().getName() + " %");
            } else {
                TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(timeOffsetMillis);
                long unitQty = TO_Static.getTimeUnitQty(timeOffsetMillis,timeUnit);
                legend = new String(getSeriesDesc().getSeriesName() + " (" + "-" + unitQty + " " + timeUnit.name() + ")");
            }
            Class timePeriod = ts.getTimePeriodClass();
            newTimeSeriesList.add(new TimeSeries(legend,timePeriod));
        }
        return newTimeSeriesList;
    }
    /**
     * JFreeChart keeps items sorted by period, so the walk counts the items ending before the
     * range start and those starting before its end. Each count minus one is a 0-based index: with
     * 10 items, 2 ending before the start and 8 starting before the end, indexValidFrom is 1 and
     * indexValidTo is 7. Items 0..1 are deleted, leaving 8, and the right cut starts at 7 - 1 = 6,
     * deleting the old items 8 and 9.
     */
    private void pruneTimeSeries(TimeSeries _timeSeries,TO_TimeRange _validRange) {
        // get indexes to prune (index 0 based)
        int indexValidFrom = -1;
        int indexValidTo = -1;
        ListIterator tsDataItemListIter = _timeSeries.getItems().listIterator();
        while (tsDataItemListIter.hasNext()) {
            TimeSeriesDataItem tsDataItem = (TimeSeriesDataItem)tsDataItemListIter.next();
            if (tsDataItem.getPeriod().getEnd().before(_validRange.startTime))
                indexValidFrom++;
            if (tsDataItem.getPeriod().getStart().before(_validRange.endTime))
                indexValidTo++;
        }
        int invalidLeftToIndex = indexValidFrom;
        int invalidRightFromIndex = indexValidTo - indexValidFrom; // counted after the left side is removed
        // remove invalid sides
        if (invalidLeftToIndex >= 0)
            _timeSeries.delete(0,invalidLeftToIndex);
        // Skipped when no item starts at or after the range end, since then the right cut index
        // equals the remaining item count; an empty series gives a cut index of 0 and a last index
        // of -1.
        if (invalidRightFromIndex <= _timeSeries.getItemCount()-1)
            _timeSeries.delete(invalidRightFromIndex,_timeSeries.getItemCount()-1);
    }

}
