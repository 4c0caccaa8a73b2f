package oracle.json.rest;

/**
 * HTTP method codes and status texts of the REST service.
 * Method codes: 1 HEAD, 2 GET, 3 POST, 4 PUT, 5 DELETE, 6 OPTIONS, 7 PATCH.
 */
public class ProtocolConstants {

    /**
     * The index is the method code. Slot 0 is null, so lookups start at 1 and 0 can mean no
     * method.
     */
    private static final String[] METHOD_NAMES =
        { null, "HEAD", "GET", "POST", "PUT", "DELETE", "OPTIONS", "PATCH" };

    /** The code of a method name in any letter case; 0 for null or an unknown name. */
    public static int methodNameToCode(String name) {
        if (name != null) {
            // The name is trimmed first, so " get " gives 2.
            for (int i = 1; i < METHOD_NAMES.length; ++i)
                if (METHOD_NAMES[i].equalsIgnoreCase(name.trim()))
                    return i;
        }
        return 0;
    }

    /** The name of a method code; null for an unknown code. */
    public static String methodCodeToName(int code) {
        // A code outside 1 to 7 gives null rather than an exception.
        return ((code > 0) && (code < METHOD_NAMES.length)) ? METHOD_NAMES[code] : null;
    }

    /** A URI describing the status, from the HTTP semantics specification. */
    public static String codeToUri(int status) {
        // Any int goes in as it is, even one that names no status.
        return "https://www.rfc-editor.org/rfc/rfc9110#status." + status;
    }

    /** The reason phrase of a status; never null. */
    public static String getStatusString(int status) {
        switch (status) {
        case 200: return "OK";
        case 201: return "Created";
        case 202: return "Accepted";
        case 204: return "No Content";
        case 206: return "Partial Content";
        case 301: return "Moved Permanently";
        case 302: return "Found";
        case 304: return "Not Modified";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        case 403: return "Forbidden";
        case 404: return "Not Found";
        case 405: return "Method Not Allowed";
        case 406: return "Not Acceptable";
        case 409: return "Conflict";
        case 412: return "Precondition Failed";
        case 413: return "Content Too Large";
        case 415: return "Unsupported Media Type";
        case 416: return "Range Not Satisfiable";
        case 500: return "Internal Server Error";
        case 501: return "Not Implemented";
        case 503: return "Service Unavailable";
        // Any other status gets a generic text, e.g. 418 gives "HTTP status 418".
        default:  return "HTTP status " + status;
        }
    }
}
