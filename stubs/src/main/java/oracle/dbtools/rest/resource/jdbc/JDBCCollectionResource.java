/* Stand-in for outside code that can't be had here: the resource layer's renderer of a result set as one JSON value on the response writer. */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.pagination.PaginationState;

public interface JDBCCollectionResource {
  void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs, PaginationState state) throws IOException;

  interface Builder {
    Builder createHyperLinks(boolean createHyperLinks);

    Builder hasMetadata(boolean hasMetadata);

    Builder ignoreFields(String[] fields);

    Builder includeLinks(boolean includeLinks);

    Builder editable(boolean editable);

    Builder pageSize(long pageSize);

    Builder includeResultSetMetadata(boolean include);

    JDBCCollectionResource build();
  }
}
