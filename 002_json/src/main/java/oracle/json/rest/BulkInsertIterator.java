/*
 * Reads a JSON array from a byte stream with a javax.json pull parser and turns each top-level
 * element into one document. The events of each element are replayed through a fresh JsonGenerator
 * into a string, and the subclass's makeNextDocument converts that string. The constructor
 * consumes START_ARRAY and reads one event ahead. lastEvent always holds the first event not yet
 * written, and level tracks nesting depth. A level of -1 marks input that is not an array, or a
 * failed parse, and hasNext then stays false.
 */
package oracle.json.rest;

import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.stream.JsonGenerationException;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonParser;

/**
 * Abstract base class {@code Iterator} which reads an array of JSON documents as a prelude to
 * bulk insert into a collection.
 */
public abstract class BulkInsertIterator <E> implements Iterator<E> {

    /**
     * Shared with subclasses, which log conversion failures through it.
     */
    protected static final Logger log = Logger.getLogger(BulkInsertIterator.class.getName());

    /**
     * Closed when the first element cannot be read, after the array's END_ARRAY is read, or when a
     * parse fails.
     */
    private final JsonParser jParser;
    
    // JSON writer for documents
    private StringWriter strWriter = null;
	private JsonGenerator generator = null;

	/**
	 * One-event lookahead: after each next() it is the first event of the following element, or
	 * END_ARRAY when the array is done.
	 */
	protected JsonParser.Event lastEvent = null;

	// nesting level inside JSON array
    protected int level = 0;
     
    BulkInsertIterator(InputStream is) {
        jParser = Json.createParser(is);
        initIteration();
        // Set by initIteration when the first event is not START_ARRAY, for example for an object
        // at the top level.
        if (level < 0) {
        	RestMessage msg = RestMessage.RR_INVALID_BULK_INSERT;
        	jParser.close();
        	throw new IllegalArgumentException(msg.get());
        }
    }

    protected abstract E makeNextDocument(String doc);

	private void initIteration() {
		if (lastEvent == null) {
	        try {
	        	lastEvent = jParser.next();
	        	if (lastEvent != JsonParser.Event.START_ARRAY) {
	        		level = -1;
	        	} else {
	        		lastEvent = jParser.next();
	        	}
	        } catch (JsonException je) {
	            // Malformed input at the start becomes an IllegalArgumentException for the caller.
	            String msg = je.getMessage();
	            log.warning(msg);
	            jParser.close();
	            throw new IllegalArgumentException(msg);
	        }
		}
	}

    @Override
	public boolean hasNext() {
		if (level < 0) {
			return false;
		}
		return lastEvent != JsonParser.Event.END_ARRAY;
	}
    
    /**
     * Holds a KEY_NAME until the following value or start event is written under it, then is
     * cleared, so each key applies to exactly one member.
     */
    private String key = null;
    
    // Replays a single parser event into the JSON generator.
    protected void writeNextEvent(JsonParser.Event event)
        throws JsonGenerationException {
		BigDecimal bd;
		if (event == JsonParser.Event.KEY_NAME) {
			key = jParser.getString();
		} else if (event == JsonParser.Event.VALUE_STRING) {
			if (key != null) {
				generator.write(key,jParser.getString());
			} else {
				generator.write(jParser.getString());
				}
			key = null;
		} else if (event == JsonParser.Event.VALUE_NUMBER) {
			bd = jParser.getBigDecimal();
			// A scale of 0 or less means no fractional digits, so the number is written as an
			// integer: 1E+2 (scale -2) becomes 100, while 1.50 (scale 2) stays 1.50.
			if (bd.scale() <= 0) {
				if (key != null) {
					generator.write(key,bd.toBigInteger());
				} else {
					generator.write(bd.toBigInteger());
				}
			} else {
				if (key != null) {
					generator.write(key,bd);
				} else {
					generator.write(bd);
				}
			}
			key = null;
		} else if (event == JsonParser.Event.VALUE_TRUE) {
			if (key != null) {
				generator.write(key,true);
			} else {
				generator.write(true);
			}
			key = null;
		} else if (event == JsonParser.Event.VALUE_FALSE) {
			if (key != null) {
				generator.write(key,false);
			} else {
				generator.write(false);
			}
			key = null;
		} else if (event == JsonParser.Event.VALUE_NULL) {
			if (key != null) {
				generator.writeNull(key);
			} else {
				generator.writeNull();
			}
			key = null;
		} else if (event ==  JsonParser.Event.START_ARRAY) {
			// Start events raise level and end events lower it, so the element is complete when
			// level is back to 0.
			++level;
			if (key == null) {
				generator.writeStartArray();
			} else {
				generator.writeStartArray(key);
			}
			key = null;
		} else if (event ==  JsonParser.Event.START_OBJECT) {
			++level;
			if (key == null) {
				generator.writeStartObject();
			} else {
				generator.writeStartObject(key);
			}
			key = null;
		} else if (event ==  JsonParser.Event.END_OBJECT) {
			--level;
			generator.writeEnd();
		} else if (event ==  JsonParser.Event.END_ARRAY) {
			--level;			
			generator.writeEnd();
		}
		
	}
	
	@Override
	public E next() {
		// An exhausted iterator returns null instead of throwing NoSuchElementException.
		if (!this.hasNext()) {
			return null;
		}
		
	    strWriter = new StringWriter();
		generator = Json.createGenerator(strWriter);

		try {
			// A do-while, so a scalar element, which leaves level at 0, writes exactly one event.
			// For [{"a":1},2] the first call writes START_OBJECT, KEY_NAME, VALUE_NUMBER and
			// END_OBJECT, and leaves the lookahead on VALUE_NUMBER 2.
			do {
				writeNextEvent(lastEvent);
				if (jParser.hasNext()) {
					lastEvent = jParser.next();
				} else {
					// The input ended inside the array, before END_ARRAY: a parse failure.
					lastEvent = null;
					throw new JsonException(RestMessage.RR_INVALID_BULK_INSERT.get());
				}
			} while (level > 0);
			generator.flush();
			generator.close();
			// The lookahead after the last element is END_ARRAY, so the parser is released as soon
			// as the final element has been read.
			if (lastEvent == JsonParser.Event.END_ARRAY) {
				jParser.close();
			}
		} catch (JsonException je) {
			String msg = je.getMessage();
			log.warning(msg);
			// Makes hasNext false for any further calls after a failure.
			level = -1;
			jParser.close();
			throw new NoSuchElementException(msg);
		}
		return makeNextDocument(strWriter.toString());
	}

	@Override
	public void remove() {
		// Nothing to do
	}

}
