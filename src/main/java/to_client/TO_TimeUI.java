/*
 * A dialog for changing the main timeline time, the overlay timeline date and a timespan, and for
 * choosing which charts those changes apply to. The constructor builds the form, adds two calendar
 * panes seeded with the given time, fills an hourly combo box, and lists the charts of the given
 * view. Each section has a "Modify" checkbox whose handlers enable or disable that section's
 * editors, and each getter returns null or false while its Modify box is unchecked. Callers show
 * the dialog, then read getReturnStatus and the getters; doClose records the status when OK,
 * Cancel or the window close ends the dialog.
 */
package to_client;

import com.michaelbaranov.microba.calendar.CalendarPane;

import java.awt.event.ItemEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;

import to_common.TO_Static;

public class TO_TimeUI extends javax.swing.JDialog {
	
	/**
	 * Outcome reported to the caller; only the OK button produces RET_OK.
	 */
	public static enum ReturnStatus { RET_CANCEL, RET_OK };
	/**
	 * The names of these constants serve as the action commands of the three "Apply to" radio
	 * buttons, and getAffectedCharts compares against those names.
	 */
	private static enum ChartScope { GLOBAL, VIEW, CHARTS };
	 
	/**
	 * Starts as RET_CANCEL, so a dialog closed without OK reports cancel.
	 */
	private ReturnStatus returnStatus = ReturnStatus.RET_CANCEL;
    /**
     * Formats only the hour and writes literal ":00" minutes, so 14:37 becomes "14:00"; the hour
     * list and the constructor's lookup both use this formatter, which keeps their strings
     * comparable.
     */
    private static final SimpleDateFormat hhmmFormat = new SimpleDateFormat("HH:00");
	/**
	 * Calendar for the main timeline date; getMainTime takes the day from it and the hour from
	 * mainTimeComboBox.
	 */
	private CalendarPane cpCurrent = null;
	/**
	 * Calendar for the overlay timeline date, read as-is by getOverlayTime.
	 */
	private CalendarPane cpHistory = null;
	/**
	 * View whose charts fill chartList and back the VIEW scope; may be null, in which case the
	 * list is empty and VIEW yields no charts.
	 */
	private TO_View activeView = null;
	
    /**
     * initComponents must run first because every widget field used below is created there.
     */
    public TO_TimeUI(java.awt.Frame parent, boolean modal, TO_View _view,
                        Date _mainTime) {
        super(parent, modal);
        initComponents();
        // Tying each radio button to a ChartScope name lets getAffectedCharts find the chosen
        // scope through the button group's selection.
        globalRadioButton.setActionCommand(ChartScope.GLOBAL.name());
        viewRadioButton.setActionCommand(ChartScope.VIEW.name());
        chartsRadioButton.setActionCommand(ChartScope.CHARTS.name());
        activeView = _view;
        // Time
        cpCurrent = new CalendarPane(_mainTime, 32);
        cpCurrent.setShowNoneButton(false);
        currentCalendarPanel.add(cpCurrent);
        // Both calendars start disabled and are enabled only by the Modify handlers, matching the
        // initial unchecked Modify boxes.
        cpCurrent.setEnabled(false);
        cpCurrent.setVisible(true);
        
        cpHistory = new CalendarPane(_mainTime, 32);
        cpHistory.setShowNoneButton(false);
        historyCalendarPanel.add(cpHistory);
        cpHistory.setEnabled(false);
        cpHistory.setVisible(true);
        
        // The list holds 24 strings, "00:00" through "23:00".
        Vector hhmmList = createDayHoursList();
        mainTimeComboBox.setModel(new DefaultComboBoxModel(hhmmList));
        // The time is formatted with the same formatter, so it matches an entry; for example 09:45
        // formats to "09:00", found at index 9.
        int i = hhmmList.indexOf(hhmmFormat.format(_mainTime));
        mainTimeComboBox.setSelectedIndex(i);
        
        // The view's charts are copied into a new Vector for the list model; with no view the list
        // is empty.
        Vector<TO_Chart> charts = new Vector(_view != null ? _view.getCharts() : new Vector());
        chartList.setListData(charts);
        // Time Span
        DefaultComboBoxModel unitModel = new DefaultComboBoxModel(
                                    TO_Static.TimeUnitEnum.values());
        timeSpanUnitComboBox.setModel(unitModel);
        pack();
    }
    
    /**
     * Only the hour matters: a fixed calendar has its HOUR_OF_DAY set from 0 to 23, and each pass
     * is formatted through hhmmFormat, giving one entry per hour in ascending order.
     */
    private Vector<String> createDayHoursList() {
        Vector timeList = new Vector();
        Calendar cal = new GregorianCalendar(2000, Calendar.JANUARY, 1, 0, 0, 0);
        for (int hour = 0; hour <= 23; hour++) {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            timeList.add(hhmmFormat.format(cal.getTime()));
        }
        return timeList;
    }
    
    /**
     * Combines the date chosen in cpCurrent with the hour from the combo box, parsed from its
     * first two characters ("07:00" gives 7); minutes and seconds stay as cpCurrent's date holds
     * them. Returns null when Modify is unchecked, and does not look at the Live box, which
     * callers read through isLive.
     */
    public Date getMainTime() {
        if (modifyMainCheckBox.isSelected()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(cpCurrent.getDate());
            String hhmmString = (String) mainTimeComboBox.getSelectedItem();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(
                hhmmString.substring(0, 2)));
            
            return cal.getTime();
        } else {
            return null;
        }
    }
    
    /**
     * Returns a new Date equal to cpHistory's date, with no hour adjustment; null when the overlay
     * Modify box is unchecked. The revert choice is reported separately by isRevertOverlayTime.
     */
    public Date getOverlayTime() {
        if (modifyOverlayCheckBox.isSelected()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(cpHistory.getDate());
            return cal.getTime();
        } else {
            return null;
        }
    }
    
    /**
     * Converts the spinner amount (an integer from 0 up, per the model set in initComponents) and
     * the selected unit into milliseconds through TO_Static; null when Modify is unchecked, and
     * the revert choice is left to isRevertTimespan.
     */
    public Long getTimeSpanMillis() {
        if (modifyTimespanCheckBox.isSelected()) {
            SpinnerNumberModel model = (SpinnerNumberModel) timeSpanAmountSpinner.getModel();
            return TO_Static.convertTimeUnitToMillis(
                            (TO_Static.TimeUnitEnum) timeSpanUnitComboBox.getSelectedItem(), 
                                model.getNumber().intValue());
        } else {
            return null;
        }
    }
    
    /**
     * Live only counts while Modify is checked, since the Live box keeps its checked state after
     * Modify is turned off and is merely disabled.
     */
    public boolean isLive() {
        if (modifyMainCheckBox.isSelected() && liveCheckBox.isSelected()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * As with isLive, a checked revert box counts only while the overlay Modify box is checked.
     */
    public boolean isRevertOverlayTime() {
        if (modifyOverlayCheckBox.isSelected() && 
                overlayTimeRevertCheckBox.isSelected()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * A checked revert box counts only while the timespan Modify box is checked.
     */
    public boolean isRevertTimespan() {
        if (modifyTimespanCheckBox.isSelected() &&
                timespanRevertCheckBox.isSelected()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Collects charts for the chosen scope; only one branch can match because the three action
     * commands differ. GLOBAL flattens the charts of every global view, so a chart held by two
     * global views is added twice. VIEW takes the active view's charts, or none without a view.
     * CHARTS takes the items selected in chartList, in list order.
     */
    public List<TO_Chart> getAffectedCharts() {
        List<TO_Chart> charts = new Vector();
        // A selection always exists here because viewRadioButton starts selected and a button
        // group does not let the user clear its selection.
        String actionCommand = applyButtonGroup.getSelection().getActionCommand();
        if (actionCommand.compareTo(ChartScope.GLOBAL.name()) == 0) {
            for (TO_View view : TO_View.getGlobalViews()) {
                for (TO_Chart chart : view.getCharts()) {
                    charts.add(chart);
                }
            }
        }
        if (actionCommand.compareTo(ChartScope.VIEW.name()) == 0 && activeView != null) {
            for (TO_Chart chart : activeView.getCharts()) {
                charts.add(chart);
            }
        }
        if (actionCommand.compareTo(ChartScope.CHARTS.name()) == 0) {
            for (Object chart : chartList.getSelectedValues()) {
                charts.add((TO_Chart) chart);
            }
        }
        return charts;
    }

    public ReturnStatus getReturnStatus() {
        return returnStatus;
    }
    
     /**
      * The status is set before hiding, so a caller that was blocked in setVisible(true) on a
      * modal dialog reads the final status once it resumes.
      */
     private void doClose(ReturnStatus retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        applyButtonGroup = new javax.swing.ButtonGroup();
        currentPanel = new javax.swing.JPanel();
        modifyMainCheckBox = new javax.swing.JCheckBox();
        liveCheckBox = new javax.swing.JCheckBox();
        mainHHLabel = new javax.swing.JLabel();
        mainTimeComboBox = new javax.swing.JComboBox();
        currentCalendarPanel = new javax.swing.JPanel();
        historyPanel = new javax.swing.JPanel();
        modifyOverlayCheckBox = new javax.swing.JCheckBox();
        overlayTimeRevertCheckBox = new javax.swing.JCheckBox();
        historyCalendarPanel = new javax.swing.JPanel();
        timespanPanel = new javax.swing.JPanel();
        modifyTimespanCheckBox = new javax.swing.JCheckBox();
        timespanRevertCheckBox = new javax.swing.JCheckBox();
        timeSpanAmountSpinner = new javax.swing.JSpinner();
        timeSpanUnitComboBox = new javax.swing.JComboBox();
        applyPanel = new javax.swing.JPanel();
        chartsRadioButton = new javax.swing.JRadioButton();
        viewRadioButton = new javax.swing.JRadioButton();
        globalRadioButton = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        chartList = new javax.swing.JList();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window through its frame counts as cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new java.awt.GridBagLayout());

        currentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Main timeline"));
        currentPanel.setLayout(new java.awt.GridBagLayout());

        modifyMainCheckBox.setText("Modify");
        modifyMainCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modifyMainCheckBoxActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        currentPanel.add(modifyMainCheckBox, gridBagConstraints);

        liveCheckBox.setText("Live");
        // Live starts disabled and becomes usable only while the main Modify box is checked.
        liveCheckBox.setEnabled(false);
        liveCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                liveCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        currentPanel.add(liveCheckBox, gridBagConstraints);

        mainHHLabel.setText("Time");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        currentPanel.add(mainHHLabel, gridBagConstraints);

        mainTimeComboBox.setMaximumRowCount(16);
        // The hour combo starts disabled, like cpCurrent, until Modify is checked with Live
        // unchecked.
        mainTimeComboBox.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        currentPanel.add(mainTimeComboBox, gridBagConstraints);

        currentCalendarPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 3, 3);
        currentPanel.add(currentCalendarPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
        getContentPane().add(currentPanel, gridBagConstraints);

        historyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Overlay timeline"));
        historyPanel.setLayout(new java.awt.GridBagLayout());

        modifyOverlayCheckBox.setText("Modify");
        modifyOverlayCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modifyOverlayCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        historyPanel.add(modifyOverlayCheckBox, gridBagConstraints);

        overlayTimeRevertCheckBox.setText("Revert to default");
        overlayTimeRevertCheckBox.setEnabled(false);
        overlayTimeRevertCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                overlayTimeRevertCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        historyPanel.add(overlayTimeRevertCheckBox, gridBagConstraints);

        historyCalendarPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 3, 3);
        historyPanel.add(historyCalendarPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
        getContentPane().add(historyPanel, gridBagConstraints);

        timespanPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Timespan"));
        timespanPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        modifyTimespanCheckBox.setText("Modify");
        modifyTimespanCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modifyTimespanCheckBoxActionPerformed(evt);
            }
        });
        timespanPanel.add(modifyTimespanCheckBox);

        timespanRevertCheckBox.setText("Revert to default");
        timespanRevertCheckBox.setEnabled(false);
        timespanRevertCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timespanRevertCheckBoxActionPerformed(evt);
            }
        });
        timespanPanel.add(timespanRevertCheckBox);

        // Amount starts at 0, has a minimum of 0, no maximum and a step of 1, so getTimeSpanMillis
        // always receives a non-negative integer.
        timeSpanAmountSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        timeSpanAmountSpinner.setEnabled(false);
        timespanPanel.add(timeSpanAmountSpinner);

        timeSpanUnitComboBox.setFont(new java.awt.Font("Tahoma", 1, 10));
        timeSpanUnitComboBox.setEnabled(false);
        timespanPanel.add(timeSpanUnitComboBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        getContentPane().add(timespanPanel, gridBagConstraints);

        applyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Apply to"));
        applyPanel.setLayout(new java.awt.GridBagLayout());

        applyButtonGroup.add(chartsRadioButton);
        chartsRadioButton.setText("Charts");
        chartsRadioButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chartsRadioButtonItemStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        applyPanel.add(chartsRadioButton, gridBagConstraints);

        applyButtonGroup.add(viewRadioButton);
        // Preselecting View makes VIEW the default scope and guarantees the button group has a
        // selection.
        viewRadioButton.setSelected(true);
        viewRadioButton.setText("View");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        applyPanel.add(viewRadioButton, gridBagConstraints);

        applyButtonGroup.add(globalRadioButton);
        globalRadioButton.setText("Global");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        applyPanel.add(globalRadioButton, gridBagConstraints);

        // The chart list starts disabled and is enabled only while the Charts radio button is
        // selected.
        chartList.setEnabled(false);
        jScrollPane1.setViewportView(chartList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        applyPanel.add(jScrollPane1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(8, 5, 5, 5);
        getContentPane().add(applyPanel, gridBagConstraints);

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
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
	doClose(ReturnStatus.RET_OK);
}//GEN-LAST:event_okButtonActionPerformed

private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
	doClose(ReturnStatus.RET_CANCEL);
}//GEN-LAST:event_cancelButtonActionPerformed

private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(ReturnStatus.RET_CANCEL);
}//GEN-LAST:event_closeDialog

/**
 * Modify always controls whether Live is usable, but the calendar and hour combo follow Modify
 * only while Live is unchecked, because live mode keeps them disabled. For example, with Live
 * already checked, turning Modify on enables Live while the calendar stays disabled.
 */
private void modifyMainCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modifyMainCheckBoxActionPerformed
	boolean modify = modifyMainCheckBox.isSelected();
	liveCheckBox.setEnabled(modify);
	if (!liveCheckBox.isSelected()) {
		cpCurrent.setEnabled(modify);
		mainTimeComboBox.setEnabled(modify);
	}
}//GEN-LAST:event_modifyMainCheckBoxActionPerformed

/**
 * The overlay calendar follows Modify only while revert is unchecked, since reverting keeps the
 * calendar disabled.
 */
private void modifyOverlayCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modifyOverlayCheckBoxActionPerformed
	boolean modify = modifyOverlayCheckBox.isSelected();
	overlayTimeRevertCheckBox.setEnabled(modify);
	if (!overlayTimeRevertCheckBox.isSelected()) {
		cpHistory.setEnabled(modify);
	}
}//GEN-LAST:event_modifyOverlayCheckBoxActionPerformed

/**
 * Live mode disables picking a main date and hour; unchecking Live re-enables them, which only
 * happens while Modify is checked because Live is disabled otherwise.
 */
private void liveCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_liveCheckBoxActionPerformed
	boolean isLive = liveCheckBox.isSelected();
	cpCurrent.setEnabled(!isLive);
	mainTimeComboBox.setEnabled(!isLive);
}//GEN-LAST:event_liveCheckBoxActionPerformed

/**
 * The amount spinner and unit combo follow Modify only while revert is unchecked; the revert box
 * itself always follows Modify.
 */
private void modifyTimespanCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modifyTimespanCheckBoxActionPerformed
	boolean modify = modifyTimespanCheckBox.isSelected();
	timespanRevertCheckBox.setEnabled(modify);
	if (!timespanRevertCheckBox.isSelected()) {
		timeSpanAmountSpinner.setEnabled(modify);
		timeSpanUnitComboBox.setEnabled(modify);
	}
}//GEN-LAST:event_modifyTimespanCheckBoxActionPerformed

/**
 * Reverting to default turns off manual choice of the overlay date.
 */
private void overlayTimeRevertCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_overlayTimeRevertCheckBoxActionPerformed
	boolean overlayRevert = overlayTimeRevertCheckBox.isSelected();
	cpHistory.setEnabled(!overlayRevert);
}//GEN-LAST:event_overlayTimeRevertCheckBoxActionPerformed

/**
 * Reverting to default disables both the timespan amount and unit editors.
 */
private void timespanRevertCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_timespanRevertCheckBoxActionPerformed
	boolean timespanRevert = timespanRevertCheckBox.isSelected();
	timeSpanAmountSpinner.setEnabled(!timespanRevert);
	timeSpanUnitComboBox.setEnabled(!timespanRevert);
}//GEN-LAST:event_timespanRevertCheckBoxActionPerformed

/**
 * Selecting Charts fires SELECTED and enables the list; picking another radio button fires
 * DESELECTED for Charts and disables it again.
 */
private void chartsRadioButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chartsRadioButtonItemStateChanged
	chartList.setEnabled(evt.getStateChange()==ItemEvent.SELECTED);
}//GEN-LAST:event_chartsRadioButtonItemStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup applyButtonGroup;
    private javax.swing.JPanel applyPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    /**
     * Holds the TO_Chart items set in the constructor; getAffectedCharts casts its selected values
     * back to TO_Chart.
     */
    private javax.swing.JList chartList;
    private javax.swing.JRadioButton chartsRadioButton;
    private javax.swing.JPanel currentCalendarPanel;
    private javax.swing.JPanel currentPanel;
    private javax.swing.JRadioButton globalRadioButton;
    private javax.swing.JPanel historyCalendarPanel;
    private javax.swing.JPanel historyPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JCheckBox liveCheckBox;
    private javax.swing.JLabel mainHHLabel;
    private javax.swing.JComboBox mainTimeComboBox;
    private javax.swing.JCheckBox modifyMainCheckBox;
    private javax.swing.JCheckBox modifyOverlayCheckBox;
    private javax.swing.JCheckBox modifyTimespanCheckBox;
    private javax.swing.JButton okButton;
    private javax.swing.JCheckBox overlayTimeRevertCheckBox;
    private javax.swing.JSpinner timeSpanAmountSpinner;
    private javax.swing.JComboBox timeSpanUnitComboBox;
    private javax.swing.JPanel timespanPanel;
    private javax.swing.JCheckBox timespanRevertCheckBox;
    private javax.swing.JRadioButton viewRadioButton;
    // End of variables declaration//GEN-END:variables

}
