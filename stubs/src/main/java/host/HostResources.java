/* Stand-in for outside code that can't be had here: the renderer of result sets as JSON that the host hands in. */
package host;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JSONItemWriter;

/**
 * Writes {"metadata":[{"columnName","jsonColumnName","columnTypeName"}...], "items":[{column: value}...],
 * "hasMore", "limit", "count"} on the response's writer: at most a page of rows (the page size, or the
 * state's limit when it is 0), and whether a row follows. Columns are named in lower case; links and
 * editing are not rendered.
 */
public class HostResources implements JDBCCollectionResources {
  @Override
  public JDBCCollectionResource.Builder collection() {
    return new Collection();
  }

  private static final class Collection implements JDBCCollectionResource.Builder, JDBCCollectionResource {
    private final List<String> ignored = new ArrayList<String>();
    private long pageSize;
    private boolean metadata;

    public Collection createHyperLinks(boolean createHyperLinks) {
      return this;
    }

    public Collection hasMetadata(boolean hasMetadata) {
      return this;
    }

    public Collection ignoreFields(String[] fields) {
      for (String f : fields) {
        ignored.add(f.toUpperCase(Locale.ROOT));
      }
      return this;
    }

    public Collection includeLinks(boolean includeLinks) {
      return this;
    }

    public Collection editable(boolean editable) {
      return this;
    }

    public Collection pageSize(long pageSize) {
      this.pageSize = pageSize;
      return this;
    }

    public Collection includeResultSetMetadata(boolean include) {
      metadata = include;
      return this;
    }

    public JDBCCollectionResource build() {
      return this;
    }

    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs, PaginationState state) throws IOException {
      JSONWriter json = new JSONStreamsProvider().jsonWriter(response.getWriter());
      JSONItemWriter values = new JSONItemWriter(null, UriRequest.uriRequest(request), json);
      try {
        ResultSetMetaData md = rs.getMetaData();
        List<Integer> columns = new ArrayList<Integer>();
        for (int c = 1; c <= md.getColumnCount(); c++) {
          if (!ignored.contains(md.getColumnLabel(c).toUpperCase(Locale.ROOT))) {
            columns.add(c);
          }
        }
        json.startObject();
        if (metadata) {
          json.propertyName("metadata");
          json.startArray();
          for (int c : columns) {
            json.startObject();
            json.property("columnName", md.getColumnLabel(c));
            json.property("jsonColumnName", md.getColumnLabel(c).toLowerCase(Locale.ROOT));
            json.property("columnTypeName", md.getColumnTypeName(c));
            json.endObject();
          }
          json.endArray();
        }
        json.propertyName("items");
        json.startArray();
        long limit = pageSize > 0 ? pageSize : state.limit();
        long count = 0;
        while (count < limit && rs.next()) {
          json.startObject();
          for (int c : columns) {
            json.propertyName(md.getColumnLabel(c).toLowerCase(Locale.ROOT));
            values.writeValue(rs.getObject(c));
          }
          json.endObject();
          count++;
        }
        json.endArray();
        json.propertyName("hasMore");
        json.value(count == limit && rs.next());
        json.propertyName("limit");
        json.value(limit);
        json.propertyName("count");
        json.value(count);
        json.endObject();
        json.flush();
      } catch (SQLException e) {
        throw new IOException(e);
      }
    }
  }
}
