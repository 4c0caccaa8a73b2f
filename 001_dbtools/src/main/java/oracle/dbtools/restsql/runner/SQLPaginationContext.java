/*
 * Carries the page a query asks for as two fixed values, a row limit and a count of rows to skip.
 * Callers set them on the nested Builder and call build, which copies the builder's current
 * values, so later builder calls leave a built context unchanged.
 */
package oracle.dbtools.restsql.runner;

import oracle.dbtools.plugin.api.pagination.PaginationContext;

/**
 * The page a query asks for: at most limit rows, after skipping itemOffset rows.
 */
public class SQLPaginationContext implements PaginationContext {

  private final long limit;
  private final long itemOffset;

  private SQLPaginationContext(Builder builder) {
    this.limit = builder.limit;
    this.itemOffset = builder.itemOffset;
  }

  public long limit() {
    return limit;
  }

  public long itemOffset() {
    return itemOffset;
  }

  public static class Builder {
    /**
     * Both stay 0 unless set, and build passes such zeros on unchecked.
     */
    private long limit;
    private long itemOffset;

    public Builder limit(long limit) {
      this.limit = limit;
      return this;
    }

    public Builder itemOffset(long itemOffset) {
      this.itemOffset = itemOffset;
      return this;
    }

    public PaginationContext build() {
      return new SQLPaginationContext(this);
    }
  }
}
