package to_client;

/*
 * 2 operations are performed.
 *   - first a 'GUI preparation' operation, run before heavy data loading on a background thread, marks the chart as background updating.
 *   - second a 'done' operation updates the chart appearance with the new chart data and marks the chart as updated.
 * */
public class
TO_ChartPainter implements Runnable
{
    public enum      ChartAction
    {
        PREPARE,
        DONE
    }
    private TO_Chart chart = null;

    private ChartAction chartAction = null;

    TO_ChartPainter( TO_Chart _chart, ChartAction _chartAction )
    {
        chart       = _chart;
        chartAction = _chartAction;
    }

    public void
    run()
    {
        switch( chartAction )
        {
            case PREPARE:
              chart.setBackgroundUpdating();
              break;
            case DONE:
              try
              {
                  chart.updateChartAppearanceEDT();
              }
              catch( Exception ex )
              {
                  ex.printStackTrace();
              }
              finally
              {
                  chart.setBackgroundUpdated();
              }
              break;
        }
    }
}
