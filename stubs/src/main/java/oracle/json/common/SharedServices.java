/* Stand-in for outside code that can't be had here: the services one web application shares (settings, pool, caches). */
package oracle.json.common;

import oracle.soda.rdbms.impl.cache.CacheOfDescriptorCaches;

public class SharedServices {

    private final Configuration conf;
    private final ConnectionPool pool;
    private final CacheOfDescriptorCaches caches = new CacheOfDescriptorCaches();

    public SharedServices(Configuration conf, ConnectionPool pool) {
        this.conf = conf;
        this.pool = pool;
    }

    public Configuration getConfiguration() {
        return conf;
    }

    public ConnectionPool getConnectionPool() {
        return pool;
    }

    public CacheOfDescriptorCaches getCacheOfDescriptorCaches() {
        return caches;
    }

    /** Releases what the services hold (the pool's connections). */
    public void destroy() {
        pool.close();
    }
}
