/*
 * Servlet that sends every HTTP request of this web application to a RestRequest. On init it gets
 * the shared services through RestInit.initialize, copies the trimmed init parameters into a
 * Properties, and pushes the service name, version, limit and caching settings into the shared
 * Configuration. It also fixes the default charset and the optional session cookie name. Each HTTP
 * method handler, and PATCH through service, calls runRequest with a numeric method code.
 * runRequest finds or creates the HTTP session and its SessionState, then builds a RestRequest
 * with the shared services, that session state and this servlet as the MIME type lookup.
 * loadParameters must therefore have run before any request arrives.
 */
package oracle.json.web;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.json.common.Configuration;
import oracle.json.common.LogFormatter;
import oracle.json.common.SessionState;
import oracle.json.common.SharedServices;
import oracle.json.util.MimeTypeLookup;

/**
 * REST service web servlet data endpoint.
 * <p>
 * This servlet hands each incoming request, together with its session
 * state, to a {@link RestRequest} for processing.
 */
public class RestServlet extends HttpServlet implements MimeTypeLookup
{
	private static final long serialVersionUID = 1L;

	//-----------------------------------------------------------------
	// Init parameter names
	//-----------------------------------------------------------------

	private static final String PARAM_CHARSET =
			"default_charset";

	/**
	 * The name of the init parameter for the cookie name.
	 */
	private static final String	PARAM_COOKIE_NAME = "cookie_name";

	//-----------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------

	private static final String REST_SESSION_KEY = "json:session";

	/**
	 * One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in int arithmetic before
	 * widening to long.
	 */
	private static final long SESS_TIMEOUT = 1000*60*60*24;

	//-----------------------------------------------------------------
	// Private members
	//-----------------------------------------------------------------

	private final static Logger log =
		Logger.getLogger(RestServlet.class.getName() );

	/**
	 * Both conf and shared are assigned in loadParameters, which init calls, so they are set
	 * before any request is served.
	 */
	private Configuration conf;
	private SharedServices shared;

	private Properties params;

	private String charset = null;
	private String cookieName = null;


	//-----------------------------------------------------------------
	// Initialization
	//-----------------------------------------------------------------

	private void loadParameters( ServletConfig conf )
	{
		Enumeration<String> keys;
		String name;
		String value;

		// Register with global listener
		shared = RestInit.initialize( conf.getServletContext() );
		this.conf = shared.getConfiguration();

		this.params = new Properties();

		keys = conf.getInitParameterNames();
		if( keys != null )
		{
			name = null;
			value = null;
			while( keys.hasMoreElements() )
			{
				name = keys.nextElement();
				if( name == null ) continue;
				value = conf.getInitParameter( name );
				if( value != null ) value = value.trim();
				params.setProperty( name, value );
			}
		}
		
		// Set service information in configuration from parameters
		if( this.conf != null )
		{
			// Settings are pushed only when the shared services returned a configuration; a
			// parameter that is absent passes null to its setter.
			this.conf.setServiceInfo(params.getProperty("service_name"),
					params.getProperty("service_version"));
		
			// Set the default max limit
			this.conf.setLimitMaxParam(params.getProperty(Configuration.PARAM_MAX_LIMIT));
			
			// Set the default limit
			this.conf.setLimitDefaultParam(params.getProperty(Configuration.PARAM_DEFAULT_LIMIT));
			
			// Set whether caching is enabled
			this.conf.setCacheEnabledParam(params.getProperty(Configuration.PARAM_CACHING_ENABLED));
		}

		charset = params.getProperty( PARAM_CHARSET );
		// This default is used only when a request declares no character encoding of its own.
		if( charset == null ) charset = "utf-8";

		// When no cookie name is configured this stays null, which turns off both reading and
		// writing of the session cookie.
		cookieName = params.getProperty( PARAM_COOKIE_NAME );
	}

	//-----------------------------------------------------------------
	// Cookie handling
	//-----------------------------------------------------------------

	private String getSessionCookie( HttpServletRequest req )
	{
		Cookie co;
		Cookie[] cookies;

		if( cookieName == null ) return( null );
		cookies = req.getCookies();
		if( cookies != null )
		{
			for( int i = 0; i < cookies.length; i++ )
			{
				co = cookies[i];
				// Names are compared without regard to case, and the value of the first matching
				// cookie is returned.
				if( !cookieName.equalsIgnoreCase( co.getName() ) )
					continue;
				return( co.getValue() );
			}
		}
		return( null );
	}

	void addCookie( HttpServletResponse resp,
		String referrer, String path, String value )
		throws IOException
	{
		Cookie co;
		String cpath;
		String rpath;

		// Nothing is written when no cookie name is configured or there is no value to send.
		if( cookieName == null || value == null )
			return;

		// Create the cookie
		co = new Cookie( cookieName, value );

		// Let's make sure the path is correct
		cpath = co.getPath();
		// The caller's path always replaces any path on the cookie. A newly constructed Cookie has
		// no path, so the else branch is the usual one.
		rpath = path;
		if( cpath != null )
		{
			// Path specified, check it matches
			if( !cpath.equals( rpath ) )
			{
				co.setPath( rpath );
				log.fine( "Fixed cookie path from "+cpath+" to "+rpath );
			}
		}else
		{
			co.setPath( rpath );
			log.fine( "Set cookie path to "+rpath );
		}

		// Now add it to the response
		resp.addCookie( co );
	}

	//-----------------------------------------------------------------
	// HTTP request / response processing
	//-----------------------------------------------------------------

	private void runRequest(
		HttpServletRequest req, HttpServletResponse resp, int method
		) throws IOException, ServletException
	{
		RestRequest rq;
		String charset;
		HttpSession h_sess;
		SessionState sess;
		String sess_uuid;
		long sess_last;
		long sess_post;
		String sess_cookie;

		// Passing true creates a session when the request has none, so a session is normally
		// present here.
		h_sess = req.getSession( true );
		// The request's own declared encoding takes precedence over the configured default.
		charset = req.getCharacterEncoding();
		if( charset == null )
			charset = this.charset;

		sess = null;
		if( h_sess != null )
		{
			// Recover the session state, or create it
			sess_uuid = h_sess.getId();
			sess_last = h_sess.getLastAccessedTime();
			sess_post = System.currentTimeMillis();
			sess_cookie = getSessionCookie( req );
			// One SessionState is kept per HTTP session under REST_SESSION_KEY and reused by later
			// requests; the first request creates it with the container's session id.
			sess = (SessionState)h_sess.getAttribute( REST_SESSION_KEY );
			if( sess == null )
			{
				sess = new SessionState( shared, sess_uuid );
				h_sess.setAttribute( REST_SESSION_KEY, sess );
			}
			// Only logs. For example, a session last used 25 hours ago gives 90,000,000 ms, which
			// exceeds 86,400,000; the request then proceeds as usual.
			if( (sess_post-sess_last) > SESS_TIMEOUT )
				log.fine( "Resuming an old session" );
		}

		// Pass to the request runner
		rq = new RestRequest( shared, sess, this );
		rq.setServletContext( getServletContext() );
		rq.setEncoding( charset );
		rq.runRequest( req, resp, method );
	}

	/*
		Overriding HttpServlet.doGet()
	 */
	@Override
	public void doGet(
	HttpServletRequest req, HttpServletResponse resp
	) throws IOException, ServletException
	{ runRequest( req, resp, 2 ); }

	/*
		Overriding HttpServlet.doPost()
	*/
	@Override
	public void doPost(
		HttpServletRequest req, HttpServletResponse resp
		) throws IOException, ServletException
	{ runRequest( req, resp, 3 ); }

	/*
		Overriding HttpServlet.doPut()
	*/
	@Override
	public void doPut( HttpServletRequest req, HttpServletResponse resp )
		throws IOException, ServletException
	{ runRequest( req, resp, 4 ); }

	/*
		Overriding HttpServlet.doDelete()
	*/
	@Override
	public void doDelete( HttpServletRequest req, HttpServletResponse resp )
		throws IOException, ServletException
	{ runRequest( req, resp, 5 ); }

	/*
		Overriding HttpServlet.doHead()
	*/
	@Override
	public void doHead( HttpServletRequest req, HttpServletResponse resp )
		throws IOException, ServletException
	{ runRequest( req, resp, 1 ); }

	/**
	 * OPTIONS goes to RestRequest as code 6 instead of HttpServlet's built-in OPTIONS reply.
	 */
	@Override
	public void doOptions( HttpServletRequest req, HttpServletResponse resp )
		throws IOException, ServletException
	{ runRequest( req, resp, 6 ); }

	@Override
	public void service( HttpServletRequest req, HttpServletResponse resp )
		throws IOException, ServletException
	{
		/*
		 * HttpServlet has no handler for PATCH.
		 */
		String cmd;

		// Method codes given to runRequest are HEAD 1, GET 2, POST 3, PUT 4, DELETE 5, OPTIONS 6
		// and PATCH 7.
		cmd = req.getMethod();
		if( cmd.equalsIgnoreCase( "PATCH" ) )
		{
			// PATCH must be caught here because the base class dispatch has no handler for it;
			// every other method reaches the overrides above through super.service.
			runRequest( req, resp, 7 );
		}else
		{
			// Let the baseclass handle it
			super.service( req, resp );
		}
	}

	//-----------------------------------------------------------------
	// Servlet lifecycle
	//-----------------------------------------------------------------

	private String getPid() {
		// Prefix for log lines, taken from the "pid" system property; it is empty when that
		// property is not set.
		String thisPid = System.getProperty("pid");
		return thisPid == null ? "" : (thisPid + ": ");
	}

	private final LogFormatter logfmt = new LogFormatter(RestServlet.log);

	/*
		Overriding HttpServlet.init()
	*/
	@Override
	public void init( ServletConfig conf )
		throws ServletException
	{
		super.init( conf );
		loadParameters( conf );
		synchronized (this) {
			log.info(logfmt.info("%s: REST servlet initialized", new Object[]{ getPid() }));
		}
	}

	/*
		Overriding HttpServlet.destroy()
	*/
	@Override
	public void destroy()
	{
		synchronized (this) {
			log.info(logfmt.info("%s: REST servlet destroyed", new Object[]{ getPid() }));
		}
	}

	/*
		Overriding HttpServlet.getServletInfo()
	*/
	public String getServletInfo()
	{ return( "JSON REST Servlet 12.1.0.2" ); }

	/*
		Implementing MimeTypeLookup.getMimeType()
	*/
	@Override
	public String getMimeType( String ext )
	{
		ServletContext ctx;

		// Uses the container's extension mapping; ServletContext.getMimeType returns null for an
		// extension it does not know.
		ctx = super.getServletConfig().getServletContext();
		return( ctx.getMimeType( ext ) );
	}
}
