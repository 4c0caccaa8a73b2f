/* Stand-in for outside code that can't be had here: a path into a JSON document, one step per field. */
package oracle.json.parser;

public class JsonPath {

    private final String[] steps;

    public JsonPath(String[] steps) {
        this.steps = steps;
    }

    /** The steps joined by dots. */
    @Override
    public String toString() {
        return String.join(".", steps);
    }
}
