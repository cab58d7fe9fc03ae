package to_common;

import java.util.Date;

/**
 * An entry of the table update log: when a table was updated and which time range changed.
 */
public class TO_TableUpdateInfo {
    public Date updateTime;
    public TO_TimeRange timeRange;

    public TO_TableUpdateInfo(Date _updateTime, TO_TimeRange _timeRange) {
        updateTime = _updateTime;
        timeRange = _timeRange;
    }
}
