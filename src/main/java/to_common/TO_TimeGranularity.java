/*
 * Wraps a time step in seconds, maps it to minute, hour or day and renders labels such as "15
 * minutes"; equality and hashing use only the seconds.
 */
package to_common;

public class TO_TimeGranularity {
    /**
     * The five steps offered: one, five and fifteen minutes, one hour and one day.
     */
    public static final TO_TimeGranularity[] granularityList = {
        new TO_TimeGranularity(60), new TO_TimeGranularity(300), new TO_TimeGranularity(900),
        new TO_TimeGranularity(3600), new TO_TimeGranularity(86400) };

    private int seconds;

    public TO_TimeGranularity(int _seconds) {
        seconds = _seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * @return MINUTE below an hour, HOUR below a day, else DAY
     */
    public TO_Static.TimeUnitEnum getGeneralUnit() {
        if (seconds < 3600)
            return TO_Static.TimeUnitEnum.MINUTE;
        if (seconds < 86400)
            return TO_Static.TimeUnitEnum.HOUR;
        return TO_Static.TimeUnitEnum.DAY;
    }

    /**
     * @return the granularity in its general unit, 5 for five minutes
     */
    public int getAmountInUnits() {
        // The long multiplier keeps the millisecond value from overflowing int for large second
        // counts.
        return TO_Static.getTimeUnitQty(seconds * 1000L, getGeneralUnit());
    }

    @Override
    public String toString() {
        int amount = getAmountInUnits();
        // The s is dropped only for an amount of 1: 300 gives "5 minutes", 86400 gives "1 day".
        return amount + " " + getGeneralUnit().name().toLowerCase() + (amount == 1 ? "" : "s");
    }

    @Override
    public boolean equals(Object _obj) {
        return _obj instanceof TO_TimeGranularity && ((TO_TimeGranularity) _obj).seconds == seconds;
    }

    @Override
    public int hashCode() {
        return seconds;
    }
}
