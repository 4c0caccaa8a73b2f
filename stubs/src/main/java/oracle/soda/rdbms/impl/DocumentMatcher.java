/* Stand-in for outside code that can't be had here: the document store's matcher of query-by-example filters. */
package oracle.soda.rdbms.impl;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

import oracle.soda.OracleDocument;
import oracle.soda.OracleException;

/**
 * A filter is a JSON object. A document matches when each of its fields holds: the field's path
 * (dotted steps reach into objects) names a value equal to the filter's value or, when that value
 * is an object of operators ($eq, $ne, $gt, $gte, $lt, $lte, $in), meeting each of them. "$and"
 * and "$or" take an array of filters. A top-level "$project" is the query's projection, not a
 * condition. Order comparisons hold between two numbers or two strings only.
 */
public class DocumentMatcher {

    private final JsonObject filter;

    public DocumentMatcher(OracleDocument filterSpec) throws OracleException {
        filter = read(filterSpec.getContentAsByteArray());
        if (filter == null)
            throw new OracleException("The filter is not a JSON object");
        try {
            test(filter, JsonValue.EMPTY_JSON_OBJECT);     // every condition is looked at, so this checks them all
        } catch (IllegalArgumentException e) {
            throw new OracleException(e.getMessage());
        }
    }

    /** False for content that isn't a JSON object. */
    public boolean matches(byte[] content) {
        JsonObject obj = read(content);
        return (obj != null) && test(filter, obj);
    }

    private static JsonObject read(byte[] content) {
        if (content == null)
            return null;
        try (JsonReader reader = Json.createReader(new ByteArrayInputStream(content))) {
            return reader.readObject();
        } catch (JsonException e) {
            return null;
        }
    }

    private static boolean test(JsonObject f, JsonObject doc) {
        boolean ok = true;
        for (Map.Entry<String, JsonValue> field : f.entrySet()) {
            String name = field.getKey();
            JsonValue value = field.getValue();
            if (name.equals("$and") || name.equals("$or")) {
                if (!(value instanceof JsonArray) || ((JsonArray) value).isEmpty())
                    throw bad(name);
                boolean and = name.equals("$and");
                boolean all = and;
                for (JsonValue sub : (JsonArray) value) {
                    if (!(sub instanceof JsonObject))
                        throw bad(name);
                    boolean t = test((JsonObject) sub, doc);
                    all = and ? (all & t) : (all | t);
                }
                ok &= all;
            } else if (name.startsWith("$")) {
                // SODA query-by-example also takes a top-level $orderby or $id. This stub refuses
                // every top-level operator except $and, $or and $project.
                if (!name.equals("$project"))
                    throw bad(name);
            } else {
                ok &= meets(find(doc, name), value);
            }
        }
        return ok;
    }

    private static boolean meets(JsonValue d, JsonValue v) {
        if (!(v instanceof JsonObject) || ((JsonObject) v).isEmpty()
            || !((JsonObject) v).keySet().iterator().next().startsWith("$"))
            return equal(d, v);
        boolean ok = true;
        for (Map.Entry<String, JsonValue> op : ((JsonObject) v).entrySet()) {
            JsonValue x = op.getValue();
            switch (op.getKey()) {
            case "$eq":  ok &= equal(d, x); break;
            case "$ne":  ok &= !equal(d, x); break;
            case "$gt":  ok &= order(d, x, 1, 1); break;
            case "$gte": ok &= order(d, x, 0, 1); break;
            case "$lt":  ok &= order(d, x, -1, -1); break;
            case "$lte": ok &= order(d, x, -1, 0); break;
            case "$in":
                if (!(x instanceof JsonArray))
                    throw bad("$in");
                boolean in = false;
                for (JsonValue y : (JsonArray) x)
                    in |= equal(d, y);
                ok &= in;
                break;
            default:
                // SODA query-by-example also takes operators such as $nin, $exists, $regex and
                // $startsWith. This stub refuses any operator not listed above.
                throw bad(op.getKey());
            }
        }
        return ok;
    }

    /** The value at a dotted path, or null when there is none. */
    private static JsonValue find(JsonObject doc, String path) {
        JsonValue v = doc;
        for (String step : path.split("\\.")) {
            if (!(v instanceof JsonObject))
                return null;
            v = ((JsonObject) v).get(step);
        }
        return v;
    }

    private static boolean equal(JsonValue d, JsonValue x) {
        if ((d instanceof JsonNumber) && (x instanceof JsonNumber))
            return order(d, x, 0, 0);
        return (d != null) && d.equals(x);
    }

    /** True when d compares to x with a sign from lo to hi. */
    private static boolean order(JsonValue d, JsonValue x, int lo, int hi) {
        int c;
        if ((d instanceof JsonNumber) && (x instanceof JsonNumber))
            c = ((JsonNumber) d).bigDecimalValue().compareTo(((JsonNumber) x).bigDecimalValue());
        else if ((d instanceof JsonString) && (x instanceof JsonString))
            c = ((JsonString) d).getString().compareTo(((JsonString) x).getString());
        else
            return false;
        c = Integer.signum(c);
        return (c >= lo) && (c <= hi);
    }

    private static IllegalArgumentException bad(String op) {
        return new IllegalArgumentException("Invalid filter operator or operand: " + op);
    }
}
