/* Stand-in for outside code that can't be had here: the database driver's data source, over java.sql.DriverManager. */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class OracleDataSource {
  private String url;
  private String user;
  private String password;
  private final Properties properties = new Properties();

  public OracleDataSource() throws SQLException {
  }

  public void setURL(String url) throws SQLException {
    this.url = url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /** Fast failover needs a cluster; it has no effect here. */
  public void setFastConnectionFailoverEnabled(boolean enabled) throws SQLException {
  }

  /** Cluster notification settings; they have no effect here. */
  public void setONSConfiguration(String config) throws SQLException {
  }

  public void setConnectionProperties(Properties properties) throws SQLException {
    this.properties.clear();
    this.properties.putAll(properties);
  }

  /** A new connection; the set user and password win over any in the connection properties. */
  public Connection getConnection() throws SQLException {
    Properties p = new Properties();
    p.putAll(properties);
    if (user != null) {
      p.setProperty("user", user);
    }
    if (password != null) {
      p.setProperty("password", password);
    }
    return DriverManager.getConnection(url, p);
  }

  public void close() throws SQLException {
  }
}
