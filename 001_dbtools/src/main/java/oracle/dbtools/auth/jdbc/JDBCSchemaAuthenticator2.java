/*
 * Authenticates a username and password against the database schema that the injected connection
 * is logged in as. The constructor records that schema's user name once. Each authenticate call
 * gathers the name, password and identity domain through the caller's callback handler. It
 * succeeds only when the service flag is on, the name equals the recorded schema and a fresh JDBC
 * login with that password works. A success yields a principal carrying the SQL Developer role;
 * every other outcome leaves the result unknown, while callback failures are rethrown.
 */
package oracle.dbtools.auth.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import javax.inject.Inject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.common.config.AsAssociativeArray;
import oracle.dbtools.common.config.db.DatabaseURLs;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.pool.OracleDataSource;

/**
 * {@link Authenticator} based on JDBC connection credentials.
 *
 */
@Provides
public class JDBCSchemaAuthenticator2 extends AuthenticatorBase implements Authenticator {

  private final Configuration conf;
  private final DatabaseURLs dbUrls;
  private final Log log;
  private final RoleBasedPrincipals principals;
  /**
   * User name of the injected connection's session, or null when reading the metadata failed; null
   * makes authenticate return unknown for every request.
   */
  private final String schema;

  @Inject
  JDBCSchemaAuthenticator2(Log log, Connection conn, Configuration conf, RoleBasedPrincipals principals, DatabaseURLs dbUrls)  {
    this.log = log;
    this.dbUrls = dbUrls;
    String schema = null;
    try {
      schema = conn.getMetaData().getUserName();
    }
    catch (SQLException e) {
      // A metadata failure is only logged, so the constructor still completes and the instance
      // simply never validates anyone.
      log.warning(e);
    }
    this.conf = conf;
    this.schema = schema;
    this.principals = principals;
  }

  /**
   * Authenticate using user and password from callback carried over request processing.
   * 
   */
  public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
    AuthenticationResult result = AuthenticationResult.unknown();
    // The flag is read from configuration on each call rather than cached, and a null schema means
    // no name can match.
    if (enabled() && schema != null) {
      NameCallback nameCallback = new NameCallback("username");
      PasswordCallback passwordCallback = new PasswordCallback("password", false);
      IdentityDomainCallback domainCallback = new IdentityDomainCallback();
      Callback[] callbacks = { nameCallback, passwordCallback, domainCallback };
      try {
        // The handler must fill all three callbacks; an IOException or
        // UnsupportedCallbackException from it is rethrown through the inherited wrap instead of
        // producing an unknown result.
        callbackHandler.handle(callbacks);

        String name = nameCallback.getName();
        char[] pwd = passwordCallback.getPassword();
        IdentityDomain identityDomain = domainCallback.getIdentityDomain();

        // The comparison is exact and case-sensitive: with schema HR, a submitted name of hr fails
        // equals and the password is never tried against the database.
        if (name != null && pwd != null && schema.equals(name)) {
          if (verify(pwd)) {
            // Authentications are bound to principals. A principal with the user attached.
            RoleBasedPrincipal principal = 
              principals.builder(name)
                        .identityDomain(identityDomain)
                        .add(SCHEMA_USER_ROLES)
                        .build();
            result = AuthenticationResult.valid(principal);
          }
        }
      }
      catch (IOException e) {
        throw wrap(e);
      }
      catch (UnsupportedCallbackException e) {
        throw wrap(e);
      }
    }
    return result;
  }

  /**
   * Check if can be enabled.
   * 
   * @return true/false
   */
  private boolean enabled() {
    String text = conf.get("restEnabledSql.active", "false");
    return PrimitiveTypes.valueOf(text, Boolean.class);
  }

  /**
   * Verify if the password is good.
   * 
   * @param pwd
   *            JDBC connection password
   * @return true/false
   */
  private boolean verify(char[] pwd) {
    boolean verified = false;
    OracleDataSource ods = null;
    Connection conn = null;
    try {
      String url = dbUrls.getURL(conf);
      String passwd = new String(pwd);
      ods = new OracleDataSource();
      ods.setURL(url);
      ods.setUser(schema);
      ods.setPassword(passwd);
      // Connection settings follow the configuration: fast connection failover and the ONS setup
      // come from jdbc.enableONS and jdbc.ONSConfig, and the configuration converted to Properties
      // is passed as connection properties.
      ods.setFastConnectionFailoverEnabled(Boolean.parseBoolean(conf.get("jdbc.enableONS","false")));
      ods.setONSConfiguration(conf.get("jdbc.ONSConfig", null));
      Properties properties = AssociativeArrays.asProperties(AsAssociativeArray.asAssociativeArray(conf));
      ods.setConnectionProperties(properties);
      // Success is judged only by getConnection returning; a rejected login or any other
      // SQLException in this block is logged at fine level and leaves verified false.
      conn = ods.getConnection();
      verified = true;
    }
    catch (SQLException e) {
      log.fine(e);
    }
    finally {
      // The trial connection exists only to test the password, so it and the data source are
      // closed at once whether or not the login succeeded.
      Closeables.close(conn);
      if(ods!=null) {
        try {
          ods.close();
        }
        catch (SQLException e) {
          log.fine(e);
        }
      }  
    }
    return verified;
  }

  /**
   * Roles added to every principal that authenticate validates.
   */
  private final static List<String> SCHEMA_USER_ROLES = Immutables.<String>lists().builder().add("SQL Developer").build();

}
