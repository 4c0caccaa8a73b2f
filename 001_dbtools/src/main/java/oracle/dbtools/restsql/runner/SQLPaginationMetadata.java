/*
 * Holds a row limit fixed at construction and always reports item-offset pagination for the
 * pagination API.
 */
package oracle.dbtools.restsql.runner;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

public class SQLPaginationMetadata implements PaginationMetadata{

  private final long limit;

  public SQLPaginationMetadata(long limit) {
    this.limit = limit;
  }

  @Override
  public long limit() {
    return limit;
  }

  @Override
  public PaginationStrategy type() {
    // Constant regardless of limit.
    return PaginationStrategy.ITEM_OFFSET;
  }

}
