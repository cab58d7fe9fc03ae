/*
 * Panel that shows the client name and version in bold, framed by empty borders.
 */
package to_common;

public class TO_AboutUI extends javax.swing.JPanel {

    public TO_AboutUI() {
        initComponents();
    }

    private void initComponents() {
        nameLabel = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 30, 20, 30));
        setLayout(new java.awt.BorderLayout());

        // Style value 1 equals Font.BOLD, at 14 points.
        nameLabel.setFont(new java.awt.Font("Dialog", 1, 14));
        nameLabel.setText(TO_Static.getTrafficObjectsClientNameAndVersion());
        add(nameLabel, java.awt.BorderLayout.CENTER);
    }

    private javax.swing.JLabel nameLabel;
}
