/*
 * Dialog that shows a fixed file path and a list of the view's charts, all selected at first, and
 * reports which charts the user kept and whether the user confirmed. The constructor builds the
 * widgets and then fills the path field and the list. The caller shows the dialog, then reads
 * getReturnStatus and getAffectedCharts. Every way of closing runs through doClose, which records
 * the status before it hides and disposes the dialog.
 */
package to_client;

import java.util.List;
import java.util.Vector;

/**
 * Shows the export file and lets the user choose the charts of the view to export.
 */
public class TO_ExportUI extends javax.swing.JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /**
     * Starts as RET_CANCEL so that any close other than the OK button reports a cancel.
     */
    private int returnStatus = RET_CANCEL;

    /** Creates new form TO_ExportUI */
    public TO_ExportUI(java.awt.Frame parent, boolean modal, TO_View _view, String _fullPath) {
        super(parent, modal);
        // Must run first, because the text field and list fields stay null until initComponents
        // creates them.
        initComponents();
        fileTextField.setText(_fullPath);
        Vector<TO_Chart> charts = new Vector<TO_Chart>();
        // A null view leaves the list empty, so the dialog then offers no charts to export.
        if (_view != null)
            charts.addAll(_view.getCharts());
        chartList.setListData(charts);
        // Selects every row, so by default all charts are exported; for three charts the interval
        // is 0 to 2.
        chartList.setSelectionInterval(0, charts.size() - 1);
        // Packs again now that the list holds data, so the preferred size fits the rows.
        pack();
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Collects the rows selected at the time of the call and casts each back to TO_Chart; the cast
     * holds because the constructor fills the list only with TO_Chart objects. It can be called
     * after the dialog closes, since dispose leaves the list and its selection in place. It
     * returns an empty list when nothing is selected.
     */
    public List<TO_Chart> getAffectedCharts() {
        List<TO_Chart> charts = new Vector<TO_Chart>();
        for (Object chart : chartList.getSelectedValues())
            charts.add((TO_Chart) chart);
        return charts;
    }

    private void doClose(int retStatus) {
        // Set before hiding, because a modal setVisible(true) returns to the caller once the
        // dialog is hidden, and the caller then reads this status.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        fileLabel = new javax.swing.JLabel();
        fileTextField = new javax.swing.JTextField();
        chartsLabel = new javax.swing.JLabel();
        chartScrollPane = new javax.swing.JScrollPane();
        chartList = new javax.swing.JList();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Export");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Closing with the window frame counts as Cancel.
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new java.awt.GridBagLayout());

        fileLabel.setText("File");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        getContentPane().add(fileLabel, gridBagConstraints);

        // Read-only, since the path is only shown here, as the constructor set it.
        fileTextField.setEditable(false);
        fileTextField.setColumns(40);
        gridBagConstraints = new java.awt.GridBagConstraints();
        // REMAINDER ends the grid row, so each label sits on the left of its own field.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        getContentPane().add(fileTextField, gridBagConstraints);

        chartsLabel.setText("Charts");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
        getContentPane().add(chartsLabel, gridBagConstraints);

        chartList.setVisibleRowCount(6);
        chartScrollPane.setViewportView(chartList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The chart list is the only component with weights, so it alone takes extra space when
        // the dialog grows.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
        getContentPane().add(chartScrollPane, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        doClose(RET_OK);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JList chartList;
    private javax.swing.JScrollPane chartScrollPane;
    private javax.swing.JLabel chartsLabel;
    private javax.swing.JLabel fileLabel;
    private javax.swing.JTextField fileTextField;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
}
