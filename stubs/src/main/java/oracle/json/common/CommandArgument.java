/* Stand-in for outside code that can't be had here: one part of a multipart/form-data body. */
package oracle.json.common;

public class CommandArgument {

    private final String value;
    private final byte[] fileContents;
    private final String fileContentType;

    public CommandArgument(String value, byte[] fileContents, String fileContentType) {
        this.value = value;
        this.fileContents = fileContents;
        this.fileContentType = fileContentType;
    }

    public String getValue() {
        return value;
    }

    public byte[] getFileContents() {
        return fileContents;
    }

    public String getFileContentType() {
        return fileContentType;
    }
}
