/* Stand-in for outside code that can't be had here: the resource layer's builder of a database value from JSON reader events. */
package oracle.dbtools.rest.resource.jdbc.marshal;

import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;

public interface JSONDataValueUnmarshalEventHandler extends JSONUnmarshalEventHandler<Object> {
}
