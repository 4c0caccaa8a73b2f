/*
 * Holds an ordered, non-empty sequence of SQL processes together with an API version, put together
 * through the nested Builder. addSQLProcess appends to a list that is created on first use. build
 * passes the builder to the private constructor, which rejects a builder with no processes and
 * copies the list, so processes added to the builder later do not appear in a script that is
 * already built. Iteration goes through the processes in the order they were added.
 */
package oracle.dbtools.restsql.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.common.util.Collections;
import oracle.dbtools.common.utils.Version;

/**
 * Concrete implementation of a Script which remains immutable
 *
 */
public class ScriptImpl implements Script {
    private final List<SQLProcess> sqlProcesses;
    private final Version version;

    private ScriptImpl(Builder builder){
      // Calling build before any addSQLProcess call leaves the list null, which throws
      // IllegalStateException here.
      if (builder.sqlProcesses == null || builder.sqlProcesses.size() == 0) {
        throw new IllegalStateException("no sqlrequests have been added to this script");
      }      
      this.sqlProcesses = Collections.unmodifiableList(new ArrayList<SQLProcess>(builder.sqlProcesses));
      this.version = builder.version;
    }
    
  @Override
  public Iterator<SQLProcess> iterator() {
    return this.sqlProcesses.iterator();
  }
  
    public Version getVersion() {
      return version;
    }
  
  /**
   * builder for Script
   *
   */
  public static class Builder implements Script.Builder {
    private List<SQLProcess> sqlProcesses;
    private Version version;
    private static final int MAXSQLPROCESS = 1000;
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Script build() {
      return new ScriptImpl(this);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder addSQLProcess(SQLProcess sqlProcess) {
      if(this.sqlProcesses==null){
        this.sqlProcesses = new ArrayList<SQLProcess>();
      }
      // Null processes are not rejected; they are stored and later returned during iteration.
      this.sqlProcesses.add(sqlProcess);
      return this;
    }  

    /**
     * {@inheritDoc}
     */
    @Override
    public Builder version(Version version) {
        this.version = version;
        return this;
    }
    
  }

}
