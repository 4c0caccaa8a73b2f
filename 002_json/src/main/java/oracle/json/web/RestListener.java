package oracle.json.web;

import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.json.common.AsynchronousProcessor;
import oracle.json.common.SharedServices;

/**
 * Implements {@link ServletContextListener} to start up and tear down the
 * JSON REST service with the web application.
 */
public class RestListener implements ServletContextListener
{
	private final static Logger log =
		Logger.getLogger(RestListener.class.getName() );

	/*
	 * Optional asynchronous manager
	 */

	private AsynchronousProcessor asyncManager = null;

	/*
		Overriding ServletContextListener.contextDestroyed()
	*/
	@Override
	public void contextDestroyed( ServletContextEvent cte )
	{
		ServletContext ctx;
		SharedServices svc;

		ctx = cte.getServletContext();
		log.info( "Shutting down JSON REST service" );

		// The processor is built from the shared services, so it is stopped before those services
		// are destroyed.
		if( asyncManager != null )
			asyncManager.shutdown();

		// Now I have to detach the service
		svc = (SharedServices)ctx.getAttribute( "json:services" );
		if( svc != null )
		{
			svc.destroy();
			// Clearing the attribute means a later lookup under "json:services" finds nothing.
			ctx.setAttribute( "json:services", null );
		}
	}

	/*
		Overriding ServletContextListener.contextInitialized()
	*/
	@Override
	public void contextInitialized( ServletContextEvent cte )
	{
		SharedServices svc;

		svc = RestInit.initialize( cte.getServletContext() );

		log.info( "Starting up JSON REST service" );

		// Start up the asynchronous processor
		String typ = svc.getConfiguration().getContainerType();
		// The processor starts only when the container type is set and is not "database", compared
		// ignoring case.
		if (typ != null && !typ.equalsIgnoreCase("database"))
		{
			if( asyncManager == null )
				asyncManager = new AsynchronousProcessor(svc);
				asyncManager.startup();
			asyncManager.warmup();
		}
	}
}
