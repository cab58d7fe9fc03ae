/*
 * Keeps a name-to-command registry in a HashMap; adding under an existing name replaces the
 * earlier command, and an unknown name looks up as null.
 */
package to_client;

import java.util.HashMap;
import java.util.Map;

public class
TO_CommandManager
{
    private Map<String, TO_Command> commands = new HashMap<String, TO_Command>();

    public void
    add( String _name, TO_Command _command )
    {
        commands.put( _name, _command );
    }

    public TO_Command
    getCommand( String _name )
    {
        return commands.get(_name);
    }

}
