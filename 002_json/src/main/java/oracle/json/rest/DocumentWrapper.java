/*
 * Gives CursorInputStream one view over two document types. The base class returns null or 0 for
 * everything, and its wrap methods build inner wrappers that share this instance's closer. Each
 * inner wrapper registers the resource it holds with the ResourceCloser when created and
 * unregisters it when closed, so the closer tracks what is still open. Because the inner classes
 * are non-static, building one needs an enclosing DocumentWrapper.
 */
package oracle.json.rest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import oracle.json.api.JsonDocument;
import oracle.json.common.ResourceCloser;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.OracleDocumentImpl;

class DocumentWrapper implements Closeable {

    /**
     * May be null; every register and unregister call checks for that.
     */
    protected final ResourceCloser closer;

    protected DocumentWrapper(ResourceCloser closer) {
        this.closer = closer;
    }

    String getKey() {
        return null;
    }

    String getVersion() {
        return null;
    }

    String getLastModified() {
        return null;
    }

    String getCreatedOn() {
        return null;
    }

    String getContentType() {
        return null;
    }

    /**
     * The base reports length 0, which CursorInputStream writes as a bytes field of 0.
     */
    int getContentLength() {
        return 0;
    }

    byte[] getContentBytes() throws IOException {
        return null;
    }

    @Override
    public void close() throws IOException {
        // Empty
    }

    class SodaDocumentWrapper extends DocumentWrapper {
       
        private OracleDocument doc = null;
        private InputStream docStream = null;

        SodaDocumentWrapper(ResourceCloser closer, OracleDocument doc) {
            super(closer);
            this.doc = doc;
            // The content stream is opened at construction and registered, so it is tracked even
            // if the content is never read.
            this.docStream = ((OracleDocumentImpl) doc).getContentAsStream();
            if (docStream != null && closer != null) {
                closer.register(docStream);
            }
        }

        @Override
        String getKey() {
            return doc.getKey();
        }

        @Override
        String getVersion() {
            return doc.getVersion();
        }

        @Override
        String getLastModified() {
            return doc.getLastModified();
        }

        @Override
        String getCreatedOn() {
            return doc.getCreatedOn();
        }

        @Override
        String getContentType() {
            return doc.getMediaType();
        }

        @Override
        int getContentLength() {
            return doc.getContentLength();
        }

        @Override
        byte[] getContentBytes() throws IOException {
            byte[] doc_content = null;
            // Get and save a byte array to be sent out.
            // Set docStream to null before trying to get content, 
            // so the cleanup in close will not be performed, 
            // thus avoiding a double close.
            docStream = null;
            try {
                // An OracleException whose cause is not an IOException is thrown as an IOException.
                doc_content = doc.getContentAsByteArray();
            } catch (OracleException oe) {
                // An IOException cause is rethrown unchanged; any other failure is wrapped.
                Throwable cause = oe.getCause();
                if (cause != null) {
                    if (cause instanceof IOException) {
                        throw (IOException) cause;
                    }
                }
                throw new IOException(oe);
            }
            return doc_content;
        }

        @Override
        public void close() throws IOException {
            // Does nothing once getContentBytes has taken over the content, because that call
            // nulls docStream.
            if (docStream != null) {
                docStream.close();
                if (closer != null) {
                    closer.unregister(docStream);
                }
                docStream = null;
            }
        }
    }

    class DefaultDocumentWrapper extends DocumentWrapper {
       
        private JsonDocument doc = null;
        
        DefaultDocumentWrapper(ResourceCloser closer, JsonDocument doc) {
            super(closer);
            this.doc = doc;
            // The document itself is registered, and close later closes and unregisters it.
            if (closer != null) {
                closer.register(doc);
            }
        }

        @Override
        String getKey() {
            return doc.getKey();
        }

        @Override
        String getVersion() {
            return doc.getVersion();
        }

        @Override
        String getLastModified() {
            return doc.getLastModified();
        }

        @Override
        String getCreatedOn() {
            return doc.getCreatedOn();
        }

        @Override
        String getContentType() {
            return doc.getContentType();
        }

        @Override
        int getContentLength() {
            return doc.getContentLength();
        }

        @Override
        byte[] getContentBytes() throws IOException {
            return doc.getContent();
        }

        @Override
        public void close() throws IOException {
            doc.close();
            if (closer != null) {      
                closer.unregister(doc);
            }
        }
    }

    /**
     * The new wrapper shares this instance's closer.
     */
    DocumentWrapper wrap(OracleDocument doc) {
        return new SodaDocumentWrapper(closer, doc);
    }

    DocumentWrapper wrap(JsonDocument doc) {
        return new DefaultDocumentWrapper(closer, doc);
    }

}
