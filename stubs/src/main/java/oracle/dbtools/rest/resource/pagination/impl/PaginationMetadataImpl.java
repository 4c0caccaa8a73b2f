/* Stand-in for outside code that can't be had here: the resource layer's pagination settings value. */
package oracle.dbtools.rest.resource.pagination.impl;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

public class PaginationMetadataImpl implements PaginationMetadata {
  private final long limit;
  private final PaginationStrategy type;

  public PaginationMetadataImpl(long limit, PaginationStrategy type) {
    this.limit = limit;
    this.type = type;
  }

  @Override
  public long limit() {
    return limit;
  }

  @Override
  public PaginationStrategy type() {
    return type;
  }
}
