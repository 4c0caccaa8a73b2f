/*
 * Bundles the JDBC, statement, JSON, pagination, routing and configuration services that the
 * REST-enabled SQL code needs into one injectable object, so the servlet, input recognizers and
 * script executor receive them as a single argument. The injector builds it through the
 * constructor, which passes some services to the Dependencies superclass and exposes the rest as
 * public final fields.
 */
package oracle.dbtools.restsql;

import java.sql.Connection;

import javax.inject.Inject;

import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.Hyperlinks;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.jdbc.Dependencies;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.ResultSets;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Dependency injection provider for JDBC based services.
 */
    @Provides(SQLDependencies.class)
    public class SQLDependencies extends Dependencies {
	    public final Connection conn;
	    public final JDBCStatements jdbc;
	    public final Statements stmts;
	    public final JSONObjects jsonObjects;
	    public final PathTemplates pathTemplates;
	    /**
	     * The same pagination object is also handed to the superclass constructor, so both levels
	     * refer to one instance.
	     */
	    public final JDBCPagination pagination;
	    public final JDBCCollectionResources resources;
	    public final Configuration conf;
	    public final ExecutionTimers timers;

	    @Inject
	    public SQLDependencies(Log log, Connection conn, JDBCStatements jdbc, Statements stmts, ExecutionTimers timers, ResourceModulePatterns routes, JDBCPagination pagination, JDBCCollectionResources resources, Configuration conf, JSONObjects jsonObjects, JSONStreams jsonStreams, ResourceIdentifiers ids, ResultSets resultSets, Hyperlinks links, PathTemplates pathTemplates) {
	            // Log, JSON streams, identifiers, result sets, pagination and links go up to
	            // Dependencies; the log that SQLServlet reads as sqlDeps.log therefore lives in
	            // the superclass, not in a field declared here.
	            super(log, jsonStreams, ids, resultSets, pagination, links);
	            this.conn = conn;
	            this.jdbc = jdbc;
	            this.timers = timers;
	            this.stmts = stmts;
	            this.jsonObjects = jsonObjects;
	            this.pathTemplates = pathTemplates;
	            this.pagination = pagination;
	            this.resources = resources;
	            this.conf = conf;
	    }
	    // configuration key that activates the service
	    public static final String ACTIVE_FLAG = "restEnabledSql.active";
    } // SQLDependencies
