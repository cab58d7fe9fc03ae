package to_client;

import javax.swing.DefaultListSelectionModel;

/**
 * Multiple selection in which selecting an index toggles it instead of replacing the selection.
 */
public class TO_GenericListSelectionModel extends DefaultListSelectionModel {

    public TO_GenericListSelectionModel() {
        setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public void setSelectionInterval(int _index0, int _index1) {
        if (isSelectedIndex(_index0))
            removeSelectionInterval(_index0, _index1);
        else
            addSelectionInterval(_index0, _index1);
    }
}
