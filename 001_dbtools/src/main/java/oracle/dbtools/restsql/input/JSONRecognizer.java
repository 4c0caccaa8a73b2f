/*
 * Turns a request body holding one JSON document into a Script of SQL processes. Each process
 * holds SQL requests with their binds, paging, SCN, emulation mode and export details. getScript
 * parses the body once. A top-level "script" array yields one process per element through
 * createSQLProcess; otherwise the whole object becomes a single request inside one SQLProcessAll.
 * createSQLRequest fills each request from the small get* helpers. getBinds builds each bind by
 * first resolving a DataType from "data_type" plus the extra bind keys, then converting "value"
 * through that type. NOT_ATTRIBUTES decides which bind keys are core fields and which become type
 * attributes and properties.
 */
package oracle.dbtools.restsql.input;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.stmt.StatementTemplate;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONNode;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDataValueUnmarshalEventHandler;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDataValueUnmarshalEventHandlerImpl;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.Condition;
import oracle.dbtools.restsql.model.ExportDetails;
import oracle.dbtools.restsql.model.ExportDetailsImpl;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLProcessAll;
import oracle.dbtools.restsql.model.SQLProcessOne;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLRequestImpl;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.model.ScriptImpl;
import oracle.dbtools.restsql.model.bind.SQLBind;
import oracle.dbtools.restsql.model.bind.SQLBindImpl;
import oracle.dbtools.restsql.util.JSONUtil;

/*
 * All JSON input is read as JSON document.
 * The Java object or Java Collection created
 * by JSON parser used to create Script for
 * further processing. This should be streaming
 * but use of JSON parser does not support this.
 */

public class JSONRecognizer implements InputRecognizer {
    /**
     * Source of the JSON body; it is only read inside getScript, not in the constructor.
     */
    private final BufferedReader bufferedReader;
    private final HttpServletRequest httpRequest;
	private final SQLDependencies sqlDeps;

    /**
     * Only stores its arguments, so parsing errors surface from getScript rather than here.
     */
    public JSONRecognizer(BufferedReader bufferedReader, SQLDependencies sqlDeps, HttpServletRequest httpRequest){
        this.bufferedReader = bufferedReader;
        this.sqlDeps = sqlDeps;
        this.httpRequest = httpRequest;
    }

    @Override
    public Script getScript() {
    	sqlDeps.log.finest("restsql attempt to read input as json document");
        JSONNode jsonNode = sqlDeps.jsonObjects.read(bufferedReader);
        // The cast requires the top-level JSON value to be an object; an array or scalar body
        // throws ClassCastException here.
        JSONObject jsonObject = (JSONObject)jsonNode;
        // A non-null "script" key selects the multi-process form, e.g. {"script":[{...},{...}]}
        // gives two processes, while {"statementText":"select 1 from dual"} takes the else branch.
        if (jsonObject.get("script")!=null) {
			// "version" is optional and must be a string when present; it is only passed to the
			// builder if it is set.
			String versionValue = (String)jsonObject.get("version");
			JSONArray scriptArray = (JSONArray)jsonObject.get("script");
    		Script.Builder scriptBuilder = new ScriptImpl.Builder();
    		if (versionValue != null) {
    			scriptBuilder.version(new Version(versionValue));
    		}
    		// Every element must be a JSON object; processes are added in array order.
    		for (Object jsonSQLProcess : scriptArray.values()) {
    			SQLProcess sqlProcess = createSQLProcess((JSONObject)jsonSQLProcess);
    			scriptBuilder.addSQLProcess(sqlProcess);
    		}
            Script script = scriptBuilder.build();
            sqlDeps.log.finest("read input as json script document");
            return script;
        } else {
    		// In this form the top-level object is itself the request, so keys such as
    		// statementText, binds and limit are read directly from it, and the wrapping
    		// SQLProcessAll gets no process properties.
    		SQLRequest sqlRequest = createSQLRequest(jsonObject);
            SQLProcess.Builder sqlProcessBuilder = new SQLProcessAll.Builder();
    		sqlProcessBuilder.addSQLRequest(sqlRequest);
    		SQLProcess sqlProcess = sqlProcessBuilder.build();
    		Script.Builder scriptBuilder = new ScriptImpl.Builder();
    		scriptBuilder.addSQLProcess(sqlProcess);
    		Script script = scriptBuilder.build();
            sqlDeps.log.finest("read input as json standard document");
    		return script;
        }
    }

	/**
	 * Reads "processType", "properties" and "sqlRequests". "sqlRequests" must be present, because
	 * values() is called on it without a null check.
	 */
	private SQLProcess createSQLProcess(JSONObject jsonSQLProcess) {
		SQLProcess.Builder sqlProcessBuilder = null;
		String processType = (String)jsonSQLProcess.get("processType");
		// Only "one" (any case) selects SQLProcessOne; any other text, or none, falls back to
		// SQLProcessAll.
		if ("one".equalsIgnoreCase(processType)) {
			sqlProcessBuilder = new SQLProcessOne.Builder();
		} else {
			sqlProcessBuilder = new SQLProcessAll.Builder();
		}
		JSONObject properties = (JSONObject)jsonSQLProcess.get("properties");
		sqlProcessBuilder.setProperties(JSONUtil.toMap(properties));
		JSONArray sqlRequests = (JSONArray)jsonSQLProcess.get("sqlRequests");
		// Each element must be a JSON object and becomes one request, kept in array order.
		for (Object jsonSQLRequest : sqlRequests.values()) {
			sqlProcessBuilder.addSQLRequest(createSQLRequest((JSONObject)jsonSQLRequest));
		}
		return sqlProcessBuilder.build();
	}

	/**
	 * "statementText" may be a single string or an array, and getList yields a list in both cases.
	 */
	private SQLRequest createSQLRequest(JSONObject jsonObject) {
		List<String> statementTexts = JSONUtil.getList(jsonObject,"statementText");

		// Joining all statements lets one StatementTemplate report the parameters across the whole
		// request. For example, ["select :a from t","update t set x=:b"] is parsed as "select :a
		// from t\nupdate t set x=:b\n", and the resulting list is handed to every bind.
		StatementTemplate st = new StatementTemplate(getStatements(statementTexts, "\n"));
		List<String> statementParameters = st.parameters();
		// The builder receives the original list, not the joined text.
		return new SQLRequestImpl.Builder(sqlDeps, statementTexts) // FixMe this- should node be passed
				.setLimit(JSONUtil.getNumber(jsonObject,"limit"))
				.setOffset(JSONUtil.getNumber(jsonObject,"offset"))
				.setBinds(getBinds(jsonObject, httpRequest.getParameterMap(), statementParameters)) 
				.setConditions(getConditions(jsonObject))
				.setRequestType(getRequestType(jsonObject))
				.setProperty(JSONUtil.toMap(((JSONObject)jsonObject.get("properties")))) // FixMe remove cast if not already a Map
				.setSCN(getSCN(jsonObject))
				.setEmulateType(getEmulateType(jsonObject))
				.setExportDetails(getExportDetails((JSONObject)jsonObject.get("formatDetails")))
				.build();
	}

	/**
	 * Absent "formatDetails" gives null export details. Each present key is cast to its expected
	 * type, so a wrong JSON type throws ClassCastException, and missing keys are passed on as
	 * null. The JSON key "isSeparateDataFile" feeds separateDataFile.
	 */
	private ExportDetails getExportDetails(JSONObject jsonObject) {
		if(jsonObject==null){
			return null;
		}
		return new ExportDetailsImpl.Builder()
				.format((String)jsonObject.get("format"))
				.dataName((String)jsonObject.get("dataName"))
				.delimiter((String)jsonObject.get("delimiter"))
				.encoding((String)jsonObject.get("encoding"))
				.header((Boolean)jsonObject.get("header"))
				.isCompressed((Boolean)jsonObject.get("isCompressed"))
				.isDeployCloud((Boolean)jsonObject.get("isDeployCloud"))
                .isInsertCommit((Boolean)jsonObject.get("isInsertCommit"))
	            .isQuerySaved((Boolean)jsonObject.get("isQuerySaved"))
				.leftEnclosure((String)jsonObject.get("leftEnclosure"))
				.lineTerminator((String)jsonObject.get("lineTerminator"))
                .queryName((String)jsonObject.get("queryName"))
                .rightEnclosure((String)jsonObject.get("rightEnclosure"))
	            .rowInterval((Number)jsonObject.get("rowInterval"))
				.separateDataFile((Boolean)jsonObject.get("isSeparateDataFile"))
				.tableName((String)jsonObject.get("tableName"))
				.build();
	}

	/**
	 * Matching ignores case, e.g. "SQLPlus" gives SQLPLUS. A missing value or any text other than
	 * jdbc or sqlplus gives STANDARD.
	 */
	private SQLRequest.EmulateType getEmulateType(JSONObject jsonObject) {
		String emulate = (String)jsonObject.get("emulate");
		if (emulate==null) {
			return SQLRequest.EmulateType.STANDARD;
		} else if (emulate.equalsIgnoreCase("jdbc")) {
			return SQLRequest.EmulateType.JDBC;
		} else if (emulate.equalsIgnoreCase("sqlplus")) {
			return SQLRequest.EmulateType.SQLPLUS;
		} else if (emulate.equalsIgnoreCase("standard")) {
			return SQLRequest.EmulateType.STANDARD;
		} else {
			return SQLRequest.EmulateType.STANDARD;
		}
	}

	/**
	 * The separator follows every statement, including the last, so ["a","b"] with "\n" gives
	 * "a\nb\n"; an empty list gives an empty string.
	 */
	private String getStatements(List<String> statements, String separater) {
		StringBuffer sb = new StringBuffer();
		for (String statement : statements) {
			sb.append(statement + separater);
		}
		return sb.toString();
	}

	/**
	 * The SCN sits in the nested form {"$asof":{"$scn":"..."}} and must be a string. A missing
	 * "$asof" or "$scn" yields null.
	 */
	private String getSCN(JSONObject jsonObject) {
        JSONObject asof = (JSONObject)jsonObject.get("$asof");
        if(asof == null)
            return null;

        return (String)asof.get("$scn");
	}

	/**
	 * The choice depends only on the JSON shape. An array is BATCH even with one element, while a
	 * string, or no statementText, is INDIVIDUAL.
	 */
	private SQLRequest.RequestType getRequestType(JSONObject jsonObject) {
	    Object statementText = jsonObject.get("statementText");
	    if(statementText instanceof JSONArray)
        {
            return SQLRequest.RequestType.BATCH;
        }
        else
        {
            return SQLRequest.RequestType.INDIVIDUAL;
        }
	}


    private List<Condition> getConditions(JSONObject jsonObject) {
		return null;
	}
	private List<Condition> getConditions(JSONObject jsonObject, String string) {
		return null;
	}

	/**
	 * Returns an empty list, never null, when "binds" is missing or empty. Every element must be a
	 * JSON object. Its DataType is resolved once and reused to convert its values, and the full
	 * bind JSON text is kept as its definition.
	 */
	private List<SQLBind> getBinds(JSONObject jsonObject, Map<String, String[]> parameterMap, List<String> statementParameters) {
		List<SQLBind> sqlBinds = new ArrayList<SQLBind>();
		JSONArray bindJsonArray = (JSONArray) jsonObject.get("binds");
		if(bindJsonArray != null && !bindJsonArray.isEmpty()) { // No point if no binds
			for(Object bindJsonValue:bindJsonArray.values()) {
				JSONObject bindJSONObject = (JSONObject)bindJsonValue;
				DataType dataType = getBindDataType(bindJSONObject);
				SQLBind sqlBind = new SQLBindImpl.Builder()
					.bindDefinitionType(SQLBind.BindDefinitionType.JSON)
					.bindDefinition(bindJSONObject.toString())
					.bindProcess(getBindProcess(bindJSONObject))
					.dataType(dataType)
					.inDataValues(getBindDataValues(bindJSONObject, dataType))
					.index(getBindIndex(bindJSONObject))
					.mode(getBindMode(bindJSONObject))
					.name(getBindName(bindJSONObject))
					.parameters(statementParameters)
					.properties(getBindProperties(bindJSONObject))
					.build();
				sqlBinds.add(sqlBind);
			}
		}
	    return sqlBinds;
	}
	
	// return any properties that are not core bind attributes
	private Map<String,Object> getBindProperties(JSONObject bindJSONObject) {
		// A TreeMap returns the extra keys sorted by name; e.g.
		// {"name":"a","value":1,"precision":10} gives {precision=10}.
		Map<String,Object> properties = new TreeMap<String, Object>();
		for (String propertyName : bindJSONObject.propertyNames()) {
			if (!NOT_ATTRIBUTES.contains(propertyName)) {
				properties.put(propertyName, bindJSONObject.get(propertyName));
			}
		}
		return properties;
	}

	private String getBindName(JSONObject bindJSONObject) {
		return (String)bindJSONObject.get("name");
	}

	/**
	 * Matching ignores case. "returning" is mapped to INOUT like "inout", and a missing or
	 * unrecognised mode gives IN.
	 */
	private SQLBind.BindMode getBindMode(JSONObject bindJSONObject) {
		String mode = (String)bindJSONObject.get("mode");
		if (mode==null) {
			return SQLBind.BindMode.IN;
		} else if (mode.equalsIgnoreCase("in")) {
			return SQLBind.BindMode.IN;
		} else if (mode.equalsIgnoreCase("out")) {
			return SQLBind.BindMode.OUT;
		} else if (mode.equalsIgnoreCase("inout")) {
			return SQLBind.BindMode.INOUT;
		} else if (mode.equalsIgnoreCase("returning")) {
			return SQLBind.BindMode.INOUT;
		} else {
			return SQLBind.BindMode.IN;
		}
	}

	private Number getBindIndex(JSONObject bindJSONObject) {
		return (Number)bindJSONObject.get("index");
	}
	
	/**
	 * Only when "batch" is true is an array value split, one DataValue per element, e.g. [1,2,3]
	 * gives three values. Without batch the whole array becomes one value. A missing value gives
	 * an empty list.
	 */
	private List<DataValue> getBindDataValues(JSONObject bindJSONObject, DataType dataType) {
		List<DataValue> dataValues = new ArrayList<DataValue>();
		Object bindValue = bindJSONObject.get("value");
		Boolean isBatch = (Boolean)bindJSONObject.get("batch");
		if (isBatch==null) {
			isBatch=false;
		}
		if(bindValue instanceof JSONArray) {
			if (isBatch) {
				for(Object value:((JSONArray)bindValue).values()) {
					dataValues.add(getBindDataValue(value, dataType));
				}
			} else {
				dataValues.add(getBindDataValue(bindValue, dataType));
			}
		} else if(bindValue != null) { // some bind types may not create a value
			dataValues.add(getBindDataValue(bindJSONObject.get("value"), dataType));
		}
		return dataValues;
	}

	/**
	 * The extra attributes already carry the upper-cased data_type name, and they alone drive type
	 * resolution.
	 */
	private DataType getBindDataType(JSONObject bindJSONObject) {
		HashMap<TypeMetadata.Attribute,Object> extraAttributes = getBindExtraAttributes(bindJSONObject);
		String dataTypeName = (String)bindJSONObject.get("data_type");
		return createBindDataType(dataTypeName, extraAttributes);
	}

	/**
	 * Only an explicit true gives BATCH; false or a missing key gives INDIVIDUAL, and a
	 * non-Boolean value throws ClassCastException.
	 */
	private SQLBind.BindProcess getBindProcess(JSONObject bindJSONObject) {
		Boolean isBatch = (Boolean)bindJSONObject.get("batch");
		if (isBatch==null) {
			return SQLBind.BindProcess.INDIVIDUAL;
		} else if (isBatch) {
			return SQLBind.BindProcess.BATCH;
		} else {
			return SQLBind.BindProcess.INDIVIDUAL;
		}
	}

	/**
	 * For the "object" and "PL/SQL TABLE" types, the JSON value is turned back into text and
	 * streamed through an unmarshaller built for the type to produce the structured value. Every
	 * other type hands the raw JSON value straight to getDataValue.
	 */
	private DataValue getBindDataValue(Object value, DataType dataType)
	{
		String dataTypeName = dataType.getDataTypeString();
		if(dataTypeName.equals("object") || dataTypeName.equals("PL/SQL TABLE"))
		{
			JSONDataValueUnmarshalEventHandlerImpl.Builder unmarshallerBuilder = JSONDataValueUnmarshalEventHandlerImpl.builder();
			// Need to warn unmarshaller that input is a fragment
			unmarshallerBuilder.allowFragment(true);
			unmarshallerBuilder.datatype(dataType);
			JSONDataValueUnmarshalEventHandler unmarshaller = unmarshallerBuilder.build();
			// Marshall the output value then present back as a JSONReader and let unmarshaller create object
			String input = null;
			// A null value returns null here instead of a DataValue, unlike the branch for other
			// types.
			if (value==null) {
				return null;
			}
			// The unmarshaller consumes reader events, so the already parsed value is turned back
			// into text to produce those events.
			input = JSONUtil.JSONToString(value); //value should be json object or object
			JSONReader reader = sqlDeps.json.jsonReader(input);
			ImmutableMap.Builder<String,Object> fields = null;
			boolean finished=false;
			Object unmarshalled = null;
			// Events are fed until the first result, rejection or end of input; after a rejection
			// or end unmarshalled stays null, and null is handed to getDataValue.
			while(reader.hasNext() && ! finished) {
				JSONUnmarshalEventHandler.Acceptance acceptance = unmarshaller.accept(reader.next());
				switch (acceptance) {
				case PRODUCED:
					unmarshalled = unmarshaller.getResult();
					finished = true;
					break;
				case REJECTED:
					// check if not concerned with rejected rows???
					finished = true;
					break;
				case FINISHED:
					finished = true;
					break;
				default:
					break;
				}
			}
			// At this point create the object
			return dataType.getDataValue(unmarshalled);
		}
		else
		{
			return dataType.getDataValue(value);
		}
	}

	/**
	 * A TYPE_COMPONENTS attribute arrives as the raw JSON array. It is replaced by a list of
	 * NamedValue, one per component, each built from that component's data_type alone. An empty
	 * array removes the attribute without adding it back.
	 */
	private DataType createBindDataType(String dataTypeName, HashMap<TypeMetadata.Attribute, Object> attributes) {

		// FixMe push all this type handling down to oracle.dbtools.raptor.datatypes.JSONHandler

		if (attributes.containsKey(TypeMetadata.Attribute.TYPE_COMPONENTS)) {
			Object typeComponents = attributes.remove(TypeMetadata.Attribute.TYPE_COMPONENTS);
			// Need to createDataType for each nested data type
			JSONArray typeComponentsJSONArray = (JSONArray)typeComponents;
			// Type Components attribute
			LinkedList<NamedValue> lnv = new LinkedList<NamedValue>();
			for(Object typeComponentsJSONArrayValue:typeComponentsJSONArray.values()) {
				JSONObject typeComponentsJSONArrayObject = (JSONObject)typeComponentsJSONArrayValue;
				Object dataTypeValue = typeComponentsJSONArrayObject.get("data_type");
				HashMap<TypeMetadata.Attribute, Object> typeComponentsAttributes = new HashMap<TypeMetadata.Attribute, Object>();
				typeComponentsAttributes.put(TypeMetadata.Attribute.DATA_TYPE, dataTypeValue);
				TypeMetadata baseTypeMetadata = DataTypeFactory.getInstance().getTypeMetadata(typeComponentsAttributes);
				NamedValue nv = new NamedValue(baseTypeMetadata);
				lnv.add(nv);
				// This puts the same list under the same key on each pass, so after the loop the
				// map holds the complete component list.
				attributes.put(TypeMetadata.Attribute.TYPE_COMPONENTS, lnv);
			}
		}

		// The DataType is resolved against the connection in sqlDeps, using every collected
		// attribute.
		TypeMetadata typeMetadata = DataTypeFactory.getInstance().getTypeMetadata(attributes);
		return DataTypeFactory.getInstance().getDataType(sqlDeps.conn, typeMetadata);

	}

	/**
	 * "data_type" is required, because it is upper-cased without a null check, e.g. "varchar2"
	 * gives "VARCHAR2". Every other key outside NOT_ATTRIBUTES must name a TypeMetadata.Attribute
	 * once upper-cased, e.g. "type_components" gives TYPE_COMPONENTS, or valueOf throws
	 * IllegalArgumentException.
	 */
	private HashMap<TypeMetadata.Attribute, Object> getBindExtraAttributes(JSONObject bindJSONObject) {
		String dataTypeName = (String)bindJSONObject.get("data_type");
		HashMap<TypeMetadata.Attribute, Object> attributes = new HashMap<TypeMetadata.Attribute, Object>();
		attributes.put(TypeMetadata.Attribute.DATA_TYPE, dataTypeName.toUpperCase());
		Iterator<String> bindPropertyIterator = bindJSONObject.propertyNames().iterator();
		while(bindPropertyIterator.hasNext()) {
			String key = bindPropertyIterator.next();
			// Ignore non JDBC attributes
			if(!NOT_ATTRIBUTES.contains(key)) {
				attributes.put(TypeMetadata.Attribute.valueOf(key.toUpperCase()), bindJSONObject.get(key));
			}
		}
		return attributes;
	}

	/**
	 * Core bind keys, read by their own getters and excluded from both the type attributes and the
	 * bind properties.
	 */
	private final static List<String> NOT_ATTRIBUTES = Collections.unmodifiableList(Arrays.asList("index","data_type","value","mode","name","batch"));

}
