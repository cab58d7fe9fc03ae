/*
 * Describes a source table by its name, time column, dimension columns and measure columns. It
 * also keeps one static list of all known tables, which getTable searches by name. setGlobalTables
 * replaces that list with a copy. The getters hand out the live collections, so callers can change
 * them.
 */
package to_common;

import java.util.Collection;
import java.util.Vector;

/**
 * A source table in the tables schema, as the table catalogue describes it.
 */
public class TO_Table {
    private String tableName;
    private String timeColumnName;
    private Vector<TO_TableColumn> dimensions = new Vector<TO_TableColumn>();
    private Vector<TO_TableColumn> measures = new Vector<TO_TableColumn>();
    /**
     * Shared by every caller in the JVM, and setGlobalTables replaces it rather than merging into
     * it.
     */
    private static Collection<TO_Table> globalTables = new Vector<TO_Table>();

    public TO_Table(String _tableName, String _timeColumnName) {
        tableName = _tableName;
        timeColumnName = _timeColumnName;
    }

    public static void setGlobalTables(Collection<TO_Table> _tables) {
        // Copies the argument, so later changes to the caller's collection do not reach the global
        // list.
        globalTables = new Vector<TO_Table>(_tables);
    }

    public static Collection<TO_Table> getGlobalTables() {
        return globalTables;
    }

    /**
     * @return the global table of that name, null when there is none
     */
    public static TO_Table getTable(String _tableName) {
        for (TO_Table table : globalTables) {
            // Returns the first match, and the name must be equal exactly, case included.
            if (table.getTableName().equals(_tableName))
                return table;
        }
        return null;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTimeColumnName() {
        return timeColumnName;
    }

    public void addDimension(TO_TableColumn _dimension) {
        dimensions.add(_dimension);
    }

    public void addMeasure(TO_TableColumn _measure) {
        measures.add(_measure);
    }

    public Collection<TO_TableColumn> getDimensions() {
        return dimensions;
    }

    public Vector<TO_TableColumn> getMeasures() {
        return measures;
    }

    /**
     * Dimensions are searched first, so a name present in both lists yields the dimension; the
     * result is null when neither list has it.
     */
    public TO_TableColumn getColumn(String _columnName) {
        for (TO_TableColumn column : dimensions) {
            if (column.getName().equals(_columnName))
                return column;
        }
        for (TO_TableColumn column : measures) {
            if (column.getName().equals(_columnName))
                return column;
        }
        return null;
    }

    @Override
    public String toString() {
        return tableName;
    }
}
