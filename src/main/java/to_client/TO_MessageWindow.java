/*
 * Dialog that hosts one caller-supplied panel above a Close button; setPanel swaps the panel in
 * and resizes the dialog to fit it.
 */
package to_client;

/**
 * Shows a panel with a button that closes the window.
 */
public class TO_MessageWindow extends javax.swing.JDialog {

    /** Creates new form TO_MessageWindow */
    public TO_MessageWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void setPanel(javax.swing.JPanel _panel) {
        // Clears the previous content first, so repeated calls show only the latest panel.
        contentPanel.removeAll();
        contentPanel.add(_panel, java.awt.BorderLayout.CENTER);
        // Resizes the dialog to the new panel's preferred size.
        pack();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        contentPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();

        // The window frame disposes the dialog, the same outcome as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        contentPanel.setLayout(new java.awt.BorderLayout());
        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Hides and then disposes the dialog, releasing its window resources.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel contentPanel;
    // End of variables declaration//GEN-END:variables
}
