/* Stand-in for outside code that can't be had here: the data type library's factory of types, resolved against a connection.
   It knows the plain SQL types a request can name: numbers, character strings, DATE, TIMESTAMP and CLOB. */
package oracle.dbtools.raptor.datatypes;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.HashMap;
import java.util.Map;

public class DataTypeFactory {
  private static final DataTypeFactory INSTANCE = new DataTypeFactory();
  /** Base type name to the JDBC type that binds it. */
  private static final Map<String, Integer> TYPES = Map.ofEntries(Map.entry("NUMBER", Types.NUMERIC),
      Map.entry("INTEGER", Types.INTEGER), Map.entry("FLOAT", Types.FLOAT), Map.entry("BINARY_FLOAT", Types.REAL),
      Map.entry("BINARY_DOUBLE", Types.DOUBLE), Map.entry("DOUBLE", Types.DOUBLE), Map.entry("VARCHAR2", Types.VARCHAR), Map.entry("VARCHAR", Types.VARCHAR),
      Map.entry("NVARCHAR2", Types.NVARCHAR), Map.entry("CHAR", Types.CHAR), Map.entry("NCHAR", Types.NCHAR),
      Map.entry("CLOB", Types.CLOB), Map.entry("DATE", Types.TIMESTAMP), Map.entry("TIMESTAMP", Types.TIMESTAMP));

  public static DataTypeFactory getInstance() {
    return INSTANCE;
  }

  /** The JDBC type (java.sql.Types) of a type this factory made. */
  public static int sqlType(DataType type) {
    return TYPES.get(type.getBaseDataTypeString());
  }

  public TypeMetadata getTypeMetadata(Map<TypeMetadata.Attribute, Object> attributes) {
    return new HashMap<>(attributes)::get;
  }

  public TypeMetadata getTypeMetadata(Connection conn, String typeName) {
    return getTypeMetadata(Map.of(TypeMetadata.Attribute.DATA_TYPE, String.valueOf(typeName)));
  }

  /** Plain types need no look-up in the database, so the connection is not used. */
  public DataType getDataType(Connection conn, TypeMetadata metadata) {
    String name = String.valueOf(metadata.get(TypeMetadata.Attribute.DATA_TYPE)).trim().toUpperCase();
    String base = name.replaceAll("\\s*\\(.*", "");
    if (!TYPES.containsKey(base) || metadata.get(TypeMetadata.Attribute.TYPE_COMPONENTS) != null) {
      throw new IllegalArgumentException("unsupported data type: " + name);
    }
    return new Type(name, base, TYPES.get(base));
  }

  private static final class Type implements DataType {
    private final String name;
    private final String base;
    private final int sqlType;

    Type(String name, String base, int sqlType) {
      this.name = name;
      this.base = base;
      this.sqlType = sqlType;
    }

    public String getDataTypeString() {
      return name;
    }

    public String getBaseDataTypeString() {
      return base;
    }

    public DataValue getDataValue(Object value) {
      Object typed = convert(value);
      return new DataValue() {
        public DataType getDataType() {
          return Type.this;
        }

        public Object getTypedValue(ValueType type) {
          return typed;
        }

        public String toString() {
          return String.valueOf(typed);
        }
      };
    }

    public String toString() {
      return name;
    }

    private Object convert(Object v) {
      try {
        if (v == null || v instanceof ResultSet) {
          return v;
        } else if (sqlType == Types.TIMESTAMP) {
          return v instanceof java.util.Date ? new Timestamp(((java.util.Date) v).getTime()) : timestamp(v.toString());
        } else if (sqlType == Types.VARCHAR || sqlType == Types.NVARCHAR || sqlType == Types.CHAR
            || sqlType == Types.NCHAR || sqlType == Types.CLOB) {
          return v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v.toString();
        }
        return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
      } catch (RuntimeException | SQLException e) {
        return v;
      }
    }

    /** ISO date, or date and time with an optional zone; without a zone the JVM's is meant. */
    private static Timestamp timestamp(String s) {
      String t = s.trim().replace(' ', 'T');
      if (t.length() <= 10) {
        return Timestamp.valueOf(LocalDate.parse(t).atStartOfDay());
      }
      TemporalAccessor a = DateTimeFormatter.ISO_DATE_TIME.parseBest(t, ZonedDateTime::from, LocalDateTime::from);
      return a instanceof ZonedDateTime ? Timestamp.from(((ZonedDateTime) a).toInstant()) : Timestamp.valueOf((LocalDateTime) a);
    }
  }
}
