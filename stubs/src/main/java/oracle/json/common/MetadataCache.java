/* Stand-in for outside code that can't be had here: the older store's cache of collection metadata. */
package oracle.json.common;

public interface MetadataCache {
}
