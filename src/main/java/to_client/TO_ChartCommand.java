/*
 * Collects pending changes to a chart, where a null field means "no change requested". The update
 * method merges a newer command into this one: set values overwrite earlier ones, and the two
 * increment fields add up. The result is one combined command per chart instead of a queue of
 * separate commands.
 */
package to_client;

import java.util.Date;

/******************************************************************************
 *  Class:        TO_ChartCommand
 *  Description:  Accumulates pending time and overlay changes for a TO_Chart
 *****************************************************************************/
public class TO_ChartCommand implements TO_Command {

    private TO_Chart chart = null;

    /**
     * Every field is a nullable wrapper, so update can tell "not set" apart from false or zero.
     */
    public Boolean live                    = null;
    public Date  activeMainTime            = null;
    public Date  activeOverlayTime         = null;
    public Long  overlayOffsetMillis       = null;
    public Boolean revertOverlayTime       = null;
    public Boolean revertTimespan          = null;
    public Long  timespanMillis            = null;
    public Long  incrementMainTimeMillis   = null;
    public Long  incrementOverlayTimeMillis = null;


    public TO_ChartCommand(TO_Chart _chart) {
        chart = _chart;
    }

    public void update(TO_ChartCommand _chartCommand) {

        if (_chartCommand.live != null)
            live = _chartCommand.live;
        if (_chartCommand.activeMainTime != null)
            activeMainTime = new Date(_chartCommand.activeMainTime.getTime());
        if (_chartCommand.activeOverlayTime != null)
            activeOverlayTime = new Date(_chartCommand.activeOverlayTime.getTime());
        if (_chartCommand.overlayOffsetMillis != null)
            overlayOffsetMillis = _chartCommand.overlayOffsetMillis;
        if (_chartCommand.revertOverlayTime != null)
            revertOverlayTime = _chartCommand.revertOverlayTime;
        if (_chartCommand.revertTimespan != null)
            revertTimespan = _chartCommand.revertTimespan;
        if (_chartCommand.timespanMillis != null)
            timespanMillis = _chartCommand.timespanMillis;
        // Increments add up instead of overwriting; for example, +500 followed by +250 leaves 750
        // pending.
        if (_chartCommand.incrementMainTimeMillis != null) {
            // Start from zero when nothing is pending, because += on a null Long would unbox null
            // and throw NullPointerException.
            if (incrementMainTimeMillis == null)
                incrementMainTimeMillis = new Long(0);
            incrementMainTimeMillis += _chartCommand.incrementMainTimeMillis;
        }
        if (_chartCommand.incrementOverlayTimeMillis != null) {
            if (incrementOverlayTimeMillis == null)
                incrementOverlayTimeMillis = new Long(0);
            incrementOverlayTimeMillis += _chartCommand.incrementOverlayTimeMillis;
        }
    }

    public TO_Chart getChart() {
        return chart;
    }

    public void execute() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
