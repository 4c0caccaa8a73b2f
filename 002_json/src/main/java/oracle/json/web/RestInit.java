package oracle.json.web;

import javax.servlet.ServletContext;

import oracle.json.common.Configuration;
import oracle.json.common.ConnectionPool;
import oracle.json.common.SharedServices;

/**
 * Creates the shared services of a web application once, from the context's settings, and
 * keeps them under the context attribute "json:services".
 * <p>
 * Settings (context-params): container_type ("database" inside the database, e.g. "servlet"
 * with a connection pool), and the pool's jdbc_url, jdbc_user and jdbc_password.
 */
public class RestInit {

    private static final String SERVICES_KEY = "json:services";

    /** The context's services, made on the first call; never null. */
    public static SharedServices initialize(ServletContext ctx) {
        // Locking on the class keeps two threads from building two services for the same context.
        synchronized (RestInit.class) {
            SharedServices svc = (SharedServices) ctx.getAttribute(SERVICES_KEY);
            // The settings are read only on the first call. Later changes to the init parameters
            // have no effect.
            if (svc == null) {
                svc = new SharedServices(new Configuration(ctx.getInitParameter("container_type")),
                                         new ConnectionPool(ctx.getInitParameter("jdbc_url"),
                                                            ctx.getInitParameter("jdbc_user"),
                                                            ctx.getInitParameter("jdbc_password")));
                // Later calls, and anything that reads "json:services" (e.g.
                // RestServiceTest.pagingRules), find the same instance.
                ctx.setAttribute(SERVICES_KEY, svc);
            }
            return svc;
        }
    }
}
