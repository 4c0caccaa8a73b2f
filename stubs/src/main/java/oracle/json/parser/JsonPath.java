/* Stand-in for outside code that can't be had here: a path into a JSON document, one step per field. */
package oracle.json.parser;

public class JsonPath {

    public JsonPath(String[] steps) {
        throw new UnsupportedOperationException("issue #7");
    }
}
