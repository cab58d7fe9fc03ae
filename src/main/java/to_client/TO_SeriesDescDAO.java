package to_client;

import java.util.Collection;

import org.jfree.data.time.TimeSeries;

import to_common.TO_Column;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

public interface TO_SeriesDescDAO {
	Collection<TO_SeriesDesc> getSeries() throws Exception;
	/**
	 * update a previously instantiated TimeSeries with the latest data
	 * @param _timeSeries the timeSeries object to be updated. the object should be instantiated outside this method
	 * @param _timeGranularity the time granularity of the time series
	 * @param _seriesDesc the series description (metadata) describing the series
	 * @param _measure the measure used in the series
	 * @param _measureFunction the function used in the series
	 * @param _timeRangeRaw the raw time range to be used. The method will do automatic trimming based on the time granularity
	 * @throws Exception
	 */
	void updateTimeSeries(TimeSeries _timeSeries, TO_TimeGranularity _timeGranularity, TO_SeriesDesc _seriesDesc, TO_TableColumn _measure, TO_Column.MeasureFunction _measureFunction, TO_TimeRange _timeRangeRaw)  throws Exception;
	void	close();
}
