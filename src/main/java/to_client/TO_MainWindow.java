/*
 * Runs the Swing main window of a chart dashboard client. After a modal login it loads tables,
 * views, series descriptions and charts from a PostgreSQL database into global collections held by
 * TO_Table, TO_View and TO_SeriesDesc. It shows one toggle button per view and lays out the
 * selected view's chart panels in a grid. Chart updates are built as TO_ChartCommand lists by the
 * 30-second timer, the hour/day buttons and the time dialog, then handed to a TO_ChartWorker
 * running on its own thread, with the active view's charts queued first. The active view is never
 * stored: it is derived each time from the selected view button, whose action command holds the
 * view id.
 */
package to_client;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

import to_common.TO_AboutUI;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_DataSourceRDBMS;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;

public class TO_MainWindow extends javax.swing.JFrame
{	
  private enum UpdateType { ON_DEMAND, SCHEDULED };
  
  /**
   * Shared "current time" for the window, refreshed in place by the timer tick. The same Date
   * object is handed to TO_TimeUI and read for live and minute-aligned main times, so commands
   * always take a copy of it rather than the reference.
   */
  private Date now = new Date();
  
  /**
   * Chart filter dialog most recently opened for creating or editing a chart; the OK and Cancel
   * handlers read from and close this instance, so it must be assigned before its listeners can
   * fire.
   */
  private TO_ChartFilterWindow filter = null;
  private TO_ViewManagementWindow viewManagementWindow = null;
  private TO_UserViewsWindow userViewsWindow = null;
  /**
   * Chart under the last mouse click of any button; the edit and delete popup items map it back to
   * a TO_Chart through TO_View.getChart.
   */
  private JFreeChart selectedJFreeChart = null;
  
  /**
   * Background consumer of chart command lists; every refresh, time shift and chart save reaches
   * the charts through its put method.
   */
  TO_ChartWorker chartWorker = null;
  
  /**
   * Timer tick: refreshes now, then queues one command per live chart across all views, not just
   * the active one.
   */
  private ActionListener timerListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {      
      List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();
      
      now.setTime(System.currentTimeMillis());
      
      for (TO_View view : TO_View.getGlobalViews()) 
        for (TO_Chart chart : view.getCharts()) 
        {
          // Charts that are not live keep whatever time the user moved them to, so the tick leaves
          // them untouched.
          if (!chart.isLive())
            continue;
                    
          TO_ChartCommand chartCommand = new TO_ChartCommand(chart);          
          // A fresh copy is needed because now is mutated on every tick, and a queued command must
          // keep the time it was created with.
          chartCommand.activeMainTime = new Date(now.getTime());          
          chartCommands.add(chartCommand);                      
        }
      
      executeCommandsOnCharts(chartCommands);    
    }
  };
  
  /**
   * Attached to every chart when it is loaded or created; the click target is recorded before
   * dispatch, so popup actions know which chart they apply to.
   */
  private ChartMouseListener chartMouseListener = new ChartMouseListener()
  {
    public void chartMouseClicked(ChartMouseEvent event)
    {
      MouseEvent mouseEvent = event.getTrigger();
      selectedJFreeChart = event.getChart();
      
      // Only the right button (BUTTON3) opens the chart popup; other buttons just update
      // selectedJFreeChart.
      switch (mouseEvent.getButton())
      {        
        case MouseEvent.BUTTON3: 
          chartRightMouseClickedPerformed(event);
          break;  
      }
    }

    public void chartMouseMoved(ChartMouseEvent event)
    {      
    }    
  };    
  
  /**
   * One listener instance is shared by every view toggle button created in createViewButton.
   */
  private ActionListener viewToggleButtonActionListener = new ActionListener()
  {    
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
      viewToggleButtonActionPerformed(evt);
    }
  };
  
  /** Creates new form TO_MainWindow */
  public TO_MainWindow()
  {    
    // The components must exist before the login and menu code below touches menus and panels.
    initComponents();
    
    // The return status is read right after setVisible, so the login dialog must have closed by
    // then; cancelling exits before any data is loaded.
    TO_LoginWindow loginWindow = new TO_LoginWindow(this, true);      
    loginWindow.pack();    
    loginWindow.setVisible(true);
    
    if (loginWindow.getReturnStatus() == TO_LoginWindow.ReturnValue.RET_CANCEL)
      System.exit(0);
    
    // Building the menu selects the radio item of the user whose views are shown, and that
    // selection's item listener loads the views and builds the view bar.
    updateUserViewsMenu();        
    updateWindowTitle();
    
    // The worker is submitted to a single-thread executor, so its run loop executes on a
    // background thread rather than the event thread.
    chartWorker = new TO_ChartWorker();
    ExecutorService executorService = Executors.newSingleThreadExecutor();    
    executorService.submit(chartWorker);
    
    pack();
    
    // First live refresh fires 500 ms after construction, then every 30000 ms (30 s); Swing timers
    // call the listener on the event thread.
    Timer timer = new Timer(30000, timerListener);
    timer.setInitialDelay(500);     
    timer.start();         
  }
  
  /**
   * Rebuilds the "Views" submenu with one radio item per user whose views the logged-in user may
   * display; picking an item switches the displayed views to that user.
   */
  private void updateUserViewsMenu()
  {
    availableUserViewsMenu.removeAll();
    
    for (final TO_User user : TO_User.getUserLoggedIn().getShowViewsFromUsers())
    {
      JRadioButtonMenuItem userViewRadioButton = new JRadioButtonMenuItem();      
      userViewRadioButton.setText(user.getName());
      userViewsButtonGroup.add(userViewRadioButton);     
      availableUserViewsMenu.add(userViewRadioButton);      
      userViewRadioButton.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent evt)
        {
          // Selecting a radio item also deselects the previous one and fires a DESELECTED event;
          // returning here makes a switch reload only once.
          if (evt.getStateChange() == ItemEvent.DESELECTED)
            return;
          
          JRadioButtonMenuItem selectedUserViewRadioButton = (JRadioButtonMenuItem)evt.getSource();
          String selectedUserName = selectedUserViewRadioButton.getText();
          
          // The user is found by the item's text, so names in the show-views list must be unique
          // for the right user to be picked.
          TO_User selectedUser = TO_User.getUserByName(TO_User.getUserLoggedIn().getShowViewsFromUsers(), selectedUserName);
          TO_User.getUserLoggedIn().setSelectedUserViews(selectedUser);
          
          updateWindowTitle();          
          
          // Views no longer valid. Need reload according to new selected user.          
          getViewsDB(TO_User.getUserLoggedIn().getSelectedUserViews());          
          // updateViewsBar rebuilds the buttons and reloads tables, views, series and charts for
          // the newly selected user.
          updateViewsBar(TO_View.getGlobalViews());          
        }
      });
      
      // The listener is attached before this call, so selecting the current user's item fires it
      // and loads that user's views straight away.
      if (user.getName().compareTo(TO_User.getUserLoggedIn().getSelectedUserViews().getName()) == 0)
        userViewRadioButton.setSelected(true);
    }        
  }
  
  /**
   * Clears every view button, reloads all data from the database, recreates one button per global
   * view and repaints the first view's charts.
   */
  private void updateViewsBar(Collection<TO_View> _views)
  {
    Enumeration<AbstractButton> chartViewButtonEnum = chartViewButtonGroup.getElements();
    // Each button is taken out of the group before the panel is cleared, so the group keeps no
    // buttons that are no longer shown.
    if (chartViewButtonEnum != null)
    {      
      while(chartViewButtonEnum.hasMoreElements())
      {
        JToggleButton viewButton = (JToggleButton)chartViewButtonEnum.nextElement();
        chartViewButtonGroup.remove(viewButton);
      }
    
      viewButtonsPanel.removeAll();
    }
    
    // Order matters: charts come last because getChartsDB reads TO_View.getGlobalViews(), which
    // getViewsDB just replaced.
    getTablesDB();
    getViewsDB(TO_User.getUserLoggedIn().getSelectedUserViews());
    getSeriesDB();
    getChartsDB(TO_User.getUserLoggedIn().getSelectedUserViews(), TO_View.getGlobalViews());
    
    // Only the first view's button starts selected, so after a rebuild the first view is active;
    // with no views nothing is selected and paintChartView just clears the grid.
    boolean isFirst = true;
    
    for (TO_View view : TO_View.getGlobalViews())
    {            
      createViewButton(view, isFirst);
      isFirst = false;
    }
    
    viewButtonsPanel.repaint();
    paintChartView();
  }
  
  private void updateWindowTitle()
  {
    // The title shows the client name, the logged-in user and the user whose views are currently
    // displayed.
    setTitle(TO_Static.getTrafficObjectsClientNameAndVersion() + 
             "           User: " + TO_User.getUserLoggedIn().getName() + "   Views: " + TO_User.getUserLoggedIn().getSelectedUserViews().getName());
  }
  
  /**
   * Saves one view through a fresh DAO: insert or update, then commit; on failure it rolls back
   * and only prints the message, so the caller carries on with its in-memory changes either way.
   */
  private void createUpdateViewInDB(TO_View _view)
  {        
    TO_ViewDAO viewDAO = null;
    
    try
    {
      viewDAO = TO_ViewDAOFactory.getViewDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
      viewDAO.insertUpdateView(_view);
      viewDAO.commit();
    }
    catch (Exception ex)
    {
      // The DAO may still be null if the factory itself threw, hence the check before rollback and
      // close.
      if (viewDAO != null)
        viewDAO.rollback(); 
      System.out.println(ex.getMessage());      
    }
    finally
    {
      if (viewDAO != null)
        viewDAO.close();
    }            
  }  
  
  /**
   * Deletes one view through a fresh DAO with the same commit, rollback and close pattern;
   * failures are printed and not reported to the caller.
   */
  private void deleteViewInDB(TO_View _view)
  {    
    TO_ViewDAO viewDAO = null;
    
    try
    {
      viewDAO = TO_ViewDAOFactory.getViewDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
      viewDAO.deleteView(_view);
      viewDAO.commit();    
    }
    catch (Exception ex)
    {
      if (viewDAO != null)
        viewDAO.rollback();
      System.out.println(ex.getMessage());                 
    }
    finally
    {
      if (viewDAO != null)
        viewDAO.close();
    }             
  }  
                
  /**
   * Replaces the global table list with the database contents; if loading fails the previous
   * global list stays in place.
   */
  protected static void getTablesDB()
  {      
    TO_TableDAO tableDAO = null;
    
    try
    {
      tableDAO = TO_TableDAOFactory.getTableDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());      
      Collection<TO_Table> tables = tableDAO.getTables();            
      TO_Table.setGlobalTables(tables);
    }
    catch (Exception ex)
    {
      System.out.println(ex); 
    }
    finally
    {
      if (tableDAO != null)
        tableDAO.close();
    }    
  }
  
  /**
   * Loads the views belonging to the given user and makes them the global view list; on failure
   * the earlier list remains.
   */
  private void getViewsDB(TO_User _user)
  {            
    TO_ViewDAO viewDAO = null;
    
    try
    {            
      viewDAO = TO_ViewDAOFactory.getViewDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());      
      Collection<TO_View> views = viewDAO.getViews(_user);
      TO_View.setGlobalViews(views);      
    }
    catch (Exception ex)
    {      
      System.out.println("getViewsDB: " + ex); 
    }
    finally
    {
      if (viewDAO != null)
        viewDAO.close();
    }    
  }  
  
  /**
   * Loads all series descriptions into the global list used by the chart dialogs; on failure the
   * old list is kept.
   */
  private void getSeriesDB()
  {                  
    TO_SeriesDescDAO seriesDescDAO = null;
    
    try
    {            
      seriesDescDAO = TO_SeriesDescDAOFactory.getTimeSeriesDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());      
      Collection<TO_SeriesDesc> seriesDescs = seriesDescDAO.getSeries();            
      TO_SeriesDesc.setGlobalSeriesDescs(seriesDescs);
    }
    catch (Exception ex)
    {            
      System.out.println("getSeriesDB: " + ex); 
    }
    finally
    {
      if (seriesDescDAO != null)
        seriesDescDAO.close();
    }    
  }  
   
  /**
   * Fetches a view-to-charts map for the current global views and adds each chart to its view in
   * memory.
   */
  private void getChartsDB(TO_User _user, Collection<TO_View> _views)
  {                       
    Map<TO_View, List<TO_Chart>> viewChartsMap = null;  
    
    TO_ChartDAO chartDAO = null;
    
    try
    {            
      chartDAO = TO_ChartDAOFactory.getChartDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
      viewChartsMap = chartDAO.getCharts(_user, TO_View.getGlobalViews());      
    }
    catch (Exception ex)
    {            
      System.out.println("getChartsDB: " + ex);                   
      // Returning from the catch still runs the finally block, so the DAO is closed even when
      // loading fails.
      return;
    }
    finally
    {
      if (chartDAO != null)
        chartDAO.close();
    } 
    
    // Populate chart list for each view
    for (TO_View view : viewChartsMap.keySet()) 
    {      
      for (TO_Chart chart : viewChartsMap.get(view))
      {
        // Every loaded chart gets the shared mouse listener, otherwise right-clicks on it would
        // never open the chart popup.
        chart.addChartMouseListener(chartMouseListener);
        view.insertUpdateChart(chart);        
      }
    }         
  }
    
  /**
   * Creates the toggle button for one view and adds it to the group and the bar; the action
   * command stores the view id as a decimal string, which getActiveViewId parses back.
   */
  private void createViewButton(TO_View _view, boolean _isSelected)
  { 
    JToggleButton jToggleButton = new javax.swing.JToggleButton();    
    jToggleButton.setActionCommand(Long.toString(_view.getViewId()));
    jToggleButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    jToggleButton.setForeground(new Color(200, 0, 100));
    jToggleButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
    jToggleButton.setSelected(_isSelected);
    jToggleButton.setText(_view.getViewName());
    chartViewButtonGroup.add(jToggleButton);
    // Selection goes through the group so that selecting this button deselects the previously
    // active one.
    chartViewButtonGroup.setSelected(jToggleButton.getModel(), _isSelected);
    viewButtonsPanel.add(jToggleButton);
    jToggleButton.addActionListener(viewToggleButtonActionListener);  
    // Validation runs up through the nested panels so the bar relays out with the new button.
    viewButtonsPanel.validate();
    barPanel.validate();
    mainPanel.validate();        
  }
  
  /**
   * Removes the currently selected view button; ButtonGroup.remove clears the group's selection,
   * so afterwards no view is active.
   */
  private void deleteViewButton()
  {
    JToggleButton viewButton = getSelection(chartViewButtonGroup);
    
    chartViewButtonGroup.remove(viewButton);    
    viewButtonsPanel.remove(viewButton);
    viewButtonsPanel.validate();        
    viewButtonsPanel.repaint();              
  }
  
  /**
   * Relabels the selected view button with the active view's current name after an edit.
   */
  private void updateViewButton()
  { 
    JToggleButton viewButton = getSelection(chartViewButtonGroup);    
    viewButton.setText(getActiveView().getViewName());    
    viewButtonsPanel.validate();        
    viewButtonsPanel.repaint();    
  }
  
  /**
   * Deletes a chart from the database first and touches memory only after a successful commit; on
   * failure the early return leaves the view and the grid unchanged.
   */
  private void deleteChart(TO_Chart _chart)
  {    
    TO_ChartDAO chartDAO = null;
    
    try
    {
      chartDAO = TO_ChartDAOFactory.getChartDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
      chartDAO.deleteChart(_chart);
      chartDAO.commit();
    }
    catch (Exception ex)
    {
      if (chartDAO != null)
        chartDAO.rollback();
      System.out.println(ex); 
      return;
    }
    finally
    {
      if (chartDAO != null)
        chartDAO.close();
    }        
            
    // Only charts of the active view are shown in the grid, so the right-clicked chart is removed
    // from that view.
    getActiveView().removeChart(_chart);        
    paintChartView();
  }
 
  /**
   * Opens the view management dialog to create or edit a view, reads the action that was carried
   * out, and applies the resulting name and column count.
   */
  private void createEditViewUI(TO_ViewManagementWindow.Action _action, String _viewName, int _numberOfColumns)
  {            
    try
    {
      viewManagementWindow = new TO_ViewManagementWindow(this, _action, _viewName, _numberOfColumns);      
    }
    catch (Exception ex)    
    {      
      System.out.println(ex.getMessage());
    }
    
    // The executed action is read right after setVisible, so the dialog must have closed by the
    // time this call returns.
    viewManagementWindow.setVisible(true);                
    
    TO_ViewManagementWindow.Action action = viewManagementWindow.getExecutedAction();
    
    if (action != TO_ViewManagementWindow.Action.CANCEL)
    {      
      String viewName = viewManagementWindow.getViewName();
      int numberOfColumns = viewManagementWindow.getNumberOfColumns();
      
      switch (action)
      {
        case CREATE_VIEW: 
              {
                // A null name means the dialog gave no usable name; the switch is left without
                // changes, but the column count is still applied below.
                if (viewName == null)
                  break;
                
                // A new view belongs to the logged-in user and is added to memory and the database
                // before its button is created and selected.
                TO_View newView = new TO_View(viewName, TO_User.getUserLoggedIn(), numberOfColumns);
                TO_View.addGlobalView(newView);
                createUpdateViewInDB(newView);            
                createViewButton(newView, true);
                break;
              }
        case EDIT_VIEW:
              {
                if (viewName == null)
                  break;
                
                // Editing always targets the view behind the selected button.
                getActiveView().setViewName(viewName);
                getActiveView().setNumberOfColumns(numberOfColumns);
                createUpdateViewInDB(getActiveView());      
                updateViewButton();
                break;
              }
      }          
      
      // update layout
      GridLayout layout = (GridLayout)mainPanel.getLayout();   
      // The grid was created with 0 rows, so the column count alone decides the row count; for
      // example 5 charts in 2 columns give 3 rows.
      layout.setColumns(numberOfColumns);
      layout.layoutContainer(mainPanel);
    }                
  }  
      
  /**
   * Sets up the static database and schema settings on the event thread before the window is
   * constructed, because the constructor logs in and loads data through DAOs that read them.
   */
  public static void main(String args[])
  {
    java.awt.EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        TO_Static.setRuntimePath(TO_MainWindow.class);
        TO_Static.setPlatform(TO_DataSourceDAOFactory.DAOType.POSTGRESQL);
        TO_Static.setDatabasePort(TO_DataSourceRDBMS.getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType.POSTGRESQL));
        TO_Static.setDatabaseName("postgres");
        TO_Static.setCoreSchemaName("trafficobjects_core");
        TO_Static.setTablesSchemaName("trafficobjects_tables");
        
        TO_MainWindow window = new TO_MainWindow();                
        // The fixed size set after the constructor's pack replaces the packed size.
        window.setSize(1200,600);        
        window.setVisible(true);
      }
    });
  }
  
  /**
   * Wraps a single command in a list so it goes through the worker's list-based queue.
   */
  private void executeCommandsOnChart(TO_ChartCommand _chartCommand)
  {
    List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();
    chartCommands.add(_chartCommand);
    chartWorker.put(chartCommands);
  }
  
  /**
   * Reorders commands so those for charts in the active view come first and the rest follow,
   * keeping the original order within each group; for example A (other view), B, C (active view)
   * becomes B, C, A.
   */
  private void executeCommandsOnCharts(List<TO_ChartCommand> _chartCommands)
  {
    List<TO_ChartCommand> chartsPriorityHigh = new Vector<TO_ChartCommand>();
    List<TO_ChartCommand> chartsPriorityLow = new Vector<TO_ChartCommand>();
    TO_View activeView = getActiveView();
    
    for (TO_ChartCommand chartCommand : _chartCommands)
    {
      // With no active view every command lands in the low-priority list, which keeps its original
      // order.
      if (activeView != null && activeView.getCharts().contains(chartCommand.getChart()))
        chartsPriorityHigh.add(chartCommand);
      else
        chartsPriorityLow.add(chartCommand);
    }

    // The high-priority list is reused as the result, so the low-priority commands are appended
    // after it.
    List<TO_ChartCommand> chartsSorted = chartsPriorityHigh;
    chartsSorted.addAll(chartsPriorityLow);
    
    chartWorker.put(chartsSorted);    
  }
  
  /**
   * Shifts every chart in every view, live or not, by a time unit times an amount; with HOUR and
   * -1 each command carries minus one hour in milliseconds.
   */
  private void incrementTime(TO_Static.TimeUnitEnum _timeUnit, int _amount)
  {
    long millis = TO_Static.convertTimeUnitToMillis(_timeUnit, _amount);
          
    List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();
    
    for (TO_View view : TO_View.getGlobalViews()) 
      for (TO_Chart chart : view.getCharts()) 
      {        
        TO_ChartCommand chartCommand = new TO_ChartCommand(chart);

        // With "History-only displacement" checked only the overlay time moves; otherwise the main
        // time moves.
        if (historyOnlyCheckBoxMenuItem.isSelected())        
          chartCommand.incrementOverlayTimeMillis = millis;
        else        
          chartCommand.incrementMainTimeMillis = millis;
        
        chartCommands.add(chartCommand);                  
      }
  
    executeCommandsOnCharts(chartCommands);    
  }
  
  /**
   * Hands the filter dialog's OK action to filterOkButtonActionPerformed; it is attached to each
   * new dialog in the create and edit handlers.
   */
  ActionListener filterOkButtonActionListener = new ActionListener()
  {
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
      filterOkButtonActionPerformed(evt);
    }
  };
  
  /**
   * Saves the chart configured in the filter dialog: a new chart when the dialog has none,
   * otherwise the edited chart. It then stores the chart in the active view and the database and
   * queues one command to redraw it.
   */
  private void filterOkButtonActionPerformed(ActionEvent evt)
  {        
    TO_Chart chart = filter.getChart();
    
    TO_ChartDAO chartDAO = null;
    
    try
    {
      // The DAO is opened before anything changes; if that fails the handler returns with the
      // dialog still open and nothing modified.
      chartDAO = TO_ChartDAOFactory.getChartDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
    }
    catch (Exception ex)
    {
      System.out.println("filterOkButtonActionPerformed: " + ex);               
      return;
    }
    
    if (filter.getChart() == null)
    {
      // A new chart needs the shared mouse listener just like charts loaded from the database.
      chart = new TO_Chart(filter.getChartName(), TO_User.getUserLoggedIn(), filter.getSeriesDescs(), filter.getChartSeriesMeasures());
      chart.addChartMouseListener(chartMouseListener);
    }
    else
    {
      try
      {
      // The existing chart row is deleted on the same DAO before being reinserted below, and both
      // changes are only committed by the single commit call further down.
      chartDAO.deleteChart(chart);
      chart.setChartName(filter.getChartName());
      chart.setSeriesDescs(filter.getSeriesDescs());
      chart.setSeriesMeasures(filter.getChartSeriesMeasures());            
      }
      catch (Exception ex)
      {        
        System.out.println("filterOkButtonActionPerformed: " + ex);
      }
    }
        
    // Default and active values are set to the same settings, so saving a chart also resets any
    // temporary overlay offset or timespan.
    chart.setTimeGranularity(filter.getTimeGranularity());
    chart.setShowAsPercentage(filter.showAsPercentage());
    chart.setDefaultOverlayOffsetMillis(filter.getHistoryOverlayMillis());        
    chart.setActiveOverlayOffsetMillis(filter.getHistoryOverlayMillis());        
    chart.setDefaultTimespan(filter.getTimespan());
    chart.setActiveTimespan(filter.getTimespan());                              
    
    // The dialog is closed before the database write, so it disappears even if saving fails.
    filter.close();        
    
    try
    {
      // The chart is placed in the view first, because its position in the view is read back from
      // the view and stored with the chart.
      getActiveView().insertUpdateChart(chart);
      int viewChartPosition = getActiveView().getViewChartPosition(chart);
      chartDAO.insertUpdateChart(getActiveView(), chart, viewChartPosition);
      chartDAO.commit();
      // A command with no time fields set is queued so the worker redraws the saved chart.
      executeCommandsOnChart(new TO_ChartCommand(chart));
    }
    catch (Exception ex)
    {
      chartDAO.rollback();
      System.out.println("filterOkButtonActionPerformed: " + ex);      
    }
    finally
    {
      chartDAO.close();
    }    

    // Repaint so a new chart's panel appears in the grid.
    paintChartView();                  
  }
     
  /** This method is called from within the constructor to
   * initialize the form.
   */

  private void initComponents()//GEN-BEGIN:initComponents
  {
    chartViewButtonGroup = new javax.swing.ButtonGroup();
    userViewsButtonGroup = new javax.swing.ButtonGroup();
    menuPopupMenu = new javax.swing.JPopupMenu();
    availableUserViewsMenu = new javax.swing.JMenu();
    editMenu = new javax.swing.JMenu();
    createChartMenuItem = new javax.swing.JMenuItem();
    jSeparator2 = new javax.swing.JSeparator();
    createViewMenuItem = new javax.swing.JMenuItem();
    editViewMenuItem = new javax.swing.JMenuItem();
    deleteViewMenuItem = new javax.swing.JMenuItem();
    changeUserViewsMenuItem = new javax.swing.JMenuItem();
    jSeparator3 = new javax.swing.JSeparator();
    historyOnlyCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    exportMenuItem = new javax.swing.JMenuItem();
    jSeparator4 = new javax.swing.JSeparator();
    aboutMenuItem = new javax.swing.JMenuItem();
    chartRightMousePopupMenu = new javax.swing.JPopupMenu();
    editChartMenuItem = new javax.swing.JMenuItem();
    jSeparator1 = new javax.swing.JSeparator();
    deleteMenu = new javax.swing.JMenu();
    deleteChartMenuItem = new javax.swing.JMenuItem();
    barPanel = new javax.swing.JPanel();
    timePanel = new javax.swing.JPanel();
    menuButton = new javax.swing.JButton();
    timeButton = new javax.swing.JButton();
    jPanel1 = new javax.swing.JPanel();
    hourLabel = new javax.swing.JLabel();
    hourLessButton = new javax.swing.JButton();
    hourMoreButton = new javax.swing.JButton();
    jPanel2 = new javax.swing.JPanel();
    dayLabel = new javax.swing.JLabel();
    dayLessButton = new javax.swing.JButton();
    dayMoreButton = new javax.swing.JButton();
    viewScrollPane = new javax.swing.JScrollPane();
    viewButtonsPanel = new javax.swing.JPanel();
    viewArrowsPanel = new javax.swing.JPanel();
    left = new javax.swing.JButton();
    right = new javax.swing.JButton();
    mainScrollPane = new javax.swing.JScrollPane();
    mainPanel = new javax.swing.JPanel();

    availableUserViewsMenu.setText("Views");
    menuPopupMenu.add(availableUserViewsMenu);

    editMenu.setText("Edit");

    createChartMenuItem.setText("Create chart...");
    createChartMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        createChartMenuItemActionPerformed(evt);
      }
    });

    editMenu.add(createChartMenuItem);

    editMenu.add(jSeparator2);

    createViewMenuItem.setText("Create view...");
    createViewMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        createViewMenuItemActionPerformed(evt);
      }
    });

    editMenu.add(createViewMenuItem);

    editViewMenuItem.setText("Edit view...");
    editViewMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        editViewMenuItemActionPerformed(evt);
      }
    });

    editMenu.add(editViewMenuItem);

    deleteViewMenuItem.setText("Delete view");
    deleteViewMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        deleteViewMenuItemActionPerformed(evt);
      }
    });

    editMenu.add(deleteViewMenuItem);

    changeUserViewsMenuItem.setText("Activate external views...");
    changeUserViewsMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        changeUserViewsMenuItemActionPerformed(evt);
      }
    });

    editMenu.add(changeUserViewsMenuItem);

    menuPopupMenu.add(editMenu);

    menuPopupMenu.add(jSeparator3);

    historyOnlyCheckBoxMenuItem.setText("History-only displacement");
    historyOnlyCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener()
    {
      public void itemStateChanged(java.awt.event.ItemEvent evt)
      {
        historyOnlyCheckBoxMenuItemItemStateChanged(evt);
      }
    });

    menuPopupMenu.add(historyOnlyCheckBoxMenuItem);

    exportMenuItem.setText("Export...");
    exportMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        exportMenuItemActionPerformed(evt);
      }
    });

    menuPopupMenu.add(exportMenuItem);

    menuPopupMenu.add(jSeparator4);

    aboutMenuItem.setText("About...");
    aboutMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        aboutMenuItemActionPerformed(evt);
      }
    });

    menuPopupMenu.add(aboutMenuItem);

    editChartMenuItem.setText("Edit chart...");
    editChartMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        editChartMenuItemActionPerformed(evt);
      }
    });

    chartRightMousePopupMenu.add(editChartMenuItem);

    chartRightMousePopupMenu.add(jSeparator1);

    deleteMenu.setText("Delete chart");

    deleteChartMenuItem.setText("Delete chart (permanently)");
    deleteChartMenuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        deleteChartMenuItemActionPerformed(evt);
      }
    });

    deleteMenu.add(deleteChartMenuItem);

    chartRightMousePopupMenu.add(deleteMenu);

    // Closing the window ends the whole process through exitForm.
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(java.awt.event.WindowEvent evt)
      {
        exitForm(evt);
      }
    });

    barPanel.setLayout(new javax.swing.BoxLayout(barPanel, javax.swing.BoxLayout.LINE_AXIS));

    timePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

    menuButton.setText("Menu");
    menuButton.setFocusPainted(false);
    menuButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
    menuButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        menuButtonActionPerformed(evt);
      }
    });

    timePanel.add(menuButton);

    timeButton.setText("Time");
    timeButton.setFocusPainted(false);
    timeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
    timeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        timeButtonActionPerformed(evt);
      }
    });

    timePanel.add(timeButton);

    jPanel1.setBackground(new java.awt.Color(211, 211, 255));
    jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
    jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

    hourLabel.setText("Hour");
    jPanel1.add(hourLabel);

    hourLessButton.setText("<");
    hourLessButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    hourLessButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        hourLessButtonActionPerformed(evt);
      }
    });

    jPanel1.add(hourLessButton);

    hourMoreButton.setText(">");
    hourMoreButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    hourMoreButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        hourMoreButtonActionPerformed(evt);
      }
    });

    jPanel1.add(hourMoreButton);

    timePanel.add(jPanel1);

    jPanel2.setBackground(new java.awt.Color(211, 211, 255));
    jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
    jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

    dayLabel.setText("Day");
    jPanel2.add(dayLabel);

    dayLessButton.setText("<");
    dayLessButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    dayLessButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        dayLessButtonActionPerformed(evt);
      }
    });

    jPanel2.add(dayLessButton);

    dayMoreButton.setText(">");
    dayMoreButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    dayMoreButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        dayMoreButtonActionPerformed(evt);
      }
    });

    jPanel2.add(dayMoreButton);

    timePanel.add(jPanel2);

    barPanel.add(timePanel);

    viewScrollPane.setBorder(null);
    // Both scroll bars are hidden; the view buttons are scrolled with the arrow buttons through
    // scrollViews.
    viewScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    viewScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    viewScrollPane.setAutoscrolls(true);

    // View buttons are right-aligned with no horizontal gap.
    viewButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 1));

    viewScrollPane.setViewportView(viewButtonsPanel);

    barPanel.add(viewScrollPane);

    viewArrowsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 3));

    left.setText("<");
    left.setMargin(new java.awt.Insets(0, 0, 0, 0));
    left.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        leftActionPerformed(evt);
      }
    });

    viewArrowsPanel.add(left);

    right.setText(">");
    right.setMargin(new java.awt.Insets(0, 0, 0, 0));
    right.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        rightActionPerformed(evt);
      }
    });

    viewArrowsPanel.add(right);

    barPanel.add(viewArrowsPanel);

    getContentPane().add(barPanel, java.awt.BorderLayout.NORTH);

    mainScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    mainPanel.setBackground(new java.awt.Color(255, 255, 255));
    mainPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
    mainPanel.setPreferredSize(new java.awt.Dimension(100, 500));
    // Zero rows means GridLayout derives the row count from the number of chart panels and the
    // column count, which is changed per view in paintChartView and createEditViewUI.
    mainPanel.setLayout(new java.awt.GridLayout(0, 1));

    mainScrollPane.setViewportView(mainPanel);

    getContentPane().add(mainScrollPane, java.awt.BorderLayout.CENTER);

    pack();
  }//GEN-END:initComponents

  private void aboutMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_aboutMenuItemActionPerformed
  {//GEN-HEADEREND:event_aboutMenuItemActionPerformed
    // Shows the About panel inside a message window created with a true flag; pack sizes it to the
    // panel.
    TO_MessageWindow aboutWindow = new TO_MessageWindow(this, true);
    aboutWindow.setTitle("About");
    aboutWindow.setPanel(new TO_AboutUI());
    aboutWindow.pack();
    aboutWindow.setVisible(true);            
  }//GEN-LAST:event_aboutMenuItemActionPerformed

  private void dayMoreButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_dayMoreButtonActionPerformed
  {//GEN-HEADEREND:event_dayMoreButtonActionPerformed
    // Moves one day later; the chosen direction and history-only mode are applied in
    // incrementTime.
    incrementTime(TO_Static.TimeUnitEnum.DAY, 1);
  }//GEN-LAST:event_dayMoreButtonActionPerformed

  private void dayLessButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_dayLessButtonActionPerformed
  {//GEN-HEADEREND:event_dayLessButtonActionPerformed
    // Moves one day earlier.
    incrementTime(TO_Static.TimeUnitEnum.DAY, -1);
  }//GEN-LAST:event_dayLessButtonActionPerformed

  private void hourMoreButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_hourMoreButtonActionPerformed
  {//GEN-HEADEREND:event_hourMoreButtonActionPerformed
    // Moves one hour later.
    incrementTime(TO_Static.TimeUnitEnum.HOUR, 1);
  }//GEN-LAST:event_hourMoreButtonActionPerformed

  private void hourLessButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_hourLessButtonActionPerformed
  {//GEN-HEADEREND:event_hourLessButtonActionPerformed
    // Moves one hour earlier.
    incrementTime(TO_Static.TimeUnitEnum.HOUR, -1);
  }//GEN-LAST:event_hourLessButtonActionPerformed

  private void editChartMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_editChartMenuItemActionPerformed
  {//GEN-HEADEREND:event_editChartMenuItemActionPerformed
    // Resolves the right-clicked JFreeChart to its TO_Chart so the dialog opens prefilled with
    // that chart's settings.
    TO_Chart chart = TO_View.getChart(TO_View.getGlobalViews(), selectedJFreeChart);        
    // The dialog is created with a false flag and its result arrives through the OK and Cancel
    // listeners rather than after setVisible.
    filter = new TO_ChartFilterWindow(this, false, chart);
    filter.setOkEventListener(filterOkButtonActionListener);
    filter.setCancelEventListener(filterCancelButtonActionListener);    
    filter.setVisible(true);            
  }//GEN-LAST:event_editChartMenuItemActionPerformed

  private void createViewMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_createViewMenuItemActionPerformed
  {//GEN-HEADEREND:event_createViewMenuItemActionPerformed
    // A new view starts with no name and one column.
    createEditViewUI(TO_ViewManagementWindow.Action.CREATE_VIEW, null, 1);
  }//GEN-LAST:event_createViewMenuItemActionPerformed
   
  private void viewToggleButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_viewToggleButtonActionPerformed
  {//GEN-HEADEREND:event_viewToggleButtonActionPerformed
    JToggleButton viewButtonSel = (JToggleButton)evt.getSource();    
    // Only a button that ends up selected triggers a repaint; clicking the already selected button
    // repaints the same view again.
    if (viewButtonSel.isSelected())
      paintChartView();        
  }//GEN-LAST:event_viewToggleButtonActionPerformed
  
  /**
   * Scroll the view buttons panel
   *    
   * @param _direction scrolls left if direction is SwingConstants.WEST, scrolls right otherwise
   */
  private void scrollViews(int _direction)
  {        
    // Each click scrolls 40 pixels. Going west from x=30 gives -10, which is clamped to 0. Going
    // east with a 500-pixel panel and a 300-pixel viewport caps x at 200, so 180 becomes 200
    // rather than 220.
    int translation = 40;    
    JViewport viewport = viewScrollPane.getViewport();
    Point point = viewport.getViewPosition();
  
    if (_direction == javax.swing.SwingConstants.WEST)
    {
      point.translate(-translation, 0);                                            
      point.x = Math.max(point.x, 0);            
    }
    else
    {      
      point.translate(translation, 0);      
      point.x = Math.min(point.x, viewButtonsPanel.getWidth() - viewport.getViewRect().width);      
    }        
    
    viewport.setViewPosition(point);     
  }
  
  private void chartRightMouseClickedPerformed(ChartMouseEvent evt)
  {
    // Editing and deleting are enabled only when a view is active and the displayed views are the
    // logged-in user's own; the == compares object identity, not names.
    editChartMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());        
    deleteChartMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());          
    // The popup opens at the click point on the component that received the mouse event.
    chartRightMousePopupMenu.show(evt.getTrigger().getComponent(), evt.getTrigger().getX(), evt.getTrigger().getY());    
  }
  
  private void chartLeftMouseClickedPerformed(ChartMouseEvent evt)
  {
    // Marks the clicked chart by giving its panel a lowered bevel border.
    JFreeChart jFreeChart = evt.getChart();
    TO_Chart chart = TO_View.getChart(TO_View.getGlobalViews(), jFreeChart);
    chart.getChartPanel().setBorder(new BevelBorder(BevelBorder.LOWERED));        
  }
  
  private void createChartMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_createChartMenuItemActionPerformed
  {//GEN-HEADEREND:event_createChartMenuItemActionPerformed
    // A chart must belong to a view, so with no active view the request just beeps.
    if (getActiveView() == null)
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    
    filter = new TO_ChartFilterWindow(this, false);
    filter.setOkEventListener(filterOkButtonActionListener);
    filter.setCancelEventListener(filterCancelButtonActionListener);
    filter.setVisible(true);          
  }//GEN-LAST:event_createChartMenuItemActionPerformed

  private void menuButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_menuButtonActionPerformed
  {//GEN-HEADEREND:event_menuButtonActionPerformed
    JButton button = (JButton)evt.getSource();    
    // Before showing the menu, each item is enabled from the current state: chart and view editing
    // need the user's own views, and editing needs an active view.
    createChartMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());    
    createViewMenuItem.setEnabled(TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());
    editViewMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());
    // A view can be deleted only when it holds no charts.
    deleteViewMenuItem.setEnabled(getActiveView() != null && getActiveView().getCharts().size() == 0 && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());    
    // The popup is placed directly below the Menu button.
    menuPopupMenu.show(button, 0, button.getHeight());
  }//GEN-LAST:event_menuButtonActionPerformed
  
  /**
   * Hands the filter dialog's Cancel action to filterCancelButtonActionPerformed.
   */
  ActionListener filterCancelButtonActionListener = new ActionListener()
  {
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
      filterCancelButtonActionPerformed(evt);
    }
  };
    
  private JMenuItem aboutMenuItem;
  private javax.swing.JMenu availableUserViewsMenu;
  private javax.swing.JPanel barPanel;
  private javax.swing.JMenuItem changeUserViewsMenuItem;
  private javax.swing.JPopupMenu chartRightMousePopupMenu;
  private javax.swing.ButtonGroup chartViewButtonGroup;
  private javax.swing.JMenuItem createChartMenuItem;
  private javax.swing.JMenuItem createViewMenuItem;
  private javax.swing.JLabel dayLabel;
  private javax.swing.JButton dayLessButton;
  private javax.swing.JButton dayMoreButton;
  private javax.swing.JMenuItem deleteChartMenuItem;
  private javax.swing.JMenu deleteMenu;
  private javax.swing.JMenuItem deleteViewMenuItem;
  private javax.swing.JMenuItem editChartMenuItem;
  private javax.swing.JMenu editMenu;
  private javax.swing.JMenuItem editViewMenuItem;
  private javax.swing.JMenuItem exportMenuItem;
  private javax.swing.JCheckBoxMenuItem historyOnlyCheckBoxMenuItem;
  private javax.swing.JLabel hourLabel;
  private javax.swing.JButton hourLessButton;
  private javax.swing.JButton hourMoreButton;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JSeparator jSeparator3;
  private javax.swing.JSeparator jSeparator4;
  private javax.swing.JButton left;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JScrollPane mainScrollPane;
  private javax.swing.JButton menuButton;
  private javax.swing.JPopupMenu menuPopupMenu;
  private javax.swing.JButton right;
  private javax.swing.JButton timeButton;
  private javax.swing.JPanel timePanel;
  private javax.swing.ButtonGroup userViewsButtonGroup;
  private javax.swing.JPanel viewArrowsPanel;
  private javax.swing.JPanel viewButtonsPanel;
  private javax.swing.JScrollPane viewScrollPane;
  // End of variables declaration//GEN-END:variables

  private long getActiveViewId()
  {
    // The view id is taken from the selected button's action command; 0 is returned when no view
    // button is selected.
    JToggleButton selectedViewButton = getSelection(chartViewButtonGroup);
    if (selectedViewButton == null)
      return 0;      
    return Long.parseLong(selectedViewButton.getActionCommand());    
  }
  
  private TO_View getActiveView()
  {    
    // Looks the id up in the global view list.
    return TO_View.getView(TO_View.getGlobalViews(), getActiveViewId());
  }
  
  private void filterCancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_filterCancelButtonActionPerformed
  {//GEN-HEADEREND:event_filterCancelButtonActionPerformed
    // Closes the filter dialog without saving anything.
    filter.close();    
  }//GEN-LAST:event_filterCancelButtonActionPerformed
   
  /**
   * Rebuilds the grid from scratch for the active view: remove all panels, set the view's column
   * count, then add each chart's panel in the view's chart order.
   */
  private void paintChartView()
  {  
    mainPanel.removeAll();
                                    
    TO_View view = getActiveView();
    if (view == null)     
    {
      // With no active view the grid is left empty and repainted so old panels disappear.
      mainPanel.repaint();
      return;
    }        
            
    GridLayout layout = (GridLayout)mainPanel.getLayout();   
    layout.setColumns(view.getNumberOfColumns());
    layout.layoutContainer(mainPanel);
            
    for (TO_Chart chart : view.getCharts())
    {      
      ChartPanel chartPanel = chart.getChartPanel();
      mainPanel.add(chartPanel);
    }        
    
    // validate lays out the newly added panels before repaint draws them.
    mainPanel.validate();
    mainPanel.repaint();
  }
  
  /**
   * Finds the button whose model is the group's selected model by identity; returns null when
   * nothing is selected.
   */
  public JToggleButton getSelection(ButtonGroup group)
  { 
    for (Enumeration e = group.getElements(); e.hasMoreElements(); )
    { 
      JToggleButton b = (JToggleButton)e.nextElement();
      if (b.getModel() == group.getSelection())
        return b;
    }
    
    return null;
  }
  
  private void exitForm(java.awt.event.WindowEvent evt)//GEN-FIRST:event_exitForm
  {//GEN-HEADEREND:event_exitForm
    // Ends the process as soon as the window is closing.
    System.exit(0);
  }//GEN-LAST:event_exitForm

  private void deleteChartMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteChartMenuItemActionPerformed
  {//GEN-HEADEREND:event_deleteChartMenuItemActionPerformed
    // The popup is hidden before the database call so it does not stay open while the delete runs.
    chartRightMousePopupMenu.setVisible(false);
    TO_Chart chart = TO_View.getChart(TO_View.getGlobalViews(), selectedJFreeChart);        
    deleteChart(chart);
  }//GEN-LAST:event_deleteChartMenuItemActionPerformed

  /**
   * Lets the user choose whose views may be shown; on OK the choice is saved to the user record,
   * the displayed views reset to the user's own, and the Views submenu and title are rebuilt.
   */
  private void changeUserViewsMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_changeUserViewsMenuItemActionPerformed
  {//GEN-HEADEREND:event_changeUserViewsMenuItemActionPerformed
    try
    {
      userViewsWindow = new TO_UserViewsWindow(this);
    }
    catch (Exception ex)
    {      
      System.out.println(ex.getMessage());
    }
    
    // The return status is read right after setVisible, so the dialog must have closed by then.
    userViewsWindow.setVisible(true);                
    
    TO_UserViewsWindow.ReturnStatus returnStatus = userViewsWindow.getReturnStatus();    
    switch (returnStatus)
    {
      case OK:
              // The selection is copied into a new Vector before it is stored on the user.
              TO_User.getUserLoggedIn().setShowViewsFromUsers(new Vector<TO_User>(userViewsWindow.getSelectedUsers()));
              TO_User.getUserLoggedIn().setSelectedUserViews(TO_User.getUserLoggedIn());
              
              try
              {
                TO_User.updateUserDB(TO_User.getUserLoggedIn());
              }
              catch (Exception ex)
              {
                System.out.println(ex.getMessage());
              }
              
              // If the logged-in user's own name is in the new list, rebuilding the menu selects
              // that item and its listener reloads the views.
              updateUserViewsMenu();        
    
              updateWindowTitle();
              break;
    }    
  }//GEN-LAST:event_changeUserViewsMenuItemActionPerformed

  private void leftActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_leftActionPerformed
  {//GEN-HEADEREND:event_leftActionPerformed
    // Scrolls the view button strip 40 pixels to the left.
    scrollViews(javax.swing.SwingConstants.WEST);
  }//GEN-LAST:event_leftActionPerformed

  private void rightActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_rightActionPerformed
  {//GEN-HEADEREND:event_rightActionPerformed
    // Scrolls the view button strip 40 pixels to the right.
    scrollViews(javax.swing.SwingConstants.EAST);
  }//GEN-LAST:event_rightActionPerformed

  private void editViewMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editViewMenuItemActionPerformed
  {//GEN-HEADEREND:event_editViewMenuItemActionPerformed
    // The dialog opens prefilled with the active view's current name and column count.
    createEditViewUI(TO_ViewManagementWindow.Action.EDIT_VIEW, getActiveView().getViewName(), getActiveView().getNumberOfColumns());
  }//GEN-LAST:event_editViewMenuItemActionPerformed

  private void deleteViewMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteViewMenuItemActionPerformed
  {//GEN-HEADEREND:event_deleteViewMenuItemActionPerformed
    // Order matters: every step reads the active view from the selected button, so the button is
    // removed last.
    deleteViewInDB(getActiveView());
    
    TO_View.deleteGlobalView(getActiveView());
            
    // Every remaining view is written to the database again after the delete.
    for (TO_View view : TO_View.getGlobalViews())
      createUpdateViewInDB(view);
        
    deleteViewButton();
  }//GEN-LAST:event_deleteViewMenuItemActionPerformed

  private void historyOnlyCheckBoxMenuItemItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_historyOnlyCheckBoxMenuItemItemStateChanged
  {//GEN-HEADEREND:event_historyOnlyCheckBoxMenuItemItemStateChanged
    // The check box state is read directly in incrementTime, so nothing needs to happen when it
    // changes.
    if (evt.getStateChange() == ItemEvent.DESELECTED) {}
  }//GEN-LAST:event_historyOnlyCheckBoxMenuItemItemStateChanged

  private void timeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_timeButtonActionPerformed
  {//GEN-HEADEREND:event_timeButtonActionPerformed
    // The time dialog is placed right below the Time button, using the button's screen position
    // shifted down by its height.
    JButton button = (JButton)evt.getSource();
    Point point = button.getLocationOnScreen();
    point.translate(0, button.getHeight());
    
    // The dialog gets the active view and the shared now; after it closes only RET_OK produces
    // commands.
    TO_TimeUI dialog = new TO_TimeUI(this, true, getActiveView(), now);
    dialog.setLocation(point);
    dialog.setVisible(true);
    
    if (dialog.getReturnStatus() != TO_TimeUI.ReturnStatus.RET_OK)              
      return;
    
    List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();    
                                    
    Date mainTime = dialog.getMainTime();
    Date overlayTime = dialog.getOverlayTime();
    Long timespan = dialog.getTimeSpanMillis();            
    
    // Builds one command per chart the dialog chose; each of main time, overlay and timespan is
    // either reset or set, or left out when the dialog gave no value.
    for (TO_Chart chart : dialog.getAffectedCharts())
    {
      TO_ChartCommand chartCommand = new TO_ChartCommand(chart);
                      
      // Going live stamps the chart with a copy of the current time.
      if (dialog.isLive())
      {
        chartCommand.live = true;
        chartCommand.activeMainTime = new Date(now.getTime());
      }
      else if (mainTime != null)
      {
        // A fixed main time takes the current minute of now; for example 14:00 chosen at 09:37
        // becomes 14:37, with all other fields kept from the chosen time.
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);

        Calendar cal = Calendar.getInstance();
        cal.setTime(mainTime);
        cal.set(Calendar.MINUTE, calNow.get(Calendar.MINUTE));

        chartCommand.live = false;        
        chartCommand.activeMainTime = new Date(cal.getTimeInMillis());        
      }
            
      if (dialog.isRevertOverlayTime())
        chartCommand.revertOverlayTime = true;
      else if (overlayTime != null)
      {        
        // The overlay is aligned to whole days away from the chart's own active main time, not
        // from the new main time set above.
        Date chartMainTime = chart.getActiveMainTime();
        
        // whole days between the chart's main time and the chosen overlay time
        long daysOffset = ((overlayTime.getTime() - chartMainTime.getTime()) / 1000) / 60 / 60 / 24; 
        
        // an overlay after the main time is rounded up to the next full day
        if (overlayTime.after(chartMainTime))                        
          daysOffset++;
          
        // The offset is a long, so the day count multiplies in long arithmetic. Traces: an overlay
        // 2.5 days before the main time truncates to -2 and lands 2 days before; 1.5 days after
        // gives 1, raised to 2; exactly 3 days after gives 3, raised to 4.
        Date fullDayAdjustedTime = new Date(chartMainTime.getTime() + (daysOffset * 24 * 60 * 60 * 1000));
        chartCommand.activeOverlayTime = fullDayAdjustedTime;
      }
      
      // The timespan is either reset to the chart's default or set to the chosen milliseconds;
      // null leaves it as it is.
      if (dialog.isRevertTimespan())
        chartCommand.revertTimespan = true;
      else if (timespan != null)        
        chartCommand.timespanMillis = timespan;          
        
      chartCommands.add(chartCommand);                  
    }
      
    // Queued with the active view's charts first, like every other batch.
    executeCommandsOnCharts(chartCommands);        
  }//GEN-LAST:event_timeButtonActionPerformed

  private void exportMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_exportMenuItemActionPerformed
  {//GEN-HEADEREND:event_exportMenuItemActionPerformed
    // The default file is data/trafficobjects_export_<yyyyMMdd_HHmm>.csv under the runtime path,
    // so exports made in the same minute share a name.
    SimpleDateFormat timeFileFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
    String directoryName = TO_Static.getRuntimePath() + "/" + "data";        
    String fileName = "trafficobjects_export_" + timeFileFormat.format(new Date()) + ".csv";
    String fullPath = directoryName + "/" + fileName;
    
    // The export dialog picks which charts to export, and its return status is read after
    // setVisible.
    TO_ExportUI exportUI = new TO_ExportUI(new JFrame(), true, getActiveView(), fullPath);
    exportUI.setVisible(true);
    
    if (exportUI.getReturnStatus() != TO_ExportUI.RET_OK)
      return;
      
    try
    {
      // mkdir creates only the last directory level; if it fails the export silently stops.
      File file = new File(directoryName);
      if (!file.exists())
        if (!file.mkdir())
          return;
    }
    catch(Exception ex)
    {
      System.out.println(ex.getMessage());
      return;      
    }    
     
    // Row timestamps are written to the minute.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        
    // try-with-resources closes the file even when a write throws.
    try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fullPath)))
    {            
      // The worker is paused while the charts' series are read.
      chartWorker.pause();
      
      for (TO_Chart chart : exportUI.getAffectedCharts())
      {
        // The first series measure is the master: its periods decide the rows. Charts with no
        // measures, or an empty master, are skipped.
        Iterator<TO_SeriesMeasure> iterSeriesMeasure = chart.getSeriesMeasures().iterator();
        if (!iterSeriesMeasure.hasNext())
          continue;
        
        TO_SeriesMeasure seriesMeasureMaster = iterSeriesMeasure.next();
        if (seriesMeasureMaster.getTimeSeriesCount() == 0)
          continue;
                                          
        // Header line: the chart name, then the key of the first time series of every non-empty
        // measure.
        bufferedWriter.write("Chart: " + chart.getChartName());                        
              
        for (TO_SeriesMeasure seriesMeasure : chart.getSeriesMeasures())
          if (seriesMeasure.getTimeSeriesCount() > 0)
          {
            TimeSeries timeSeries = seriesMeasure.getTimeSeries(0);
            bufferedWriter.write("," + timeSeries.getKey());            
          }
              
        bufferedWriter.newLine();
                                
        // Only time series index 0 of each measure is exported.
        TimeSeries timeSeriesMaster = seriesMeasureMaster.getTimeSeries(0);
        for (int itemIndexMaster = 0; itemIndexMaster < timeSeriesMaster.getItemCount(); itemIndexMaster++)
        {
          TimeSeriesDataItem dataItemMaster = timeSeriesMaster.getDataItem(itemIndexMaster);
          
          RegularTimePeriod periodMaster = dataItemMaster.getPeriod();
                
          // Each row starts with the start of the master period.
          bufferedWriter.write(dateFormat.format(dataItemMaster.getPeriod().getStart()));              
          
          for (TO_SeriesMeasure seriesMeasure : chart.getSeriesMeasures())
            if (seriesMeasure.getTimeSeriesCount() > 0 )
            {                              
              TimeSeries timeSeries = seriesMeasure.getTimeSeries(0);
              // Values are looked up by the master's period; a measure with no item at that period
              // writes the text null.
              bufferedWriter.write("," + timeSeries.getValue(periodMaster));            
            }
                          
          bufferedWriter.newLine();
        }    
      }
    }
    catch(Exception ex) 
    {
      System.out.println(ex.getMessage());      
    }
    finally
    {
      chartWorker.run();
    }
  }//GEN-LAST:event_exportMenuItemActionPerformed
}
