/*
 * A modal dialog for defining a chart: its title, time granularity, history overlay, timespan and
 * percentage flag, the series drawn from source tables with their dimension value filters, and the
 * measures plotted for each series. Each constructor runs the same sequence: initComponents builds
 * the widgets, preCommon fills the unit and granularity combos, then setupExistingChart or
 * setupNewChart creates the series and measure models, and setupCommon wires the tables, the
 * dimension value list and the color chooser to those models. The measure table on the "Chart
 * Panel View" tab is rebuilt whenever that tab is shown, so it always reflects the series edited
 * on the other tab. The dialog never closes itself on OK or Cancel: the caller registers
 * listeners, reads the getters and calls close.
 */
package to_client;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import to_common.TO_Column;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;

/**
 * Only the first four fields hold editing state; all other fields are widgets created in
 * initComponents and configured later by the setup methods.
 */
public class TO_ChartFilterWindow extends javax.swing.JDialog {
    /**
     * Measure list handed back to the caller; updateSeriesMeasure replaces it with a filtered
     * copy, while seriesMeasureModel keeps the collection it was built with.
     */
    private Collection<TO_SeriesMeasure> seriesMeasures;
    /**
     * Backs seriesMeasureTable and is created from seriesMeasures, so both start out referring to
     * the same collection.
     */
    private TO_SeriesMeasureModel seriesMeasureModel;
    /**
     * Backs seriesJTable; each row is a series description and some of its cells are dimension
     * columns whose value lists act as filters.
     */
    private TO_SeriesTableModel seriesTableModel;
    /**
     * Set only by the editing constructor, so it stays null for a dialog opened to create a new
     * chart.
     */
    private TO_Chart chart;
    /**
     * Created in setupChartPanelViewPanel, so it is null until the "Chart Panel View" tab has been
     * shown at least once.
     */
    private to_common.TO_JTable seriesMeasureTable;
    private javax.swing.JButton addMeasureButton;
    private javax.swing.JButton addSeriesButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel cellSelectionPanel;
    private javax.swing.JLabel chartNameLabel;
    private javax.swing.JTextField chartNameTextField;
    private javax.swing.JPanel chartPanel;
    private javax.swing.JPanel chartTitlePanel;
    private javax.swing.JColorChooser colorChooser;
    private javax.swing.JPanel commonChartDescPanel;
    private javax.swing.JPanel createMeasureButtonPanel;
    private javax.swing.JButton deleteMeasureButton;
    private javax.swing.JButton deleteSeriesButton;
    private javax.swing.JList dimensionLOVJList;
    private javax.swing.JScrollPane dimensionValuesScrollPane;
    private javax.swing.JPanel empty2Panel;
    private javax.swing.JPanel emptyPanel;
    private javax.swing.JScrollPane graphTableScrollPane;
    private javax.swing.JSpinner historyOverlayQtySpinner;
    private javax.swing.JComboBox historyOverlayUnitComboBox;
    private javax.swing.JLabel historyOverlayjLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel measureCellSelectionPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel okCancelPanel;
    private javax.swing.JCheckBox percentageCheckBox;
    private javax.swing.JComboBox seriesComboBox;
    private javax.swing.JTable seriesJTable;
    private javax.swing.JLabel seriesLabel;
    private javax.swing.JScrollPane seriesMeasureTableScrollPane;
    private javax.swing.JComboBox tableComboBox;
    private javax.swing.JComboBox timeGranularityComboBox;
    private javax.swing.JLabel timeGranularityLabel;
    private javax.swing.JSpinner timeSpanAmountSpinner;
    private javax.swing.JLabel timeSpanLabel;
    private javax.swing.JComboBox timeSpanUnitComboBox;

    /** Creates new form TO_ChartFilterWindow
     */
    public TO_ChartFilterWindow(java.awt.Frame parent, boolean modal, TO_Chart _chart) {
        // The chart field must be assigned before setupExistingChart runs, because that method
        // reads the timespan through this.chart rather than through its parameter.
        super(parent, modal);
        initComponents();
        this.chart = _chart;
        // preCommon fills the combo models first, so the setSelectedItem calls in
        // setupExistingChart have matching entries to select.
        preCommon();
        setupExistingChart(_chart);
        // setupCommon binds seriesJTable to seriesTableModel, so it has to run after one of the
        // setup methods has created that model.
        setupCommon();
    }
    
    public TO_ChartFilterWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        preCommon();
        // Starts with empty series and measure models; getChart will return null for this dialog.
        setupNewChart();
        setupCommon();
    }
    
    /**
     * A non-editable JComboBox only selects items that are in its model, so the models are
     * installed here before any code tries to select a value.
     */
    private void preCommon(){
        DefaultComboBoxModel timeGranularityModel = new DefaultComboBoxModel(TO_TimeGranularity.granularityList);
        timeGranularityComboBox.setModel(timeGranularityModel);
        DefaultComboBoxModel historyOverlayUnitModel = new DefaultComboBoxModel(TO_Static.TimeUnitEnum.values());
        historyOverlayUnitComboBox.setModel(historyOverlayUnitModel);
        
        // Set up the default timespan UI components
        DefaultComboBoxModel unitModel = new DefaultComboBoxModel(TO_Static.TimeUnitEnum.values());
        timeSpanUnitComboBox.setModel(unitModel);
        // New charts default to an 8-hour timespan; setupExistingChart overwrites both the spinner
        // value and the unit with the chart's stored timespan.
        timeSpanAmountSpinner.setValue(8);
        timeSpanUnitComboBox.setSelectedItem(TO_Static.TimeUnitEnum.HOUR);
        
    }
    private void setupNewChart(){
        this.seriesMeasures  = new Vector<TO_SeriesMeasure>();
        this.seriesTableModel = new TO_SeriesTableModel(new Vector<TO_SeriesDesc>());
        this.seriesMeasureModel = new TO_SeriesMeasureModel(this.seriesMeasures);
    }
    
    /**
     * Copies the chart's settings into the widgets, splitting each stored millisecond duration
     * into a unit and a quantity with TO_Static so the spinner and unit combo can show it.
     */
    private void setupExistingChart(TO_Chart _chart){
        this.chartNameTextField.setText(_chart.getChartName());
        this.percentageCheckBox.setSelected(_chart.getShowAsPercentage());
        this.timeGranularityComboBox.setSelectedItem(_chart.getTimeGranularity());
        
        // The unit is derived once from the overlay duration and then reused for the quantity, so
        // the spinner value and the unit combo always describe the same duration.
        TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(_chart.getDefaultHistoryOverlayMillis());
        int unitQty = TO_Static.getTimeUnitQty(_chart.getDefaultHistoryOverlayMillis(), timeUnit);
        this.historyOverlayQtySpinner.setValue(unitQty);
        
        // Installing a fresh model resets the selection to its first entry, so the derived unit is
        // selected again right after.
        DefaultComboBoxModel historyOverlayUnitModel = new DefaultComboBoxModel(TO_Static.TimeUnitEnum.values());
        this.historyOverlayUnitComboBox.setModel(historyOverlayUnitModel);
        
        this.historyOverlayUnitComboBox.setSelectedItem(timeUnit);
        
        // The timespan is converted the same way as the overlay, but read through the field that
        // the constructor set just before calling this method.
        timeUnit = TO_Static.getTimeUnit(chart.getDefaultTimespanMillis());
        this.timeSpanAmountSpinner.setValue(TO_Static.getTimeUnitQty(chart.getDefaultTimespanMillis(), timeUnit));        
        this.timeSpanUnitComboBox.setSelectedItem(timeUnit);
        
        // The measure model wraps the collection the chart returns, and the series model is built
        // from the chart's series descriptions.
        this.seriesMeasures = _chart.getSeriesMeasures();
        this.seriesTableModel = new TO_SeriesTableModel(_chart.getSeriesDescs());
        this.seriesMeasureModel = new TO_SeriesMeasureModel(this.seriesMeasures);
    }
    
    /**
     * Runs after the models exist and connects the source table combo, the series table, the
     * dimension value list and the color chooser to them.
     */
    private void setupCommon(){
        // Obtain the database
        TO_MainWindow.getTablesDB();
        // Every global table becomes a choice for the source of a new series in the Create Series
        // action.
        DefaultComboBoxModel tableModel = new DefaultComboBoxModel(TO_Table.getGlobalTables().toArray());
        this.tableComboBox.setModel(tableModel);
        
        // Setup windows event listener
        this.setupDimensionGuiList();
        
        // Initiate the chart table gui
        this.setupSeriesTable();
        
        // Color select event listener (on colorSelect element we need to capture when color or colors change)
        colorChooser.setPreviewPanel(new JPanel());
        // Writes the chosen color into the measure on the selected row of the measure table and
        // repaints that cell; any failure, such as no row being selected, is caught and printed.
        colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // The chooser is only reachable on the colorCard, and seriesMeasureCellSelected
                // shows that card only after a Color cell has been selected in this table.
                int selectedRow = seriesMeasureTable.getSelectedRow();
                int selectedColumn = seriesMeasureTable.getSelectedColumn();
                
                try{
                    seriesMeasureModel.getSeriesMeasure(selectedRow).setColor(colorChooser.getColor());
                    seriesMeasureModel.fireTableCellUpdated(selectedRow, selectedColumn);
                }catch(Exception ex){System.out.println(ex);}
                // Column widths are packed again because the rendered color cell may change width.
                TO_Static.packColumns(seriesMeasureTable);
            }
        });
        
        TO_Static.packColumns(seriesJTable);
        // Packing after the models and tables are bound sizes the dialog to its filled-in content
        // rather than to empty widgets.
        this.pack();
    }
    
    /**
     * The value list shows the possible values of the selected dimension cell in the series table;
     * this listener writes the user's selection back into that cell's dimension.
     */
    private void setupDimensionGuiList(){
        // Add listener to the dimension value list
        dimensionLOVJList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Only the final event of a selection gesture is handled, so the dimension's
                // values are rewritten once per completed change.
                if(evt.getValueIsAdjusting()) return;
                
                int selectedRow = seriesJTable.getSelectedRow();
                int selectedColumn = seriesJTable.getSelectedColumn();
                
                try{
                    // The target cell comes from the series table's current selection, so the list
                    // always edits the cell that dimensionCellSelected last loaded into it.
                    TO_TableColumn seriesDimension = seriesTableModel.getDimension(selectedRow, selectedColumn);
                    Object[] selectedValues = dimensionLOVJList.getSelectedValues();
                    
                    // The dimension's value list is cleared and rebuilt from the full current
                    // selection, so deselected values are dropped and repeated events cannot add
                    // duplicates.
                    seriesDimension.clearLOV();
                    for(int i=0;i<selectedValues.length;i++){
                        seriesDimension.addValue(selectedValues[i]);
                    }
                    seriesTableModel.fireTableCellUpdated(selectedRow, selectedColumn);
                }catch(Exception ex){System.out.println(ex);}
                TO_Static.packColumns(seriesJTable);
            }
        });
    }
    
    
    
    
    /**
     * Runs each time the chart panel is shown, building a new measure table and series combo so
     * that series added or deleted on the other tab appear; the measure model itself is reused.
     */
    private void setupChartPanelViewPanel(){
        // The series combo is filled from the series model's current rows; Create Measure attaches
        // its new measure to whichever entry is selected here.
        DefaultComboBoxModel seriesModel = new DefaultComboBoxModel(this.seriesTableModel.getSeries().toArray());
        this.seriesComboBox.setModel(seriesModel);
        
        this.seriesMeasureTable = new to_common.TO_JTable(){
            @Override
            public TableCellEditor getCellEditor(int row, int column){
                JComboBox combo;
                
                switch(column){
                    case 2:
                        // For column 2 the row's measure leads to its series and then to the
                        // series' source table, whose measures become the choices.
                        TO_SeriesMeasure seriesMeasure = seriesMeasureModel.getSeriesMeasure(row);
                        TO_SeriesDesc seriesDesc = seriesMeasure.getSeriesDesc();
                        combo = new JComboBox(seriesDesc.getTable().getMeasures());
                        return new DefaultCellEditor(combo);
                    case 3:
                        // Column 3 offers every measure function value.
                        combo = new JComboBox(TO_Column.MeasureFunction.values());
                        return new DefaultCellEditor(combo);
                }
                
                // The field refers to this same table, because it is assigned before any edit can
                // start.
                return seriesMeasureTable.getCellEditorFromSuper(row, column);
            }
        };
        seriesMeasureTableScrollPane.setViewportView(seriesMeasureTable);
        this.seriesMeasureTable.setModel(this.seriesMeasureModel);
        
        // Add group combo box
        Integer[] groupNumbers = {1,2,3,4,5,6,7,8,9,10};
        
        JComboBox groupComboBox = new JComboBox(groupNumbers);
        // Column 4 is edited through a combo of the group numbers above.
        seriesMeasureTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(groupComboBox));
        // Set the renderer
        this.seriesMeasureTable.setDefaultRenderer(Color.class, new TO_Static.ColorRenderer(true));
        
        // Set the selection mode of the table
        this.seriesMeasureTable.setColumnSelectionAllowed(false);
        // With both flags off JTable does not highlight selected cells, but its selection models
        // still record clicks, and the listeners below rely on that.
        this.seriesMeasureTable.setRowSelectionAllowed(false);
        
        // Table gui cell event listener
        ListSelectionModel rowSM = this.seriesMeasureTable.getSelectionModel();
        ListSelectionModel colSM = this.seriesMeasureTable.getColumnModel().getSelectionModel();
        
        // A click that changes only the column, or only the row, fires only one of the two models,
        // so both are watched.
        colSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                
                seriesMeasureCellSelected((ListSelectionModel)e.getSource());
            }
        });
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                
                seriesMeasureCellSelected((ListSelectionModel)e.getSource());
            }
        });
    
    }
    
    /**
     * Keeps only measures whose series id still matches a series in the series model, in the
     * model's order; for example, with measures m1 on series A and m2 on series B, deleting B
     * leaves only m1.
     */
    private void updateSeriesMeasure(){
        Collection<TO_SeriesMeasure> seriesMeasuresTemp = new Vector<TO_SeriesMeasure>();
        for(TO_SeriesMeasure seriesMeasure : this.seriesMeasureModel.getSeriesMeasures()){
            if(TO_SeriesDesc.getSeriesDesc(this.seriesTableModel.getSeries(),
                seriesMeasure.getSeriesDesc().getSeriesId()) != null
                ){
                seriesMeasuresTemp.add(seriesMeasure);
            }
        }
        // A new collection replaces the field; the measure model keeps referring to the collection
        // it was built with.
        this.seriesMeasures = seriesMeasuresTemp;
    }
    
    /**
     * Binds the series table to its model and routes every change of cell selection to
     * dimensionCellSelected.
     */
    private void setupSeriesTable(){
        this.seriesJTable.setModel(this.seriesTableModel);
        // setCellSelectionEnabled turns on both row and column selection; the next two calls turn
        // both off again, so clicks are recorded without being highlighted.
        this.seriesJTable.setCellSelectionEnabled(true);
        this.seriesJTable.setColumnSelectionAllowed(false);
        this.seriesJTable.setRowSelectionAllowed(false);
        // Auto-resize is off, so columns keep their packed widths and a wide table scrolls
        // horizontally inside a 500 by 15 viewport.
        this.seriesJTable.setPreferredScrollableViewportSize(new Dimension(500, 15));
        this.graphTableScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        
        this.seriesJTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Table gui cell event listener
        ListSelectionModel rowSM = this.seriesJTable.getSelectionModel();
        ListSelectionModel colSM = this.seriesJTable.getColumnModel().getSelectionModel();
        
        // As for the measure table, both selection models are watched, so a change in either the
        // row or the column reloads the dimension list.
        colSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                
                dimensionCellSelected((ListSelectionModel)e.getSource());
            }
        });
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                
                dimensionCellSelected((ListSelectionModel)e.getSource());
            }
        });
    }
    
    /**
     * The OK button has no other listener, so the caller decides what OK does, usually reading the
     * getters and then calling close.
     */
    public void setOkEventListener(java.awt.event.ActionListener actionListener){
        this.okButton.addActionListener(actionListener);
    }
    
    /**
     * Cancel likewise only runs listeners added here; the window's close box disposes the dialog
     * on its own.
     */
    public void setCancelEventListener(java.awt.event.ActionListener actionListener){
        this.cancelButton.addActionListener(actionListener);
    }
    
    /**
     * Chooses the card under the chart settings: the color chooser when the selected measure cell
     * holds a Color, and the empty panel for any other cell.
     */
    private void seriesMeasureCellSelected(ListSelectionModel lsm){
        if(lsm.isSelectionEmpty()) return;
        
        int selectedRow = this.seriesMeasureTable.getSelectedRow();
        int selectedColumn = this.seriesMeasureTable.getSelectedColumn();
        
        Object obj = this.seriesMeasureModel.getValueAt(selectedRow, selectedColumn);
        if(obj.getClass().equals(java.awt.Color.class)){
            ((CardLayout)this.measureCellSelectionPanel.getLayout()).show(this.measureCellSelectionPanel, "colorCard");
        }else{
            ((CardLayout)this.measureCellSelectionPanel.getLayout()).show(this.measureCellSelectionPanel, "emptyCard");
        }
    }
    
    
    /**
     * Loads the dimension value list for the selected series cell: all values of that dimension in
     * the series' source table, with the values already chosen for the series selected.
     */
    private void dimensionCellSelected(ListSelectionModel lsm){
        // A new selection model is installed before the empty check, so the previous cell's
        // selected values never carry over to the next cell, even when the selection becomes
        // empty.
        this.dimensionLOVJList.setSelectionModel(new TO_GenericListSelectionModel());
        if(lsm.isSelectionEmpty()) return;
        
        int selectedRow = this.seriesJTable.getSelectedRow();
        int selectedColumn = this.seriesJTable.getSelectedColumn();
        
        Object obj = this.seriesTableModel.getObjectAt(selectedRow, selectedColumn);
        // Only dimension cells switch to the dimensionCard; any failure while building the list is
        // caught and printed.
        if(obj.getClass().equals(TO_TableColumn.class)){
            try{
                ((CardLayout)this.cellSelectionPanel.getLayout()).show(this.cellSelectionPanel, "dimensionCard");
                
                TO_TableColumn seriesDimension = this.seriesTableModel.getDimension(selectedRow, selectedColumn);
                String selectedDimensionName = seriesDimension.getName();
                TO_SeriesDesc seriesDesc = this.seriesTableModel.getSeriesDesc(selectedRow);
                TO_Table table = seriesDesc.getTable();
                // The series cell holds its own copy of the dimension, and the complete value list
                // comes from the column with the same name in the series' source table.
                TO_TableColumn abstractDimension = table.getColumn(selectedDimensionName);
                // The TreeSet sorts the values, so they must be mutually comparable. Removing and
                // re-adding the series' values makes the set hold the series' own instances, which
                // setSelectedValue can then match by equals; for example, table values {a,b,c} and
                // series values {b,d} produce the list a,b,c,d with b and d selected.
                TreeSet<Object> fullLOV = new TreeSet<Object>(abstractDimension.getDimensionLOV());
                fullLOV.removeAll(seriesDimension.getDimensionLOV());
                fullLOV.addAll(seriesDimension.getDimensionLOV());
                
                dimensionLOVJList.setListData(fullLOV.toArray());
                for(Object dimensionValue : seriesDimension.getDimensionLOV()){
                    dimensionLOVJList.setSelectedValue(dimensionValue, false);
                }

            }catch(Exception ex){System.out.println(ex);}
        }else if(!obj.getClass().equals(Color.class)){
            dimensionLOVJList.setListData(new Vector());
        }
    }
    
    /**
     * Hides the content first and then releases the dialog's window resources.
     */
    public void close(){
        this.getContentPane().setVisible(false);
        this.dispose();
    }
    
    /**
     * Returns the chart given to the editing constructor, or null when a new chart is being
     * created.
     */
    public TO_Chart getChart(){
        return this.chart;
    }
    public String getChartName(){
        return this.chartNameTextField.getText();
    }
    
    /**
     * Measures of deleted series are dropped before the list is returned, so the caller only
     * receives measures whose series still exists.
     */
    public Collection<TO_SeriesMeasure> getChartSeriesMeasures(){
        this.updateSeriesMeasure();
        return this.seriesMeasures;
    }
    
    public TO_TimeGranularity getTimeGranularity(){
        return (TO_TimeGranularity)this.timeGranularityComboBox.getSelectedItem();
    }
    
    /** Returns whether the chart is to be showed as percentage or not.
     * @return Returns whether the chart is to be showed as percentage or not.
     */    
    public boolean showAsPercentage(){
        return this.percentageCheckBox.isSelected();
    }

    /** Returns the millisecond history overlay
     * @return The millisecond history overlay
     */    
    public long getHistoryOverlayMillis(){
        // Reads the unit and quantity the user set and converts them with
        // TO_Static.convertTimeUnitToMillis; the cast holds because initComponents installs a
        // SpinnerNumberModel.
        TO_Static.TimeUnitEnum historyOverlayUnit = (TO_Static.TimeUnitEnum)this.historyOverlayUnitComboBox.getSelectedItem();
        // The spinner's minimum of 0 means the quantity passed on is never negative.
        int historyOverlayQty = ((SpinnerNumberModel)this.historyOverlayQtySpinner.getModel()).getNumber().intValue();
        return TO_Static.convertTimeUnitToMillis(historyOverlayUnit, historyOverlayQty);
    }

    /** Returns the millisecond total timespan
     * @return The millisecond time span
     */    
    public long getTimespan(){
        // Same conversion as the history overlay, applied to the timespan unit and quantity.
        TO_Static.TimeUnitEnum timespanUnit = (TO_Static.TimeUnitEnum)this.timeSpanUnitComboBox.getSelectedItem();
        int timespanQty = ((SpinnerNumberModel)this.timeSpanAmountSpinner.getModel()).getNumber().intValue();
        return TO_Static.convertTimeUnitToMillis(timespanUnit, timespanQty);
    }

    /**
     * Returns the series collection held by the series model.
     */
    public Collection<TO_SeriesDesc> getSeriesDescs(){
        return this.seriesTableModel.getSeries();
    }

    
    /**
     * Builds two tabs and an OK/Cancel row. The chart panel holds the settings grid, a card panel
     * that switches between an empty panel and the color chooser, the measure table and the
     * measure buttons. The common tab holds a card panel that switches between an empty panel and
     * the dimension value list, the series table and the series buttons.
     */
    private void initComponents() {
        jTabbedPane1 = new javax.swing.JTabbedPane();
        chartPanel = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        chartTitlePanel = new javax.swing.JPanel();
        chartNameLabel = new javax.swing.JLabel();
        chartNameTextField = new javax.swing.JTextField();
        timeGranularityLabel = new javax.swing.JLabel();
        timeGranularityComboBox = new javax.swing.JComboBox();
        historyOverlayjLabel = new javax.swing.JLabel();
        historyOverlayQtySpinner = new javax.swing.JSpinner();
        historyOverlayUnitComboBox = new javax.swing.JComboBox();
        percentageCheckBox = new javax.swing.JCheckBox();
        timeSpanLabel = new javax.swing.JLabel();
        timeSpanAmountSpinner = new javax.swing.JSpinner();
        timeSpanUnitComboBox = new javax.swing.JComboBox();
        measureCellSelectionPanel = new javax.swing.JPanel();
        emptyPanel = new javax.swing.JPanel();
        colorChooser = new javax.swing.JColorChooser();
        seriesMeasureTableScrollPane = new javax.swing.JScrollPane();
        createMeasureButtonPanel = new javax.swing.JPanel();
        seriesLabel = new javax.swing.JLabel();
        seriesComboBox = new javax.swing.JComboBox();
        addMeasureButton = new javax.swing.JButton();
        deleteMeasureButton = new javax.swing.JButton();
        commonChartDescPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        cellSelectionPanel = new javax.swing.JPanel();
        empty2Panel = new javax.swing.JPanel();
        dimensionValuesScrollPane = new javax.swing.JScrollPane();
        dimensionLOVJList = new javax.swing.JList();
        jPanel2 = new javax.swing.JPanel();
        graphTableScrollPane = new javax.swing.JScrollPane();
        seriesJTable = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        tableComboBox = new javax.swing.JComboBox();
        addSeriesButton = new javax.swing.JButton();
        deleteSeriesButton = new javax.swing.JButton();
        okCancelPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();

        // Closing the window with its frame button disposes it without any OK or Cancel listener
        // running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Chart definition");
        setModal(true);
        getContentPane().setLayout(new java.awt.BorderLayout(0, 20));

        // Showing the chart panel triggers setupChartPanelViewPanel, which keeps the measure tab
        // in step with series edits.
        chartPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                chartPanelComponentShown(evt);
            }
        });

        chartPanel.setLayout(new java.awt.GridBagLayout());

        jPanel5.setLayout(new java.awt.GridBagLayout());

        chartTitlePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        chartTitlePanel.setLayout(new java.awt.GridBagLayout());

        chartNameLabel.setText("Chart Title");
        // The settings grid has label column 0, value column 1 and unit column 2; rows 0 to 4 hold
        // title, granularity, history overlay, timespan and the percentage flag.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        chartTitlePanel.add(chartNameLabel, gridBagConstraints);

        chartNameTextField.setColumns(32);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 5);
        chartTitlePanel.add(chartNameTextField, gridBagConstraints);

        timeGranularityLabel.setText("Time Granularity");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 10);
        chartTitlePanel.add(timeGranularityLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 5);
        chartTitlePanel.add(timeGranularityComboBox, gridBagConstraints);

        historyOverlayjLabel.setText("History Overlay");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 10);
        chartTitlePanel.add(historyOverlayjLabel, gridBagConstraints);

        // Integer spinner starting at 0 with no upper limit and a step of 1; preCommon and
        // setupExistingChart set its real value.
        historyOverlayQtySpinner.setModel(new SpinnerNumberModel(0,0,null,1)
        );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 5);
        chartTitlePanel.add(historyOverlayQtySpinner, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        chartTitlePanel.add(historyOverlayUnitComboBox, gridBagConstraints);

        percentageCheckBox.setText("Show as Percentage");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The percentage checkbox goes on grid row 4, below the timespan row 3 that is added after
        // it.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 2, 10);
        chartTitlePanel.add(percentageCheckBox, gridBagConstraints);

        timeSpanLabel.setText("Timespan");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 10);
        chartTitlePanel.add(timeSpanLabel, gridBagConstraints);

        timeSpanAmountSpinner.setModel(new SpinnerNumberModel(0,0,null,1)
        );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 5);
        chartTitlePanel.add(timeSpanAmountSpinner, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        chartTitlePanel.add(timeSpanUnitComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel5.add(chartTitlePanel, gridBagConstraints);

        measureCellSelectionPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The card names registered below must match the strings passed to show in
        // seriesMeasureCellSelected.
        measureCellSelectionPanel.setLayout(new java.awt.CardLayout(10, 10));

        measureCellSelectionPanel.add(emptyPanel, "emptyCard");

        colorChooser.setMinimumSize(new java.awt.Dimension(409, 160));
        // The color chooser card is shown only while a Color cell of the measure table is
        // selected.
        measureCellSelectionPanel.add(colorChooser, "colorCard");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel5.add(measureCellSelectionPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        chartPanel.add(jPanel5, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        chartPanel.add(seriesMeasureTableScrollPane, gridBagConstraints);

        createMeasureButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        seriesLabel.setText("Series");
        createMeasureButtonPanel.add(seriesLabel);

        seriesComboBox.setBorder(null);
        createMeasureButtonPanel.add(seriesComboBox);

        addMeasureButton.setText("Create Measure");
        addMeasureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMeasureButtonActionPerformed(evt);
            }
        });

        createMeasureButtonPanel.add(addMeasureButton);

        deleteMeasureButton.setText("Delete Measure");
        deleteMeasureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteMeasureButtonActionPerformed(evt);
            }
        });

        createMeasureButtonPanel.add(deleteMeasureButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        chartPanel.add(createMeasureButtonPanel, gridBagConstraints);

        jTabbedPane1.addTab("Chart Panel View", chartPanel);

        commonChartDescPanel.setLayout(new javax.swing.BoxLayout(commonChartDescPanel, javax.swing.BoxLayout.Y_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(new java.awt.BorderLayout());

        // The card names here must match the ones passed to show in dimensionCellSelected.
        cellSelectionPanel.setLayout(new java.awt.CardLayout(10, 10));

        cellSelectionPanel.add(empty2Panel, "empty2Card");

        dimensionLOVJList.setVisibleRowCount(12);
        dimensionValuesScrollPane.setViewportView(dimensionLOVJList);

        // This card holds the dimension value list, whose selection is written back into the
        // selected series cell.
        cellSelectionPanel.add(dimensionValuesScrollPane, "dimensionCard");

        jPanel1.add(cellSelectionPanel, java.awt.BorderLayout.CENTER);

        commonChartDescPanel.add(jPanel1);

        jPanel2.setLayout(new java.awt.BorderLayout());

        // The series table's scroll pane gets a fixed preferred size, so the dialog's packed size
        // does not depend on how many series exist.
        graphTableScrollPane.setPreferredSize(new java.awt.Dimension(100, 100));
        seriesJTable.setShowVerticalLines(false);
        graphTableScrollPane.setViewportView(seriesJTable);

        jPanel2.add(graphTableScrollPane, java.awt.BorderLayout.CENTER);

        commonChartDescPanel.add(jPanel2);

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Source Table");
        jPanel3.add(jLabel1);

        tableComboBox.setBorder(null);
        jPanel3.add(tableComboBox);

        addSeriesButton.setText("Create Series");
        addSeriesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addSeriesButtonActionPerformed(evt);
            }
        });

        jPanel3.add(addSeriesButton);

        deleteSeriesButton.setText("Delete Series");
        deleteSeriesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteSeriesButtonActionPerformed(evt);
            }
        });

        jPanel3.add(deleteSeriesButton);

        commonChartDescPanel.add(jPanel3);

        jTabbedPane1.addTab("Common Chart Definition", commonChartDescPanel);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        okCancelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        cancelButton.setText("Cancel");
        okCancelPanel.add(cancelButton);

        okButton.setText("Ok");
        okCancelPanel.add(okButton);

        getContentPane().add(okCancelPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }

    
    /**
     * Deletes the measure on the selected row; -1 means no row is selected, and then nothing
     * happens.
     */
    private void deleteMeasureButtonActionPerformed(ActionEvent evt) {
        int selectedRow = seriesMeasureTable.getSelectedRow();
        if(selectedRow != -1){
            seriesMeasureModel.deleteRow(selectedRow);
            TO_Static.packColumns(seriesMeasureTable);
        }
    }

    
    /**
     * Creates a measure for the series chosen in the series combo, starting with the first measure
     * of that series' source table; the table must have at least one measure.
     */
    private void addMeasureButtonActionPerformed(ActionEvent evt) {
        
        TO_SeriesDesc seriesDesc = (TO_SeriesDesc) seriesComboBox.getSelectedItem();
        // The combo is empty when no series exist, so the action does nothing.
        if(seriesDesc == null) return;
        TO_Table table = seriesDesc.getTable();
        TO_TableColumn measure = table.getMeasures().get(0);
        
        seriesMeasureModel.addRow(seriesDesc, measure);        
        TO_Static.packColumns(seriesMeasureTable);
    }

    
    /**
     * Every time the tab becomes visible the measure table and series combo are rebuilt from the
     * current models.
     */
    private void chartPanelComponentShown(ComponentEvent evt) {
        setupChartPanelViewPanel();        
    }

    
    /**
     * Deletes the selected series together with its measures; the series is read before its row is
     * removed so that its measures can be found.
     */
    private void deleteSeriesButtonActionPerformed(ActionEvent evt) {
        
        int selectedRow = seriesJTable.getSelectedRow();        
        if(selectedRow != -1){
            TO_SeriesDesc series = seriesTableModel.getSeriesDesc(selectedRow);
            seriesMeasureModel.deleteMeasure(series);
            
            seriesTableModel.deleteRow(selectedRow);
            TO_Static.packColumns(seriesJTable);
        }
    }

    /**
     * Adds a series built from the table selected in the source table combo, then packs the
     * columns again to fit the new row.
     */
    private void addSeriesButtonActionPerformed(java.awt.event.ActionEvent evt) {
        seriesTableModel.addRow((TO_Table) tableComboBox.getSelectedItem());
        TO_Static.packColumns(seriesJTable);
    }
    
}
