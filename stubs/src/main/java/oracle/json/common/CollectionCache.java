/* Stand-in for outside code that can't be had here: the older store's metadata cache of one account. */
package oracle.json.common;

public class CollectionCache implements MetadataCache {

    private final String account;

    public CollectionCache(String account) {
        this.account = account;
    }
}
