/* Stand-in for outside code that can't be had here: the resource layer's paging of JDBC queries (injected). */
package oracle.dbtools.rest.resource.pagination.jdbc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;

public interface JDBCPagination {
  /** The statement wrapped so that only the page's rows come back. */
  Statement paginate(Statement stmt, PaginationMetadata metadata);

  PaginationState startPagination(HttpServletRequest request, PaginationMetadata metadata);

  /** The bind values the paginated statement needs, in a map the caller may add to. */
  Map<String, Object> paginationParameters(PaginationMetadata metadata, HttpServletRequest request);
}
