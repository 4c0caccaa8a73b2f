/*
 * Converts between a String and a BufferedReader in both directions.
 */
package oracle.dbtools.restsql.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {
    /**
     * 
     * @param reader
     * @return Serialize BufferedReader to String
     */
    public static String toString(BufferedReader reader) throws IOException{
        StringBuffer sb = new StringBuffer();
        String currentLine = reader.readLine();
        String separater = "";
        // Lines are rejoined with "\n" only between them, so the original line endings are
        // normalized and a trailing newline is dropped: "a\r\nb\n" comes back as "a\nb", and an
        // empty reader gives "".
        while (currentLine != null){
            sb.append(separater);
            sb.append(currentLine);
            currentLine = reader.readLine();
            separater = "\n";
        }
        return sb.toString();
    }
    
    /**
     * 
     * @param string
     * @return BufferedReader
     */
    public static BufferedReader toBufferedReader(String string){
        // Encoding and decoding both use the platform default charset, so a round trip stays
        // consistent within one JVM.
        InputStream is = new ByteArrayInputStream(string.getBytes());
        return new BufferedReader(new InputStreamReader(is));
    }
}
