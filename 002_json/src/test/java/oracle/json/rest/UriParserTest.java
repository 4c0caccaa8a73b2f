/*
 * Checks how UriParser splits a command path into account, collection, key and extra steps, and
 * how it percent-decodes each step, with paths chosen so each branch of parse and decode is
 * reached.
 */
package oracle.json.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.CharacterCodingException;

import org.junit.Test;

public class UriParserTest {

    /**
     * The third argument goes to parse as foundContext, so true means each step is
     * percent-decoded; hostedCall is always false here.
     */
    private static UriParser parse(boolean service, String path, boolean undecoded) throws Exception {
        UriParser p = new UriParser(service);
        p.parse(path, undecoded, false);
        return p;
    }

    @Test
    public void stepsInOrder() throws Exception {
        UriParser p = parse(false, "/demo/emp/K1", true);
        assertEquals("demo", p.getAccount());
        assertEquals("emp", p.getCollectionName());
        assertEquals("K1", p.getDocumentKey());
        assertNull(p.getExtraSteps());
        assertFalse(p.hasTrailingSlash());

        p = parse(true, "/demo/soda/latest/emp/K1/x/y", true);
        assertEquals("soda", p.getServiceName());
        assertEquals("latest", p.getServiceVersion());
        assertEquals("emp", p.getCollectionName());
        assertArrayEquals(new String[] { "x", "y" }, p.getExtraSteps());

        p = parse(false, "/demo/emp/", true);
        assertTrue(p.hasTrailingSlash());
        assertEquals("emp", p.getCollectionName());
        assertNull(p.getDocumentKey());

        // The trailing slash is stripped first, leaving the single step demo, so the collection
        // index runs past the split array and stays null.
        p = parse(false, "/demo/", true);
        assertEquals("demo", p.getAccount());
        assertNull(p.getCollectionName());

        p = parse(false, null, true);
        assertNull(p.getAccount());
    }

    @Test
    public void percentEscapes() throws Exception {
        // Splitting happens before decoding, so %2F becomes a slash inside the key rather than a
        // new step, and %C3%A9 is two bytes decoded together as one UTF-8 character.
        UriParser p = parse(false, "/demo/my%20coll/a%2Fb%C3%A9", true);
        assertEquals("my coll", p.getCollectionName());
        assertEquals("a/b\u00e9", p.getDocumentKey());

        // A path that the container decoded already is taken as it is.
        assertEquals("a%41", parse(false, "/demo/c/a%41", false).getDocumentKey());

        // Each fails differently: z is no hex digit, %4 ends before its second digit, and C3
        // followed by 28 is not valid UTF-8, which the strict decoder rejects.
        for (String bad : new String[] { "/demo/c/%zz", "/demo/c/%4", "/demo/c/%C3%28" }) {
            try {
                parse(false, bad, true);
                fail(bad);
            } catch (CharacterCodingException e) {
                // expected
            }
        }
    }
}
