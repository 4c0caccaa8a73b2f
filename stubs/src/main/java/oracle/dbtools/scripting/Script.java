/* Stand-in for outside code that can't be had here: the scripting library's script (only a parameter type). */
package oracle.dbtools.scripting;

public interface Script {
}
