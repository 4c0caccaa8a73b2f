/* Stand-in for outside code that can't be had here: the older store API's document maker. */
package oracle.json.api;

public interface JsonDatabase {

    JsonDocument newDocument(String json);
}
