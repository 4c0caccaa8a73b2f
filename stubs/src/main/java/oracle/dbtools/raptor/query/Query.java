/* Stand-in for outside code that can't be had here: the query library's SQL text of one version-dependent query. */
package oracle.dbtools.raptor.query;

public class Query {
  private final String id;
  private final String sql;

  public Query(String id, String sql) {
    this.id = id;
    this.sql = sql;
  }

  public String getID() {
    return id;
  }

  public String getSql() {
    return sql;
  }
}
