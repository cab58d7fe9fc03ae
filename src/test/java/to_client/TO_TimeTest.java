/*
 * Checks the time helpers of TO_Time that the charts use: rounding a time down and up to a
 * granularity given in seconds, and the difference, union and trimming of TO_TimeRange lists. The
 * private helpers build local-time Dates on one fixed day, so expected values can be written as
 * hours and minutes. hours() turns a range list into "start-end" hour strings, so one assertEquals
 * compares a whole result list.
 */
package to_client;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

/** The time rules the charts rest on: period boundaries and time range arithmetic. */
public class TO_TimeTest {

    private static Date at(int _day, int _hour, int _minute, int _second) {
        // GregorianCalendar months are zero-based, and the time is built in the default time zone,
        // as TO_Time's results are compared against it.
        return new GregorianCalendar(2026, 2, _day, _hour, _minute, _second).getTime();
    }

    private static Date justBefore(int _day, int _hour, int _minute) {
        // Ends one millisecond before the given minute, the value getCeilTime must return as a
        // period's last millisecond.
        return new Date(at(_day, _hour, _minute, 0).getTime() - 1);
    }

    private static TO_TimeRange range(int _startHour, int _endHour) {
        return new TO_TimeRange(at(4, _startHour, 0, 0), at(4, _endHour, 0, 0));
    }

    private static List<String> hours(List<TO_TimeRange> _ranges) {
        List<String> hours = new Vector<String>();
        // Date.getHours reads local time, matching how the calendar above built the dates.
        for (TO_TimeRange range : _ranges)
            hours.add(range.startTime.getHours() + "-" + range.endTime.getHours());
        return hours;
    }

    @Test
    public void floorAndCeilAreTheFirstAndLastMillisecondOfThePeriod() {
        Date time = at(4, 10, 57, 30);
        int[] seconds = { 60, 300, 900, 3600, 86400 };
        Date[] floors = { at(4, 10, 57, 0), at(4, 10, 55, 0), at(4, 10, 45, 0), at(4, 10, 0, 0), at(4, 0, 0, 0) };
        // Worked case: 10:57:30 with 900 seconds floors to 10:45:00 and ceils to 10:59:59.999, and
        // with 86400 the period is the whole day.
        Date[] ceils = { justBefore(4, 10, 58), justBefore(4, 11, 0), justBefore(4, 11, 0), justBefore(4, 11, 0), justBefore(5, 0, 0) };
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(floors[i], TO_Time.getFloorTime(time, new TO_TimeGranularity(seconds[i])));
            assertEquals(ceils[i], TO_Time.getCeilTime(time, new TO_TimeGranularity(seconds[i])));
        }
        // A time already on a boundary starts its own period: 10:55 with 300 seconds ceils to
        // 10:59:59.999, not 10:54:59.999.
        assertEquals(justBefore(4, 11, 0), TO_Time.getCeilTime(at(4, 10, 55, 0), new TO_TimeGranularity(300)));
    }

    @Test
    public void differenceKeepsThePartsOutside() {
        // Subtracting a range inside splits it in two, a disjoint one leaves it whole, one over
        // the start cuts the front, and one covering it leaves nothing.
        assertEquals(List.of("10-12", "15-20"), hours(TO_Time.getTimeRangeDifference(range(10, 20), range(12, 15))));
        assertEquals(List.of("10-20"), hours(TO_Time.getTimeRangeDifference(range(10, 20), range(21, 23))));
        assertEquals(List.of("15-20"), hours(TO_Time.getTimeRangeDifference(range(10, 20), range(8, 15))));
        assertEquals(List.of(), hours(TO_Time.getTimeRangeDifference(range(10, 20), range(9, 21))));
    }

    @Test
    public void unionMergesOverlappingRangesInOrder() {
        // Unsorted input from both lists comes out sorted: 1-3 and 2-4 overlap into 1-4, 8-9 and
        // 9-12 touch and join into 8-12, and 5-6 stays alone.
        assertEquals(List.of("1-4", "5-6", "8-12"),
                     hours(TO_Time.getTimeRangeUnion(List.of(range(8, 9), range(1, 3), range(5, 6)), List.of(range(2, 4), range(9, 12)))));
    }

    @Test
    public void trimCutsEachRangeAndDropsTheEmptyOnes() {
        // 5-9 is cut to 5-8, and 11-12 lies wholly outside 2-8 and is dropped.
        assertEquals(List.of("2-3", "5-8"), hours(TO_Time.trimTimeRangeList(List.of(range(1, 3), range(5, 9), range(11, 12)), range(2, 8))));
    }
}
