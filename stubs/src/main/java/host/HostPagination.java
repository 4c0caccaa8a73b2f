/* Stand-in for outside code that can't be had here: the paging of JDBC queries that the host hands in. */
package host;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Numbers the query's rows in a column RN___ and keeps those from :row_offset (the first row is 1)
 * to before :row_count; a page of limit rows after offset rows binds offset + 1 and
 * offset + limit + 2, so that one row more than the page tells whether there is more.
 */
public class HostPagination implements JDBCPagination {
  /** The page asked for: at most limit rows after offset rows. */
  public record State(long limit, long offset) implements PaginationState {
  }

  @Override
  public Statement paginate(Statement stmt, PaginationMetadata metadata) {
    HostStatements.Text text = (HostStatements.Text) stmt;
    return new HostStatements.Text("SELECT * FROM (SELECT q___.*, ROWNUM RN___ FROM (" + text.sql()
        + ") q___) WHERE RN___ >= :row_offset AND RN___ < :row_count", text.parameters());
  }

  /** The page of the request's PaginationContext, else the metadata's limit from the first row. */
  @Override
  public PaginationState startPagination(HttpServletRequest request, PaginationMetadata metadata) {
    PaginationContext pc = (PaginationContext) request.getAttribute(PaginationContext.class.getName());
    return pc == null ? new State(metadata.limit(), 0) : new State(pc.limit(), pc.itemOffset());
  }

  @Override
  public Map<String, Object> paginationParameters(PaginationMetadata metadata, HttpServletRequest request) {
    State page = (State) startPagination(request, metadata);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("row_offset", page.offset() + 1);
    params.put("row_count", page.offset() + page.limit() + 2);
    return params;
  }
}
