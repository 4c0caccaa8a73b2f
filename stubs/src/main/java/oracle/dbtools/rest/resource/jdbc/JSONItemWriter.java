/* Stand-in for outside code that can't be had here: the resource layer's writer of one value (database value, date/time, number, text, map) as JSON. */
package oracle.dbtools.rest.resource.jdbc;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;

/** Dates and timestamps are written as UTC instants, e.g. 2024-01-31T10:00:00Z. */
public class JSONItemWriter {
  private final JSONWriter writer;

  public JSONItemWriter(Dependencies deps, UriRequest request, JSONWriter writer) {
    this.writer = writer;
  }

  public void writeValue(Object value) throws SQLException {
    if (value instanceof DataValue) {
      value = ((DataValue) value).getTypedValue(ValueType.JDBC);
    }
    if (value == null) {
      writer.nullValue();
    } else if (value instanceof BigDecimal && ((BigDecimal) value).scale() < 0) {
      writer.value(((BigDecimal) value).setScale(0)); // 10, not 1E+1
    } else if (value instanceof Number) {
      writer.value((Number) value);
    } else if (value instanceof Boolean) {
      writer.value((Boolean) value);
    } else if (value instanceof Timestamp) {
      writer.value(((Timestamp) value).toInstant().toString());
    } else if (value instanceof java.sql.Date) {
      writer.value(new Timestamp(((java.sql.Date) value).getTime()).toInstant().toString());
    } else if (value instanceof Clob) {
      writer.value(((Clob) value).getSubString(1, (int) ((Clob) value).length()));
    } else if (value instanceof Map) {
      writer.startObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        writer.propertyName(String.valueOf(e.getKey()));
        writeValue(e.getValue());
      }
      writer.endObject();
    } else {
      writer.value(value.toString());
    }
  }
}
