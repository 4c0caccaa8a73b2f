package oracle.json.web;

import javax.servlet.ServletContext;

import oracle.json.common.SharedServices;

/**
 * Creates the shared services of a web application once, from the context's settings, and
 * keeps them under the context attribute "json:services".
 */
public class RestInit {

    /** The context's services, made on the first call; never null. */
    public static SharedServices initialize(ServletContext ctx) {
        throw new UnsupportedOperationException("issue #6");
    }
}
