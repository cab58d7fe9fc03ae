package to_client;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

/******************************************************************************
 *  Class:        TO_Time
 *  Description:  The time lines of a chart: a main time, offsets of the
 *                other time lines behind it (index 0 is the main line) and
 *                the timespan they show
 *****************************************************************************/
public class TO_Time {

    private Date mainTime;
    private boolean isLive;
    private long timeSpanMillis = 0;
    private List<Long> timeOffsetsMillis = new Vector<Long>();

    public TO_Time(Date _mainTime, boolean _isLive) {
        // Copies the date, so later changes to the caller's Date do not move this chart.
        mainTime = new Date(_mainTime.getTime());
        isLive = _isLive;
        timeOffsetsMillis.add(0L);
    }

    public void setMainTime(Date _mainTime) {
        mainTime = new Date(_mainTime.getTime());
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean _isLive) {
        isLive = _isLive;
    }

    public void setOrAppendTimeOffsetMills(int _index, long _millis) {
        // An index past the end appends at the end rather than at that index; with one line, index
        // 5 becomes index 1.
        if (_index < timeOffsetsMillis.size())
            timeOffsetsMillis.set(_index, _millis);
        else
            timeOffsetsMillis.add(_millis);
    }

    public long getTimeOffsetMillis(int _index) {
        return timeOffsetsMillis.get(_index);
    }

    public int getTimeLineCount() {
        return timeOffsetsMillis.size();
    }

    public void setTimeSpanMillis(long _millis) {
        timeSpanMillis = _millis;
    }

    public long getTimeSpanMillis() {
        return timeSpanMillis;
    }

    public Date getEndTime() {
        return getEndTime(0);
    }

    public Date getEndTime(int _index) {
        // For example, main time 12:00 with an offset of one day gives an end of 12:00 the day
        // before.
        return new Date(mainTime.getTime() - getTimeOffsetMillis(_index));
    }

    public Date getStartTime() {
        return getStartTime(0);
    }

    public Date getStartTime(int _index) {
        // All lines share the span, so a one-hour span and an end of 12:00 give a start of 11:00.
        return new Date(getEndTime(_index).getTime() - timeSpanMillis);
    }

    public TO_TimeRange getTimeRange(int _index) {
        return new TO_TimeRange(getStartTime(_index), getEndTime(_index));
    }

    /**
     * Index 0 moves the main time and leaves live mode; another index moves that time line.
     */
    public void incrementTime(int _index, long _millis) {
        if (_index == 0) {
            mainTime = new Date(mainTime.getTime() + _millis);
            isLive = false;
        } else
            setOrAppendTimeOffsetMills(_index, getTimeOffsetMillis(_index) - _millis);
    }

    /**
     * @return the start of the granularity period holding the time, as the series SQL cuts periods
     */
    public static Date getFloorTime(Date _time, TO_TimeGranularity _timeGranularity) {
        // Works in the JVM's default time zone, via Calendar.getInstance.
        Calendar cal = Calendar.getInstance();
        cal.setTime(_time);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        switch (_timeGranularity.getGeneralUnit()) {
            case MINUTE:
                int amount = _timeGranularity.getAmountInUnits();
                // Integer division rounds down to a multiple of the amount: 10:37 with a 15-minute
                // amount gives 37 / 15 * 15 = 30, so 10:30:00.000.
                cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) / amount * amount);
                break;
            case HOUR:
                // Only the minutes are cleared here, so the result is the start of the current
                // hour and the hour amount plays no part.
                cal.set(Calendar.MINUTE, 0);
                break;
            case DAY:
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                break;
        }
        return cal.getTime();
    }

    /**
     * @return the last millisecond of the granularity period holding the time
     */
    public static Date getCeilTime(Date _time, TO_TimeGranularity _timeGranularity) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getFloorTime(_time, _timeGranularity));
        switch (_timeGranularity.getGeneralUnit()) {
            case MINUTE:
                cal.add(Calendar.MINUTE, _timeGranularity.getAmountInUnits());
                break;
            case HOUR:
                cal.add(Calendar.HOUR_OF_DAY, _timeGranularity.getAmountInUnits());
                break;
            case DAY:
                cal.add(Calendar.DATE, _timeGranularity.getAmountInUnits());
                break;
        }
        // Steps back one millisecond from the start of the next period: 10:37 at 15 minutes gives
        // 10:30 + 15 min - 1 ms = 10:44:59.999.
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    /**
     * @return the parts of _a outside _b
     */
    public static List<TO_TimeRange> getTimeRangeDifference(TO_TimeRange _a, TO_TimeRange _b) {
        List<TO_TimeRange> difference = new Vector<TO_TimeRange>();
        // Touching at a single instant counts as overlap, since only a strict before or after
        // returns all of _a.
        if (_b.endTime.before(_a.startTime) || _b.startTime.after(_a.endTime)) {
            difference.add(new TO_TimeRange(_a.startTime, _a.endTime));
            return difference;
        }
        // The pieces take b's endpoints as their own bounds. For a 10:00–12:00 and b 11:00–13:00
        // the result is 10:00–11:00. If b lies inside a there are two pieces, and if b covers a
        // the list is empty.
        if (_a.startTime.before(_b.startTime))
            difference.add(new TO_TimeRange(_a.startTime, _b.startTime));
        if (_a.endTime.after(_b.endTime))
            difference.add(new TO_TimeRange(_b.endTime, _a.endTime));
        return difference;
    }

    /**
     * @return the ranges of both lists, overlapping ones merged, in time order
     */
    public static List<TO_TimeRange> getTimeRangeUnion(List<TO_TimeRange> _a, List<TO_TimeRange> _b) {
        List<TO_TimeRange> ranges = new Vector<TO_TimeRange>(_a);
        ranges.addAll(_b);
        Collections.sort(ranges, new Comparator<TO_TimeRange>() {
            public int compare(TO_TimeRange _r1, TO_TimeRange _r2) {
                return _r1.startTime.compareTo(_r2.startTime);
            }
        });
        List<TO_TimeRange> union = new Vector<TO_TimeRange>();
        TO_TimeRange last = null;
        for (TO_TimeRange range : ranges) {
            // A range starting at or before the current end is merged, so [1,3], [2,5] and [6,7]
            // give [1,5] and [6,7].
            if (last != null && !range.startTime.after(last.endTime)) {
                if (range.endTime.after(last.endTime))
                    last.endTime = range.endTime;
            } else {
                // A new object, so extending its end never alters the input ranges.
                last = new TO_TimeRange(range.startTime, range.endTime);
                union.add(last);
            }
        }
        return union;
    }

    /**
     * @return each range cut to _range, the empty ones dropped
     */
    public static List<TO_TimeRange> trimTimeRangeList(List<TO_TimeRange> _ranges, TO_TimeRange _range) {
        List<TO_TimeRange> trimmed = new Vector<TO_TimeRange>();
        for (TO_TimeRange range : _ranges) {
            Date start = range.startTime.before(_range.startTime) ? _range.startTime : range.startTime;
            Date end = range.endTime.after(_range.endTime) ? _range.endTime : range.endTime;
            // A range that only touches the window keeps a zero-length piece. A range fully
            // outside has its start after its end and is dropped.
            if (!start.after(end))
                trimmed.add(new TO_TimeRange(start, end));
        }
        return trimmed;
    }
}
