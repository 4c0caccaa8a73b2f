/*
 * Describes one bind variable of a SQL statement: its position, name, data type, input values,
 * direction, whether it is processed in batch or individually, and the definition text it came
 * from. Instances are made through the nested Builder, and modify() hands back a builder so that a
 * changed copy can be built. The string constants spell out attribute names and the in, inout, out
 * and batch mode values, while the enums carry their own lowercase JSON names.
 */
package oracle.dbtools.restsql.model.bind;

import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;

public interface SQLBind {
	public static final String DEFAULT_BIND_NAME = "adhocbind";
	public static final String INDEX = "index";
    public static final String NAME = "name";
    public static final String DATA_TYPE = "data_type";
    public static final String VALUE = "value";
    public static final String MODE = "mode";
    public static final String IN = "in";
    public static final String INOUT = "inout";
    public static final String OUT = "out";
    public static final String BATCH = "batch";
	
	Builder modify();
	
	DataType getDataType();
	
	boolean hasValue();
	
	String getBindDefinition();
	
	BindDefinitionType getBindDefinitionType();
	
	String getName();
	
	Number getIndex();
	
	List<DataValue> getInDataValues();
	
	BindMode getMode();
	
	ParameterAccess getAccess();
	
	BindProcess getBindProcess();
	
	Map<String, Object> getProperties();

    public enum BindDefinitionType { JSON, STRING }
    public enum BindProcess {
    	BATCH, 
    	INDIVIDUAL;
    	
    	private String jsonName;
    	
    	static {
    		BATCH.jsonName = "batch";
    		INDIVIDUAL.jsonName = "individual";
    	}
    	
    	public String getJSONName() {
    		return jsonName;
    	}
    }
    public enum BindMode { 
    	IN,
    	OUT,
        INOUT, 
        RETURNING;

    	private String jsonName;
    	private boolean hasResult;
    	
    	static {
    		IN.jsonName = "in";
    		OUT.jsonName = "out";
    		INOUT.jsonName = "inout";
    		RETURNING.jsonName = "returning";
    		
    		// Only IN has no result; OUT, INOUT and RETURNING all report true from hasResult.
    		IN.hasResult = false;
    		OUT.hasResult = true;
    		INOUT.hasResult = true;
    		RETURNING.hasResult = true;
    	}
    	
    	public String getJSONName() {
    		return jsonName;
    	}
    	public boolean hasResult(){
    		return hasResult;
    	}
    }
	
	interface Builder {
		SQLBind build();
		Builder index(Number index);
		Builder name(String name);
		Builder dataType(DataType dataType);
		Builder inDataValues(List<DataValue> dataValues);
		Builder bindDefinition(String bindDefinition);
		Builder bindDefinitionType(BindDefinitionType bindDefinitionType);
		Builder mode(BindMode mode);
		Builder bindProcess(BindProcess bindProcess);
		/**
		 * Takes a list of parameter names, which SQLBindImpl.Builder uses to pick a name by
		 * position when no explicit name is given.
		 */
		Builder parameters(List<String> parameters);
	}
}
