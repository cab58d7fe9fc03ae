package to_common;

import java.util.Date;

public class TO_TimeRange {
    /** CRISSCROSS: start at the latest and end at the earliest date, so that any range widens it */
    public enum InitOption { CRISSCROSS }

    public Date startTime;
    public Date endTime;

    public TO_TimeRange(Date _startTime, Date _endTime) {
        startTime = _startTime;
        endTime = _endTime;
    }

    public TO_TimeRange(InitOption _initOption) {
        this(new Date(Long.MAX_VALUE), new Date(Long.MIN_VALUE));
    }
}
