/*
 * Builds a Swing panel that shows a "Threshold source" label beside a combo box offering one fixed
 * choice, laid out in a single row by a GridBagLayout.
 */
package to_client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TO_ThresholdUI extends JPanel {

    private JComboBox jComboBox1;
    private JLabel thresholdSourceLabel;

    public TO_ThresholdUI() {
        initComponents();
    }

    private void initComponents() {

        thresholdSourceLabel = new JLabel();
        jComboBox1 = new JComboBox();

        setLayout(new GridBagLayout());

        thresholdSourceLabel.setText("Threshold source");
        // Default constraints put each added component in the next cell to the right, so the order
        // of the add calls sets the order on screen.
        add(thresholdSourceLabel, new GridBagConstraints());

        // The model starts with its only entry selected, so the combo box never shows an empty
        // selection.
        jComboBox1.setModel(new DefaultComboBoxModel( new String[] { "Series-Measure" }));
        add(jComboBox1, new GridBagConstraints());

    }
}
