/* Stand-in for outside code that can't be had here: the document store's descriptor caches, one per schema. */
package oracle.soda.rdbms.impl.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheOfDescriptorCaches {

    private final ConcurrentHashMap<String, DescriptorCache> caches = new ConcurrentHashMap<>();

    public CacheOfDescriptorCaches() {
    }

    /** The schema's cache, made on first use. */
    public DescriptorCache putIfAbsentAndGet(String schema) {
        return caches.computeIfAbsent(schema, k -> new DescriptorCache());
    }
}
