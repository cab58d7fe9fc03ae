/*
 * Serializes chart refresh requests through one background worker. Callers hand batches of
 * commands to put, which merges them with queued commands for the same chart. Pause, run and
 * cancel move commands between a running and a parked queue under a shared lock, and set the state
 * that decides which queue put fills. Call loops taking commands from the running queue, applies
 * their time settings to the chart, loads data on this thread, and posts prepare and done painters
 * to the Swing event thread around the load.
 */
package to_client;

import java.awt.EventQueue;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class
TO_ChartWorker implements Callable<TO_ChartWorker>
{
    enum               State
    {
        INIT, RUN, PAUSE, CANCEL
    }

    /**
     * The loop takes commands only from this queue; it holds at most 1000, and offer drops
     * anything past that.
     */
    private ArrayBlockingQueue<TO_ChartCommand> chartCommandsRunning
                                        = new ArrayBlockingQueue<TO_ChartCommand>( 1000 );

    /**
     * Holds commands before start or while paused, so take sees none of them until run moves them
     * back.
     */
    private ArrayBlockingQueue<TO_ChartCommand> chartCommandsParked
                                        = new ArrayBlockingQueue<TO_ChartCommand>( 1000 );

    /**
     * Read and written only while lock is held; it decides which queue put drains and refills.
     */
    private               State state   = State.INIT;

    private final Lock    lock          = new ReentrantLock();
/*
 * Items are dropped if the ArrayBlockingQueue is full, until room is available
 * */
    public void
    put( List<TO_ChartCommand> _newChartCommands )
    {
        if( _newChartCommands.size() == 0 )
            return;

        lock.lock();

        List<TO_ChartCommand> oldChartCommands = new Vector<TO_ChartCommand>();
        List<TO_ChartCommand> finalChartCommands = new Vector<TO_ChartCommand>();

        // Draining the whole queue lets the merge see every pending command; in CANCEL the new
        // batch is discarded.
        switch( state )
        {
            case RUN:
            {
                chartCommandsRunning.drainTo( oldChartCommands );
                break;
            }
            case INIT:
            case PAUSE:
            {
                chartCommandsParked.drainTo( oldChartCommands );
                break;
            }
            case CANCEL:
                 lock.unlock();
                 return;
        }

        /*
         * This code is going to end up deleting intermediate states of the same chart whenever possible. Consider the scenario when drain to is called on an ArrayBlockingQueue containing 5 commands for the same chart.
         * This code will look for older chart commands for the same chart: if found, it will modify them rather than add a new one.
         * */

        for( TO_ChartCommand newChartCommand : _newChartCommands )
        {
            boolean found = false;
            ListIterator<TO_ChartCommand> iter = oldChartCommands.listIterator();
            while( iter.hasNext() )
            {

                TO_ChartCommand oldChartCommand = iter.next();
                // Example: queued [A1, B1] and new [A2, C1], with A, B, C as chart ids; A1 absorbs
                // A2, so the queue becomes [A1, C1, B1], with merged and new commands ahead of
                // untouched old ones. Every queued command with a matching id is updated, not only
                // the first.
                if( oldChartCommand.getChart().getChartId() == newChartCommand.getChart().getChartId() )
                {
                    oldChartCommand.update( newChartCommand );
                    finalChartCommands.add( oldChartCommand );
                    iter.remove();
                    found = true;
                }
            }

            if( !found )
                finalChartCommands.add( newChartCommand );
        }

        for( TO_ChartCommand oldChartCommand : oldChartCommands )
            finalChartCommands.add( oldChartCommand );

        for( TO_ChartCommand chartCommand : finalChartCommands )
        {
            switch( state )
            {
                case RUN:
                    // offer returns false without waiting when the queue is full, so the command
                    // is lost.
                    chartCommandsRunning.offer( chartCommand );
                    break;
                default:
                    chartCommandsParked.offer( chartCommand );
            }

        }

        lock.unlock();
    }

    public void
    cancel()
    {
        lock.lock();
        chartCommandsRunning.clear();
        chartCommandsParked.clear();

        state = State.CANCEL;

        lock.unlock();
    }

    public void
    pause()
    {
        lock.lock();
        // Emptying the running queue makes a waiting take keep blocking while paused.
        chartCommandsRunning.drainTo( chartCommandsParked );
        state = State.PAUSE;
        lock.unlock();
    }

    public void
    run()
    {
        lock.lock();
        chartCommandsParked.drainTo( chartCommandsRunning );
        state = State.RUN;
        lock.unlock();
    }

    private void
    loop () throws Exception
    {
        TO_ChartCommand chartCommand = null;

        // Moves any commands queued during INIT or PAUSE into the running queue and sets RUN.
        run();

        while( true )/*Blocking loop until the thread is interrupted*/
        {
              // take blocks until a command arrives; an interruption throws out of the loop, the
              // only way it ends.
              chartCommand = chartCommandsRunning.take();
              TO_Chart chart = chartCommand.getChart();


              /*
               * Set new time data for the chart
               * */
              if( chartCommand.live != null )
                  chart.setLive( chartCommand.live );

              // Each field is applied only when set, in this fixed order, so one command can carry
              // several changes.
              if( chartCommand.activeMainTime != null )
                  chart.setActiveMainTime( chartCommand.activeMainTime );
              if( chartCommand.activeOverlayTime != null )
                  chart.setActiveOverlayTime( chartCommand.activeOverlayTime );

              if( chartCommand.overlayOffsetMillis != null )
                  chart.setActiveOverlayOffsetMillis( chartCommand.overlayOffsetMillis );

              if( ( chartCommand.revertOverlayTime != null ) && chartCommand.revertOverlayTime )
                  chart.revertOverlayTime();

              if( ( chartCommand.revertTimespan != null ) && chartCommand.revertTimespan )
                  chart.revertTimespan();

              if( chartCommand.timespanMillis != null )
                  chart.setActiveTimespan( chartCommand.timespanMillis );

              if( chartCommand.incrementMainTimeMillis != null )
              {
                  // Index 0 goes with the main-time increment and 1 with the overlay one.
                  chart.incrementTime( 0, chartCommand.incrementMainTimeMillis );
              }
              if( chartCommand.incrementOverlayTimeMillis != null )
              {
                  chart.incrementTime( 1, chartCommand.incrementOverlayTimeMillis );
              }


              /*
               * Heavy data loading is performed on this background thread; the chart is marked as updating
               * on the EDT before, and its appearance is updated on the EDT afterwards.
               * */
              EventQueue.invokeLater( new TO_ChartPainter( chart, TO_ChartPainter.ChartAction.PREPARE ) );

              // A failed load is printed and the loop continues; DONE is still posted, and the
              // painter's finally block then marks the chart updated.
              try
              {
                  chart.loadChartData();
              }
              catch( Exception ex )
              {
                  ex.printStackTrace();
              }

              EventQueue.invokeLater( new TO_ChartPainter( chart, TO_ChartPainter.ChartAction.DONE ) );

        }

   }

    @Override
    public TO_ChartWorker
    call() throws Exception
    {
        // loop never returns normally, so call ends only with an exception and the return is not
        // reached.
        loop();
        return this;
    }
}
