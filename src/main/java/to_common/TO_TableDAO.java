/*
 * Interface for loading every catalogued table and then closing the source.
 */
package to_common;

import java.util.Collection;

public interface TO_TableDAO {
    Collection<TO_Table> getTables() throws Exception;
    void close();
}
