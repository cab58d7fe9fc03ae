/*
 * Login dialog that takes a database server and a user name, checks the user against the user list
 * loaded from that server, and on success marks that user as logged in. OK runs the checks in
 * order: both fields filled, then server stored and users loaded, then name found. Each failure
 * puts a message in the red label, re-packs and keeps the dialog open for another try. Only a full
 * success closes with RET_OK; Cancel and the window frame close with RET_CANCEL, which
 * getReturnStatus reports once the modal dialog returns.
 */
package to_client;

import java.util.Vector;

import to_common.TO_Static;

/**
 * Asks for the database server and the user name; logs the user in.
 */
public class TO_LoginWindow extends javax.swing.JDialog {

    public static enum ReturnValue { RET_OK, RET_CANCEL };

    /**
     * Stays RET_CANCEL unless the login succeeds.
     */
    private ReturnValue returnStatus = ReturnValue.RET_CANCEL;

    /** Creates new form TO_LoginWindow */
    public TO_LoginWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Enter in either text field presses OK.
        getRootPane().setDefaultButton(okButton);
    }

    public ReturnValue getReturnStatus() {
        return returnStatus;
    }

    private void doClose(ReturnValue retStatus) {
        // Set before the dialog is hidden, so the status is in place when a modal setVisible(true)
        // returns to the caller.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        serverLabel = new javax.swing.JLabel();
        serverTextField = new javax.swing.JTextField();
        userLabel = new javax.swing.JLabel();
        userTextField = new javax.swing.JTextField();
        messageLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Login");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new java.awt.GridBagLayout());

        serverLabel.setText("Database server");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        getContentPane().add(serverLabel, gridBagConstraints);

        serverTextField.setColumns(20);
        // Prefilled server value, which the user may overwrite.
        serverTextField.setText("localhost");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        getContentPane().add(serverTextField, gridBagConstraints);

        userLabel.setText("User");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 5);
        getContentPane().add(userLabel, gridBagConstraints);

        userTextField.setColumns(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
        getContentPane().add(userTextField, gridBagConstraints);

        messageLabel.setForeground(new java.awt.Color(200, 0, 0));
        // A single space instead of an empty text gives the label its height from the start, so
        // the layout already has room for a message.
        messageLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        getContentPane().add(messageLabel, gridBagConstraints);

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
        // Trimming makes input of only spaces count as empty, so it fails the check below.
        String server = serverTextField.getText().trim();
        String userName = userTextField.getText().trim();
        if (server.length() == 0 || userName.length() == 0) {
            messageLabel.setText("Enter the database server and the user name.");
            // Re-packs so the dialog widens to fit the message.
            pack();
            return;
        }

        // The server is stored globally before the user list is loaded, and it stays stored even
        // when loading fails or the user is unknown.
        TO_Static.setDatabaseIP(server);
        Vector<TO_User> users = null;
        try {
            users = TO_User.getUsersDB();
        } catch (Exception ex) {
            messageLabel.setText("Cannot connect to " + server + ": " + ex.getMessage());
            pack();
            return;
        }

        // Null here means the name matched no loaded user.
        TO_User user = TO_User.getUserByName(users, userName);
        if (user == null) {
            messageLabel.setText("Unknown user " + userName + ".");
            pack();
            return;
        }

        // Records the user before closing, so it is in place when the caller sees RET_OK.
        TO_User.setUserLoggedIn(user);
        doClose(ReturnValue.RET_OK);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(ReturnValue.RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(ReturnValue.RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel serverLabel;
    private javax.swing.JTextField serverTextField;
    private javax.swing.JLabel userLabel;
    private javax.swing.JTextField userTextField;
    // End of variables declaration//GEN-END:variables
}
