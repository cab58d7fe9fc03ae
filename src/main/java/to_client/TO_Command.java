/*
 * Declares one action run through execute, which may throw any exception.
 */
package to_client;

public interface
TO_Command
{
    public void
    execute() throws Exception;
}
