/* Stand-in for outside code that can't be had here: the resource layer's factory of result-set JSON renderers (injected). */
package oracle.dbtools.rest.resource.jdbc;

public interface JDBCCollectionResources {
  JDBCCollectionResource.Builder collection();
}
