/* Stand-in for outside code that can't be had here: the JSON library's streaming reader and writer, over JSON-P. */
package oracle.dbtools.json;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.json.Json;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonParser;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

public class JSONStreamsProvider implements JSONStreams {
  /** Its events are the JsonValue of each scalar and the JsonParser.Event of each brace, bracket and key. */
  @Override
  public JSONReader jsonReader(String text) {
    final JsonParser p = Json.createParser(new StringReader(text));
    return new JSONReader() {
      public boolean hasNext() {
        return p.hasNext();
      }

      public Object next() {
        JsonParser.Event e = p.next();
        return e.name().startsWith("VALUE_") ? p.getValue() : e;
      }
    };
  }

  /** A writer of UTF-8 JSON text; it writes through to the stream only on flush. */
  @Override
  public JSONWriter jsonWriter(OutputStream out) {
    return jsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
  }

  /** A writer of JSON text on a character stream; it writes through only on flush. */
  public JSONWriter jsonWriter(Writer out) {
    final JsonGenerator g = Json.createGenerator(out);
    return new JSONWriter() {
      public void startObject() {
        g.writeStartObject();
      }

      public void endObject() {
        g.writeEnd();
      }

      public void startArray() {
        g.writeStartArray();
      }

      public void endArray() {
        g.writeEnd();
      }

      public void propertyName(String name) {
        g.writeKey(name);
      }

      public void property(String name, String value) {
        propertyName(name);
        value(value);
      }

      public void value(long value) {
        g.write(value);
      }

      public void value(String value) {
        if (value == null) {
          g.writeNull();
        } else {
          g.write(value);
        }
      }

      public void value(Number value) {
        if (value == null) {
          g.writeNull();
        } else if (value instanceof BigDecimal) {
          g.write((BigDecimal) value);
        } else if (value instanceof BigInteger) {
          g.write((BigInteger) value);
        } else if (value instanceof Double || value instanceof Float) {
          g.write(value.doubleValue());
        } else {
          g.write(value.longValue());
        }
      }

      public void value(Boolean value) {
        if (value == null) {
          g.writeNull();
        } else {
          g.write(value);
        }
      }

      public void nullValue() {
        g.writeNull();
      }

      public void flush() throws IOException {
        g.flush();
      }
    };
  }
}
