/*
 * Keeps the client's process-wide settings in static fields: runtime folder, platform, database
 * address, port, name, schema names and the database account. Setters fill them and the DAO
 * factories read them, so the setters must run before any connection is made. The class also hands
 * out increasing keys, converts between time units and milliseconds, sizes JTable columns to their
 * content and supplies a renderer for Color cells. It cannot be instantiated.
 */
package to_common;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Settings of the running client and helpers shared by its parts.
 */
public class TO_Static {
    public enum TimeUnitEnum { MINUTE, HOUR, DAY }

    private static String runtimePath = null;
    private static TO_DataSourceDAOFactory.DAOType platform = null;
    private static String databaseIP = null;
    /**
     * While this is -1, a connection asked for with port -1 gets a URL that carries port -1.
     */
    private static int databasePort = -1;
    private static String databaseName = null;
    private static String coreSchemaName = null;
    private static String tablesSchemaName = null;
    // the database account is a setting: environment variables TO_DATABASE_USER and TO_DATABASE_PASSWORD, the role "to" by default
    private static final String databaseUser = System.getenv().getOrDefault("TO_DATABASE_USER", "to");
    private static final String databasePassword = System.getenv().getOrDefault("TO_DATABASE_PASSWORD", "to");

    // keys are unique across runs: they start at the start time in microseconds
    private static final AtomicLong lastKey = new AtomicLong(System.currentTimeMillis() * 1000);

    private TO_Static() {
    }

    public static String getTrafficObjectsClientNameAndVersion() {
        return "TrafficObjects Client 1.0";
    }

    /**
     * Sets the runtime path to the folder the given class was loaded from.
     */
    public static void setRuntimePath(Class _class) {
        try {
            // The location is either the classes folder or the jar file, and for a jar its parent
            // folder is used.
            File location = new File(_class.getProtectionDomain().getCodeSource().getLocation().toURI());
            runtimePath = location.isDirectory() ? location.getPath() : location.getParent();
        } catch (Exception ex) {
            // Any failure here, such as a class without a code source, falls back to the working
            // directory.
            runtimePath = new File("").getAbsolutePath();
        }
    }

    public static String getRuntimePath() {
        return runtimePath;
    }

    public static void setPlatform(TO_DataSourceDAOFactory.DAOType _platform) {
        platform = _platform;
    }

    public static void setDatabaseIP(String _databaseIP) {
        databaseIP = _databaseIP;
    }

    public static String getDatabaseIP() {
        return databaseIP;
    }

    public static void setDatabasePort(int _databasePort) {
        databasePort = _databasePort;
    }

    public static int getDatabasePort() {
        return databasePort;
    }

    public static void setDatabaseName(String _databaseName) {
        databaseName = _databaseName;
    }

    public static String getDatabaseName() {
        return databaseName;
    }

    public static String getDatabaseUser() {
        return databaseUser;
    }

    public static String getDatabasePassword() {
        return databasePassword;
    }

    public static void setCoreSchemaName(String _coreSchemaName) {
        coreSchemaName = _coreSchemaName;
    }

    public static void setTablesSchemaName(String _tablesSchemaName) {
        tablesSchemaName = _tablesSchemaName;
    }

    /**
     * @return a new unique id for views, charts, series and series measures
     */
    public static long createKey() {
        // The atomic increment gives concurrent callers distinct keys, each one above the previous
        // key.
        return lastKey.incrementAndGet();
    }

    private static long getUnitMillis(TimeUnitEnum _timeUnit) {
        switch (_timeUnit) {
            case MINUTE:
                return 60 * 1000L;
            case HOUR:
                return 60 * 60 * 1000L;
            // DAY falls to this default, while a null unit throws NullPointerException in the
            // switch.
            default:
                return 24 * 60 * 60 * 1000L;
        }
    }

    public static long convertTimeUnitToMillis(TimeUnitEnum _timeUnit, int _amount) {
        // For example, HOUR with amount 8 gives 3,600,000 * 8 = 28,800,000.
        return getUnitMillis(_timeUnit) * _amount;
    }

    /**
     * @return the largest unit that divides the millis
     */
    public static TimeUnitEnum getTimeUnit(long _millis) {
        // The units are tested from largest to smallest, so 172,800,000 gives DAY and 5,400,000
        // (90 minutes) gives MINUTE. Zero gives DAY, and a value that is not a whole number of
        // minutes still gives MINUTE.
        if (_millis % getUnitMillis(TimeUnitEnum.DAY) == 0)
            return TimeUnitEnum.DAY;
        if (_millis % getUnitMillis(TimeUnitEnum.HOUR) == 0)
            return TimeUnitEnum.HOUR;
        return TimeUnitEnum.MINUTE;
    }

    public static int getTimeUnitQty(long _millis, TimeUnitEnum _timeUnit) {
        // Division truncates, so 5,400,000 with HOUR gives 1.
        return (int) (_millis / getUnitMillis(_timeUnit));
    }

    /**
     * Fits the width of each column to its header and cells.
     */
    public static void packColumns(JTable _table) {
        for (int column = 0; column < _table.getColumnCount(); column++) {
            TableColumn tableColumn = _table.getColumnModel().getColumn(column);
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
            // Uses the table header's default renderer for a column that has no header renderer of
            // its own.
            if (headerRenderer == null)
                headerRenderer = _table.getTableHeader().getDefaultRenderer();
            // Row -1 asks for the header cell.
            int width = headerRenderer.getTableCellRendererComponent(_table, tableColumn.getHeaderValue(),
                                                                     false, false, -1, column).getPreferredSize().width;
            for (int row = 0; row < _table.getRowCount(); row++) {
                // prepareRenderer formats each cell as the table would paint it, so the width
                // follows the text that is actually shown.
                Component cell = _table.prepareRenderer(_table.getCellRenderer(row, column), row, column);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            // Adds the intercell spacing on both sides plus 4 pixels; for example, 80 pixels of
            // content with a spacing of 1 gives 86.
            tableColumn.setPreferredWidth(width + 2 * _table.getIntercellSpacing().width + 4);
        }
    }

    /**
     * Table cell renderer that paints the cell's Color.
     */
    public static class ColorRenderer extends JLabel implements TableCellRenderer {
        /**
         * When set, a 2-pixel top and bottom, 5-pixel side border in the selection or table
         * background insets the swatch, so selection stays visible.
         */
        private boolean isBordered;

        public ColorRenderer(boolean _isBordered) {
            isBordered = _isBordered;
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable _table, Object _color, boolean _isSelected,
                                                       boolean _hasFocus, int _row, int _column) {
            // The value must be a Color or null; any other type throws ClassCastException.
            setBackground((Color) _color);
            if (isBordered)
                setBorder(javax.swing.BorderFactory.createMatteBorder(2, 5, 2, 5,
                          _isSelected ? _table.getSelectionBackground() : _table.getBackground()));
            // One label serves every cell, which is why each call resets the background.
            return this;
        }
    }
}
