/* Stand-in for outside code that can't be had here: the document store's cache of collection descriptors of one schema. */
package oracle.soda.rdbms.impl.cache;

public class DescriptorCache {

    public DescriptorCache() {
    }
}
