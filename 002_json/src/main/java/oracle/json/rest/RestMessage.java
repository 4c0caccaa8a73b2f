/*
 * Holds the fixed list of numbered, parameterized message texts the REST handlers raise; each
 * constant pairs a key with a template and hands both to Message. The keys form two blocks, 2001
 * to 2028 for the RR_ request and resource errors and 2101 to 2113 for the EX_ parameter and
 * service errors, and no key repeats. Placeholders are filled by position, so a caller must pass
 * its arguments in the order the template names them.
 */
package oracle.json.rest;

import oracle.json.common.Message;

/**
 * The messages of the REST handlers, keyed by number; {0}, {1}... take the arguments.
 */
public class RestMessage extends Message {

    public static final RestMessage RR_NO_DB_CON =
        new RestMessage(2001, "No database connection is available");
    public static final RestMessage RR_BAD_CONTENT_TYPE =
        new RestMessage(2002, "Content type {0} is not supported here");
    public static final RestMessage RR_READ_ONLY =
        new RestMessage(2003, "Collection {0} is read-only");
    public static final RestMessage RR_NOT_IMPLEMENTED =
        new RestMessage(2004, "Operation {0} is not implemented");
    /**
     * Takes one argument, the collection name; the request tests expect the filled text
     * "Collection nosuch does not exist" as the detail of a 404 reply.
     */
    public static final RestMessage RR_COLL_NOT_EXIST =
        new RestMessage(2005, "Collection {0} does not exist");
    /**
     * Argument order is key first, collection second, the reverse of the collection/key order of
     * the path.
     */
    public static final RestMessage RR_KEY_NOT_FOUND =
        new RestMessage(2006, "Key {0} not found in collection {1}");
    public static final RestMessage RR_BAD_COLL_SPEC =
        new RestMessage(2007, "Invalid collection specification for {0}");
    public static final RestMessage RR_NOT_FOUND =
        new RestMessage(2008, "Not found");
    public static final RestMessage RR_DOC_NOT_DELETED =
        new RestMessage(2009, "Document {0} was not deleted");
    public static final RestMessage RR_DOC_NOT_UPDATED =
        new RestMessage(2010, "Document {0} was not updated");
    public static final RestMessage RR_NO_BODY_UPLOAD =
        new RestMessage(2011, "The request has no body");
    public static final RestMessage RR_INVALID_ARR_SPEC =
        new RestMessage(2012, "Invalid filter or key list");
    public static final RestMessage RR_EMPTY_KEY_LIST =
        new RestMessage(2013, "Empty key list for {0}");
    /**
     * A filter body that is not JSON is reported with exactly this text, which the query tests
     * compare word for word.
     */
    public static final RestMessage RR_INVALID_QUERY_SPEC =
        new RestMessage(2014, "Invalid query specification");
    public static final RestMessage RR_INVALID_BULK_INSERT =
        new RestMessage(2015, "Bulk insert needs a JSON array of documents");
    public static final RestMessage RR_INVALID_INDEX_CREATE =
        new RestMessage(2016, "Invalid index specification");
    public static final RestMessage RR_INVALID_INDEX_DROP =
        new RestMessage(2017, "Invalid index drop specification");
    public static final RestMessage RR_MUST_SPEC_ACCT =
        new RestMessage(2018, "An account must be given");
    public static final RestMessage RR_TOO_MANY_PATH_STEPS =
        new RestMessage(2019, "Too many path steps in {0}");
    public static final RestMessage RR_COLL_NAME_EMPTY =
        new RestMessage(2020, "The collection name is empty");
    public static final RestMessage RR_INVALID_COMMAND =
        new RestMessage(2021, "Invalid command {0}");
    public static final RestMessage RR_MUST_SPEC_COLL =
        new RestMessage(2022, "Method {0} needs a collection");
    public static final RestMessage RR_INVALID_CMD_DOC =
        new RestMessage(2023, "Command {0} is not valid on a document");
    public static final RestMessage RR_INVALID_OP_DOC =
        new RestMessage(2024, "Operation is not valid on a document");
    public static final RestMessage RR_MUST_SPEC_DOC =
        new RestMessage(2025, "A document key must be given");
    /**
     * Two arguments: the HTTP method first, then what it was aimed at.
     */
    public static final RestMessage RR_UNSUPPORTED_METHOD =
        new RestMessage(2026, "Method {0} is not supported for {1}");
    public static final RestMessage RR_DROP_COLL_DISABLED =
        new RestMessage(2027, "Dropping collection {0} is disabled");
    public static final RestMessage RR_QUERY_FAILED =
        new RestMessage(2028, "The query gave no result");

    /**
     * Parameter and service errors start a separate block at 2101, so the hundreds digit tells the
     * two groups apart.
     */
    public static final RestMessage EX_INVALID_PARAM_VALUE =
        new RestMessage(2101, "Invalid value for parameter {0}: {1}");
    public static final RestMessage EX_UNKNOWN_FIELD =
        new RestMessage(2102, "Unknown field {0}");
    public static final RestMessage EX_UNKNOWN_ACTION =
        new RestMessage(2103, "Unknown action {0}");
    /**
     * {0} is the parameter refused and {1} the one it clashes with.
     */
    public static final RestMessage EX_CAN_NOT_USE =
        new RestMessage(2104, "Parameter {0} can not be used with {1}");
    public static final RestMessage EX_CAN_NOT_SPECIFY =
        new RestMessage(2105, "Parameters {0} and {1} can not both be given");
    /**
     * This and the next template differ only in arity: the time form names two parameters, the
     * offset form one.
     */
    public static final RestMessage EX_KEYED_TIME_SEARCH =
        new RestMessage(2106, "A key range can not be combined with {0} or {1}");
    public static final RestMessage EX_KEYED_OFFSET_SEARCH =
        new RestMessage(2107, "A key range can not be combined with {0}");
    /**
     * The only template with three placeholders: the parameter, then the two it conflicts with.
     */
    public static final RestMessage EX_NO_OFFSET =
        new RestMessage(2108, "Parameter {0} can not be used with {1} or {2}");
    public static final RestMessage EX_INVALID_RANGE_HEADER =
        new RestMessage(2109, "Invalid Range header");
    public static final RestMessage EX_SERV_NAME_NOT_SPEC =
        new RestMessage(2110, "The service name is missing");
    public static final RestMessage EX_INVALID_SERVICE =
        new RestMessage(2111, "Unknown service {0}");
    public static final RestMessage EX_INVALID_SERVICE_VER =
        new RestMessage(2112, "Unknown service version {0}");
    public static final RestMessage EX_INSERT_FAILED =
        new RestMessage(2113, "Insert into collection {0} failed");

    /**
     * Private, so no message outside this list can be built from this class; key and text go to
     * Message unchanged.
     */
    private RestMessage(int key, String text) {
        super(key, text);
    }
}
