package to_common;

public class TO_Column {
    /** the name is the SQL aggregate function */
    public enum MeasureFunction { SUM, AVG, MIN, MAX, COUNT }

    public enum ColumnDataType { TIMESTAMPTZ, DOUBLE, INTEGER, BIGINT, TEXT }
}
