/* Stand-in for outside code that can't be had here: the common library's execution timers (injected, no members used). */
package oracle.dbtools.common.timing;

public interface ExecutionTimers {
}
