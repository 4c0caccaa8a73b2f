/*
 * Serves the "sql/script" REST resource: each request body is read as an XML script, run against
 * the database, and the results are streamed back as JSON. The class is registered by name through
 * its annotations and gets its SQLDependencies by injection. service passes that one dependency
 * object to the XML recognizer, the JSON writer and the executor, so all three share the same
 * dependencies. The steps run in a fixed order: parse the script, set the content type, then
 * execute.
 */
package oracle.dbtools.restsql.serverside;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.SQLMessages;
import oracle.dbtools.restsql.input.InputRecognizer;
import oracle.dbtools.restsql.input.XMLRecognizer;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.response.JSONSQLWriter;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;

/**
 * Generates the sql/script REST service: runs an XML script and writes the results as JSON.
 */
@Provides
@Named("sql/script")
@GeneratesResource(label=@TranslatableText( type=ResourceGeneratorMessages.class, id="SQL_SCRIPT_LABEL" ), 
description=@TranslatableText( type=SQLMessages.class, id="SQL_SCRIPT_DESCRIPTION" ),
example="<script><statements id=\"1\"><query id=\"1\" minversion=\"11\" maxversion=\"11.99.99.99.99\"><sql><![CDATA[SELECT :meid as MEID, :collectiontime as CollectionTime FROM DUAL]]></sql></query></script>")
public class SQLScriptGenerator implements ResourceGenerator{
  /**
   * Injected once in the constructor and reused by every call to service.
   */
  private final SQLDependencies sqlDeps;

  @Inject
  SQLScriptGenerator(SQLDependencies sqlDeps){
    this.sqlDeps = sqlDeps;
  }

   @Override
  public void service(ResourceGeneratorMetadata resourceDef, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.getWriter();
    Script script = null;

    InputRecognizer inputRecognizer = new XMLRecognizer(resourceDef, sqlDeps, request);
    script = inputRecognizer.getScript();
    // Set before the executor writes anything, because servlet headers can no longer be changed
    // once the response has been committed.
    response.setContentType(ContentTypes.JSON.mediaType());
    
    SQLResponseWriter writer = new JSONSQLWriter(request, response, sqlDeps, false, false, false, false);
    SQLExecutor sqlExecutor = new SQLExecutor(sqlDeps);
    sqlExecutor.executeScript(script, writer, request, response);
  }
}
