/*
 * Modal dialog that edits a view's name and column count and reports which action the user
 * confirmed. The caller passes CREATE_VIEW or EDIT_VIEW with starting values and shows the dialog.
 * It then reads getExecutedAction and, on a result other than CANCEL, getViewName and
 * getNumberOfColumns. OK reports the action given to the constructor, while Cancel and the window
 * frame leave CANCEL.
 */
package to_client;

/**
 * Asks for the name and the number of chart columns of a view, to create or edit it.
 */
public class TO_ViewManagementWindow extends javax.swing.JDialog {

    public static enum Action { CREATE_VIEW, EDIT_VIEW, CANCEL };

    private Action action;
    /**
     * Stays CANCEL unless OK is pressed. Closing with the window frame disposes the dialog without
     * calling doClose, so it stays CANCEL then too.
     */
    private Action executedAction = Action.CANCEL;

    /** Creates new form TO_ViewManagementWindow */
    public TO_ViewManagementWindow(java.awt.Frame parent, Action _action, String _viewName, int _numberOfColumns) {
        super(parent, true);
        initComponents();
        action = _action;
        // Any action other than CREATE_VIEW, CANCEL included, gets the edit title.
        setTitle(_action == Action.CREATE_VIEW ? "Create view" : "Edit view");
        viewNameTextField.setText(_viewName);
        // Boxed to an Integer, which getNumberOfColumns relies on when it casts the value back.
        numberOfColumnsSpinner.setValue(_numberOfColumns);
        // Enter in the name field presses OK.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    public Action getExecutedAction() {
        return executedAction;
    }

    /**
     * @return the view name, null when it is empty
     */
    public String getViewName() {
        // The text is trimmed, so a name of only spaces also yields null, and callers must handle
        // null.
        String viewName = viewNameTextField.getText().trim();
        return viewName.length() == 0 ? null : viewName;
    }

    public int getNumberOfColumns() {
        // The spinner holds Integer values, since both the model and the constructor set ints.
        return ((Integer) numberOfColumnsSpinner.getValue()).intValue();
    }

    private void doClose(Action _executedAction) {
        // Set before hiding, so it is in place when the modal setVisible(true) returns to the
        // caller.
        executedAction = _executedAction;
        setVisible(false);
        dispose();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        viewNameLabel = new javax.swing.JLabel();
        viewNameTextField = new javax.swing.JTextField();
        numberOfColumnsLabel = new javax.swing.JLabel();
        numberOfColumnsSpinner = new javax.swing.JSpinner();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        viewNameLabel.setText("View name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        getContentPane().add(viewNameLabel, gridBagConstraints);

        viewNameTextField.setColumns(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        getContentPane().add(viewNameTextField, gridBagConstraints);

        numberOfColumnsLabel.setText("Number of columns");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
        getContentPane().add(numberOfColumnsLabel, gridBagConstraints);

        // Starts at 1, and the arrows step by 1 between 1 and 10.
        numberOfColumnsSpinner.setModel(new javax.swing.SpinnerNumberModel(1, 1, 10, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
        getContentPane().add(numberOfColumnsSpinner, gridBagConstraints);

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
        // Reports the action the dialog was opened with, not a fixed one.
        doClose(action);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(Action.CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel numberOfColumnsLabel;
    private javax.swing.JSpinner numberOfColumnsSpinner;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel viewNameLabel;
    private javax.swing.JTextField viewNameTextField;
    // End of variables declaration//GEN-END:variables
}
