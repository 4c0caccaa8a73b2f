/*
 * Turns a resource generator's XML script and the HTTP request's parameters into a Script model.
 * getScript first builds one IN bind per declared parameter from the request value. It then walks
 * the root element's "statement" children, then its "statements" children, and wraps each in a
 * SQLProcessOne or SQLProcessAll. For each element, the query variant is chosen by the connected
 * database's major and minor version. The resulting request gets the element's attributes as
 * properties, the script's limit attribute and the shared bind list.
 */
package oracle.dbtools.restsql.input;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLProcessAll;
import oracle.dbtools.restsql.model.SQLProcessOne;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLRequestImpl;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.model.ScriptImpl;
import oracle.dbtools.restsql.model.bind.SQLBind;
import oracle.dbtools.restsql.model.bind.SQLBindImpl;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

public class XMLRecognizer implements InputRecognizer {
	
	private final ResourceGeneratorMetadata metadata;
	private final SQLDependencies sqlDeps;
	private final HttpServletRequest request;
	
	/**
	 * The three inputs are stored as given; getScript reads the connection and logger from sqlDeps
	 * and the parameter values from request, so all must be usable when it runs.
	 */
	public XMLRecognizer(ResourceGeneratorMetadata metadata, SQLDependencies sqlDeps, HttpServletRequest request) {
		this.metadata = metadata;
		this.sqlDeps = sqlDeps;
		this.request = request;
	}


	@Override
	public Script getScript() {
		Script.Builder scriptBuilder = new ScriptImpl.Builder();
		// The document's first child is taken as the script element; it must be an element,
		// because DOM returns null from getAttributes for other node types and the result is
		// dereferenced next.
		Node script = metadata.content().xml().getFirstChild();
		scriptBuilder.version(getVersion(script.getAttributes().getNamedItem("version")));
		List<SQLBind> sqlBinds = new ArrayList<SQLBind>();
		for (ResourceGeneratorParameter parameter : metadata.parameters()) {
			List<DataValue> dataValues = new ArrayList<DataValue>();
			// A parameter absent from the request yields null here, which is handed unchanged to
			// getDataValue.
			String parameterValue = request.getParameter(parameter.name());
			DataType dataType = parameter.datatype();
			Class<?> type = parameter.type(); 
			// A parameter without an explicit DataType gets one from the connection by mapping its
			// Java class through javaToOracleTypeMap, e.g. int.class gives "NUMBER"; a class
			// outside the map gives a null type name.
			if (dataType==null) {
				TypeMetadata typeMetadata = DataTypeFactory.getInstance().getTypeMetadata(sqlDeps.conn, javaToOracleTypeMap.get(type));
				dataType = DataTypeFactory.getInstance().getDataType(sqlDeps.conn, typeMetadata);
			}
			DataValue bindDataValue = dataType.getDataValue(parameterValue);
			dataValues.add(bindDataValue);
			// Each parameter becomes exactly one IN bind with a single value, named after the
			// parameter; this same list instance is later shared by every request in the script.
			SQLBind sqlBind = new SQLBindImpl.Builder()
					.bindProcess(SQLBind.BindProcess.INDIVIDUAL)
					.name(parameter.name())
					.dataType(dataType)
					.inDataValues(dataValues)
					.mode(SQLBind.BindMode.IN)
					.build();
			sqlBinds.add(sqlBind);
						
		}
		// Single statements are added before grouped ones, so in the built script every
		// SQLProcessOne precedes every SQLProcessAll whatever their order in the XML.
		addSQLProcessOne(scriptBuilder, script, sqlBinds);
	    addSQLProcessAll(scriptBuilder, script, sqlBinds);
	    return scriptBuilder.build();
	}
	
	
	/**
	 * Returns null when the script has no version attribute; otherwise the attribute's text is
	 * passed to Version.
	 */
	private Version getVersion(Node versionNode) {
		if (versionNode==null) {
			return null;
		}
		String versionText = versionNode.getTextContent();
		return new Version(versionText);
	}

	   // add sql process all objects to script
    private void addSQLProcessAll(Script.Builder scriptBuilder, Node script, List<SQLBind> sqlBinds) {
        XMLNode[] statementList = XMLHelper.getChildNodes(script, SQLProcessAll.TAG_NAME);
        Map<String, String> ParsedHashMap = new HashMap<String, String>();
        // Each "statements" child becomes its own SQLProcessAll holding one request, whose SQL is
        // the variant ObjectQueries selects for the database version and whose process properties
        // are the element's attributes.
        for (XMLNode statementNode : statementList) {
            SQLProcess.Builder sqlProcessBuilder = new SQLProcessAll.Builder();
            ObjectQueries queries = new ObjectQueries(statementNode);
            // The database version is read from connection metadata anew for every element; if
            // that fails, null is passed to getQuery.
            Query query = queries.getQuery(getConnectionVersion());
            sqlProcessBuilder.setProperties(getProperties(statementNode)).addSQLRequest(getSQLRequest(query, sqlBinds,getLimit(script)));
            scriptBuilder.addSQLProcess(sqlProcessBuilder.build());
        }
    }

    // add sql process one objects to script
    private void addSQLProcessOne(Script.Builder scriptBuilder, Node script, List<SQLBind> sqlBinds) {
        XMLNode[] statementList = XMLHelper.getChildNodes(script, SQLProcessOne.TAG_NAME);
        Map<String, String> ParsedHashMap = new HashMap<String, String>();
        // Mirrors addSQLProcessAll for "statement" children, wrapping each in a SQLProcessOne.
        for (XMLNode statementNode : statementList) {
            SQLProcess.Builder sqlProcessBuilder = new SQLProcessOne.Builder();
            ObjectQueries queries = new ObjectQueries(statementNode);
            Query query = queries.getQuery(getConnectionVersion());
            sqlProcessBuilder.setProperties(getProperties(statementNode)).addSQLRequest(getSQLRequest(query, sqlBinds,getLimit(script)));
            scriptBuilder.addSQLProcess(sqlProcessBuilder.build());
        }
    }
	
	/**
	 * Reads the script-level limit attribute, e.g. limit="100" gives 100L; a missing attribute
	 * gives null, and a non-numeric one such as "abc" logs a warning and also gives null. It is
	 * re-read for every statement element.
	 */
	private Long getLimit(Node script) {
		Node limitNode = script.getAttributes().getNamedItem("limit");
		Long limit = null;
		if (limitNode!=null) {
			String limitString = limitNode.getNodeValue();
			if (limitString!=null) {
				try {
					limit = Long.parseLong(limitString);
				} catch (NumberFormatException e) {
					sqlDeps.log.warning("script limit cannot be interpreted");
				}
			}
		}
		return limit;
	}
	
    private Version getConnectionVersion() {
        try {
    		// Builds a two-part version from the major and minor numbers, e.g. 19 and 3 give
    		// Version {19,3}; on SQLException both warnings are logged and null is returned.
    		int[] version = {sqlDeps.conn.getMetaData().getDatabaseMajorVersion(),sqlDeps.conn.getMetaData().getDatabaseMinorVersion()};
        	return new Version(version);
        } catch (SQLException e) {
			sqlDeps.log.warning("unable to determine database version");
			sqlDeps.log.warning(e);
        }
        return null;
    }

    /**
     * Wraps the single SQL string in a one-element list; the request's only property is the
     * query's id, and all requests receive the same bind list.
     */
    private SQLRequest getSQLRequest(Query query, List<SQLBind> sqlBinds,Long limit) {
    	List<String> sqls = new ArrayList<String>();
    	sqls.add(query.getSql());
    	SQLRequest.Builder sqlRequestBuilder = new SQLRequestImpl.Builder(sqlDeps, sqls);
    	sqlRequestBuilder.setProperty(getProperties(query)).setBinds(sqlBinds).setLimit(limit);
        return sqlRequestBuilder.build();
   }

    private Map<String, Object> getProperties(Query query) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("id", query.getID());
        return (properties);
    }
    
    /**
     * Copies every attribute of the element as name to string value, e.g. <statement id="a"
     * type="x"> gives {id=a, type=x}; an element without attributes yields an empty map.
     */
    private Map<String, Object> getProperties(XMLNode statementsNode) {
        Map<String, Object> properties = new HashMap<String, Object>();
        for (int attributeIndex = 0; attributeIndex < statementsNode.getAttributes().getLength(); attributeIndex++) {
            Node attribute = statementsNode.getAttributes().item(attributeIndex);
            properties.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return (properties);
    }
    
	/**
	 * A fixed, unmodifiable mapping from a parameter's Java class to the type name used to look up
	 * type metadata, consulted only when the parameter has no DataType; primitive int, double and
	 * long all map to "NUMBER".
	 */
	private static final Map<Class, String> javaToOracleTypeMap = getJavaToOracleTypeMap();
	private static Map<Class, String> getJavaToOracleTypeMap() {
		Map<Class, String> javaToOracleTypeMap = new HashMap<Class, String>();
		javaToOracleTypeMap.put(String.class, "VARCHAR2");
		javaToOracleTypeMap.put(Timestamp.class, "TIMESTAMP");
		javaToOracleTypeMap.put(Integer.class, "NUMBER");
		javaToOracleTypeMap.put(Double.class, "DOUBLE");
		javaToOracleTypeMap.put(int.class, "NUMBER");
		javaToOracleTypeMap.put(double.class, "NUMBER");
		javaToOracleTypeMap.put(long.class, "NUMBER");

		return Collections.unmodifiableMap(javaToOracleTypeMap);
	}	
	
	
}
