/* Stand-in for outside code that can't be had here: the state kept in one HTTP session. */
package oracle.json.common;

import java.io.Serializable;

public class SessionState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient SharedServices shared;
    private final String sessionId;

    public SessionState(SharedServices shared, String sessionId) {
        this.shared = shared;
        this.sessionId = sessionId;
    }
}
