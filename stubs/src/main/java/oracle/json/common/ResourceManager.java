/* Stand-in for outside code that can't be had here: the per-request list of resources closed when the request ends. */
package oracle.json.common;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

public class ResourceManager implements ResourceCloser {

    private static final Logger log = Logger.getLogger(ResourceManager.class.getName());

    private final ArrayList<Closeable> resources = new ArrayList<>();

    public ResourceManager() {
    }

    @Override
    public void register(Closeable resource) {
        resources.add(resource);
    }

    @Override
    public void unregister(Closeable resource) {
        resources.remove(resource);
    }

    /** Closes what is registered, latest first, and forgets it; calling again does nothing. */
    public void closeAll() {
        for (int i = resources.size() - 1; i >= 0; --i) {
            try {
                resources.get(i).close();
            } catch (IOException e) {
                log.warning(e.toString());
            }
        }
        resources.clear();
    }
}
