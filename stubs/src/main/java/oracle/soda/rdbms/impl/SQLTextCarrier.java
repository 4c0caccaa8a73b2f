/* Stand-in for outside code that can't be had here: an error that carries the text of the statement that failed. */
package oracle.soda.rdbms.impl;

public interface SQLTextCarrier {

    String getSQL();
}
