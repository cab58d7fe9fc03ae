/*
 * Builds TO_Table objects from the trafficobjects_core.tables catalogue over the one connection
 * opened by the constructor and stored in the inherited conn field. getTables reads each catalogue
 * row, then fillColumns attaches its column definitions, and for dimension columns
 * fillDimensionLOV collects the distinct values found in the data table under
 * trafficobjects_tables.
 */
package to_common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Vector;

/**
 * Reads the table catalogue that TO_Server keeps, and the values of each dimension.
 */
public class TO_TableDAO_Postgresql extends TO_Conn implements TO_TableDAO {

    public TO_TableDAO_Postgresql(String _serverName, int _port, String _databaseName,
                                  String _user, String _password) throws Exception {
        conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, _port, _databaseName, _user, _password);
        conn.setAutoCommit(false);
    }

    public Collection<TO_Table> getTables() throws Exception {
        Collection<TO_Table> tables = new Vector<TO_Table>();
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("select table_name, time_column_name from trafficobjects_core.tables order by table_name");
        while (rs.next()) {
            TO_Table table = new TO_Table(rs.getString("table_name"), rs.getString("time_column_name"));
            // Columns are filled before the table is added, so every returned table already
            // carries its dimensions, measures and value lists.
            fillColumns(table);
            tables.add(table);
        }
        st.close();
        return tables;
    }

    private void fillColumns(TO_Table _table) throws Exception {
        PreparedStatement st = conn.prepareStatement("select column_name, column_role, data_type from trafficobjects_core.table_columns" +
                                                     " where table_name = ? order by column_name");
        st.setString(1, _table.getTableName());
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            TO_TableColumn column = new TO_TableColumn(rs.getString("column_name"),
                                                       TO_Column.ColumnDataType.valueOf(rs.getString("data_type")));
            // Any role other than exactly DIMENSION makes the column a measure; a dimension's
            // value list is loaded before the column is added.
            if (rs.getString("column_role").equals("DIMENSION")) {
                fillDimensionLOV(_table, column);
                _table.addDimension(column);
            } else
                _table.addMeasure(column);
        }
        st.close();
    }

    // a SQL NULL is listed as the string "null"
    private void fillDimensionLOV(TO_Table _table, TO_TableColumn _dimension) throws Exception {
        Statement st = conn.createStatement();
        // Identifiers cannot be bound as statement parameters, so the names are built into the SQL
        // text; order by 1 sorts the distinct values by the single selected column.
        ResultSet rs = st.executeQuery("select distinct " + _dimension.getName() + " from trafficobjects_tables." +
                                       _table.getTableName() + " order by 1");
        while (rs.next()) {
            Object value = rs.getObject(1);
            _dimension.addValue(value == null ? "null" : value);
        }
        st.close();
    }
}
