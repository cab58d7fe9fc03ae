package to_common;

import java.util.Date;
import java.util.List;

public interface TO_TableUpdateLogDAO {
    /**
     * @return the log entries of the table written after _since, newest first
     */
    List<TO_TableUpdateInfo> getUpdateRangeList(String _tableName, Date _since) throws Exception;
}
