package to_common;

import java.util.Collection;
import java.util.Vector;

/**
 * A column of a source table with its list of values (LOV).
 */
public class TO_TableColumn extends TO_Column {
    private String name;
    private ColumnDataType columnDataType;
    private Vector<Object> dimensionLOV = new Vector<Object>();

    public TO_TableColumn(String _name, ColumnDataType _columnDataType) {
        name = _name;
        columnDataType = _columnDataType;
    }

    /**
     * Copies name and data type; the copy starts with an empty LOV.
     */
    public TO_TableColumn(TO_TableColumn _column) {
        this(_column.getName(), _column.getColumnDataType());
    }

    public String getName() {
        return name;
    }

    public ColumnDataType getColumnDataType() {
        return columnDataType;
    }

    /**
     * @return a copy of the list of values
     */
    public Collection<Object> getDimensionLOV() {
        return new Vector<Object>(dimensionLOV);
    }

    public void setDimensionLOV(Collection<Object> _dimensionLOV) {
        dimensionLOV = new Vector<Object>(_dimensionLOV);
    }

    public void clearLOV() {
        dimensionLOV.clear();
    }

    public void addValue(Object _value) {
        dimensionLOV.add(_value);
    }

    public String getDimensionLOVinCSV() {
        StringBuffer csv = new StringBuffer();
        for (Object value : dimensionLOV) {
            if (csv.length() > 0)
                csv.append(",");
            csv.append(value);
        }
        return csv.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
