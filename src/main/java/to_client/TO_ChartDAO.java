/*
 * Declares loading a user's charts grouped by view, plus inserting, updating and deleting single
 * charts. Changes are ended by explicit commit or rollback calls, and the connection by close.
 */
package to_client;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/******************************************************************************
 *  Class:        TO_ChartDAO
 *  Description:  Interface for retrieving and storing TO_Chart objects
 *****************************************************************************/
public interface TO_ChartDAO {

    Map <TO_View, List<TO_Chart>> getCharts(TO_User _user, Collection <TO_View> _views) throws Exception;
    void insertUpdateChart(TO_View _view, TO_Chart _chart, int _index) throws Exception;
    void deleteChart(TO_Chart _chart) throws Exception;
    void commit();
    void rollback();
    void close();
    boolean isClosed();


}
