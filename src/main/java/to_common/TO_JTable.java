package to_common;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TO_JTable extends JTable {
    /**
     * Gives subclasses that override getCellEditor the editor JTable would choose.
     */
    public TableCellEditor getCellEditorFromSuper(int _row, int _column) {
        return super.getCellEditor(_row, _column);
    }
}
