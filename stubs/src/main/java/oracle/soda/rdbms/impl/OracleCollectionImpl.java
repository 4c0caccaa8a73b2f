/* Stand-in for outside code that can't be had here: a document store collection, kept in memory. */
package oracle.soda.rdbms.impl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonReader;

import oracle.json.parser.IndexSpecification;
import oracle.json.parser.QueryException;
import oracle.json.util.ComponentTime;
import oracle.soda.OracleCollection;
import oracle.soda.OracleCollectionAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;

/**
 * The documents are kept by key, in key order, in docs (guarded by this collection). A stored
 * document has its key, a version (the SHA-256 of its content, in hex), its creation and last
 * modification times, and its media type (null for JSON).
 */
public class OracleCollectionImpl implements OracleCollection {

    final CollectionDescriptor desc;
    /** The schema's collections, which drop() removes this one from. */
    private final Map<String, TableCollectionImpl> schema;
    final TreeMap<String, OracleDocumentImpl> docs = new TreeMap<>();
    /** The index specifications given, by index name; an index has no other effect in memory. */
    private final TreeMap<String, String> indexes = new TreeMap<>();

    OracleCollectionImpl(CollectionDescriptor desc, Map<String, TableCollectionImpl> schema) {
        this.desc = desc;
        this.schema = schema;
    }

    @Override
    public OracleCollectionAdmin admin() {
        return new OracleCollectionAdmin() {
            @Override
            public String getName() {
                return desc.name;
            }

            @Override
            public void drop() {
                synchronized (schema) {
                    schema.remove(desc.name, OracleCollectionImpl.this);
                }
                synchronized (OracleCollectionImpl.this) {
                    docs.clear();
                }
            }

            @Override
            public OracleDocument getMetadata() {
                return new OracleDocumentImpl(null, null, null, null, null,
                    desc.toJson().toString().getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public boolean isReadOnly() {
                return desc.readOnly;
            }

            @Override
            public boolean isHeterogeneous() {
                return desc.heterogeneous;
            }

            @Override
            public void createIndex(OracleDocument indexSpec) throws OracleException {
                String name = indexName(indexSpec);
                synchronized (OracleCollectionImpl.this) {
                    if (indexes.putIfAbsent(name, indexSpec.getContentAsString()) != null)
                        throw new OracleException("Index " + name + " already exists");
                }
            }

            @Override
            public void truncate() {
                synchronized (OracleCollectionImpl.this) {
                    docs.clear();
                }
            }
        };
    }

    /** Returns an OracleOperationBuilderImpl. */
    @Override
    public OracleOperationBuilder find() throws OracleException {
        return new OracleOperationBuilderImpl(this);
    }

    @Override
    public synchronized OracleDocument findOne(String key) throws OracleException {
        return docs.get(key);
    }

    /** Stores the document under its key (clientKeys) or a new one; a key in use is refused. */
    @Override
    public synchronized OracleDocument insertAndGet(OracleDocument doc) throws OracleException {
        String key = desc.clientKeys ? doc.getKey() : UUID.randomUUID().toString().replace("-", "").toUpperCase();
        if (key == null)
            throw new OracleException("Collection " + desc.name + " needs a key for each document");
        if (docs.containsKey(key))
            throw new OracleException("Key " + key + " is already in use");
        return store(key, doc, null);
    }

    /** All the documents or none: on any failure the collection is put back as it was. */
    @Override
    public synchronized List<OracleDocument> insertAndGet(Iterator<OracleDocument> iter) throws OracleException {
        TreeMap<String, OracleDocumentImpl> before = new TreeMap<>(docs);
        List<OracleDocument> inserted = new ArrayList<>();
        try {
            while (iter.hasNext()) {
                OracleDocument doc = iter.next();
                if (doc == null)
                    throw new OracleException("Document " + (inserted.size() + 1) + " of the array could not be read");
                inserted.add(insertAndGet(doc));
            }
        } catch (OracleException | RuntimeException e) {
            docs.clear();
            docs.putAll(before);
            throw e;
        }
        return inserted;
    }

    /** Inserts, or replaces the document with the same key, keeping its creation time. */
    @Override
    public synchronized OracleDocument saveAndGet(OracleDocument doc) throws OracleException {
        OracleDocumentImpl old = (doc.getKey() == null) ? null : docs.get(doc.getKey());
        if (old == null)
            return insertAndGet(doc);
        return store(old.getKey(), doc, old.getCreatedOn());
    }

    /** Documents are kept as the bytes given, in whatever Unicode form they came. */
    public boolean isBinary() {
        return true;
    }

    public boolean hasClientAssignedKeys() {
        return desc.clientKeys;
    }

    public void dropIndex(OracleDocument indexSpec) throws OracleException {
        String name = indexName(indexSpec);
        synchronized (this) {
            if (indexes.remove(name) == null)
                throw new OracleException("There is no index " + name);
        }
    }

    /** The name that an index specification gives. */
    private static String indexName(OracleDocument indexSpec) throws OracleException {
        String name;
        try {
            name = new IndexSpecification(new ByteArrayInputStream(indexSpec.getContentAsByteArray())).parse();
        } catch (QueryException e) {
            throw new OracleException(e.getMessage());
        }
        if (name == null)
            throw new OracleException("The index specification has no name");
        return name;
    }

    /**
     * Checks the content (a JSON object, unless the collection takes any media type), then stores
     * it under key with a new version and modification time. created null: created now.
     * The caller holds the lock.
     */
    OracleDocumentImpl store(String key, OracleDocument doc, String created) throws OracleException {
        byte[] content = doc.getContentAsByteArray();
        String type = desc.heterogeneous ? doc.getMediaType() : null;
        if ((type == null) || type.equalsIgnoreCase("application/json")) {
            try (JsonReader reader = Json.createReader(new ByteArrayInputStream(content))) {
                reader.readObject();
            } catch (JsonException e) {
                throw new OracleException("The document is not a JSON object", e);
            }
        }
        Instant t = Instant.now();
        String now = ComponentTime.stampToString(t.getEpochSecond() * 1000000L + t.getNano() / 1000);
        String version;
        try {
            version = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new OracleException(e);
        }
        OracleDocumentImpl stored = new OracleDocumentImpl(key, version, now,
            (created == null) ? now : created, type, content);
        docs.put(key, stored);
        return stored;
    }
}
