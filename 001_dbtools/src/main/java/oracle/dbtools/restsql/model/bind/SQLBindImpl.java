/*
 * Holds one bind variable as final fields filled from a builder, and resolves its name when it is
 * built. A bind without an explicit name takes the parameter name at its one-based index, or else
 * the default prefix followed by the index. The Builder can start empty or be seeded from an
 * existing bind, which is how modify() lets a caller change some fields and build a new instance.
 * getAccess turns the bind mode into a statement parameter access through a static lookup table.
 */
package oracle.dbtools.restsql.model.bind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.util.Collections;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;

public class SQLBindImpl implements SQLBind {
    private final Number index;
    private final String name;
    private final DataType dataType;
    private final List<DataValue> inDataValues;
    private final String bindDefinition;
    private final BindMode mode;
    private final BindDefinitionType bindDefinitionType;
    private final BindProcess bindProcess;
    private final Map<String, Object> properties;
    
    private SQLBindImpl(Builder builder) throws IllegalArgumentException {
        this.index = builder.index;
        // processBindName reads the index field, so index must be assigned on the line before this
        // one; swapping the two would read an unset index.
        this.name = processBindName(builder);
        this.dataType = builder.dataType;
        this.inDataValues = Collections.unmodifiableList(builder.inDataValues);
        this.bindDefinition = builder.bindDefinition;
        this.mode = builder.mode;
        this.bindDefinitionType = builder.bindDefinitionType;
        this.bindProcess = builder.bindProcess;
        // The properties map is stored by reference, so the builder, this bind and any copy made
        // through modify all share the same map.
        this.properties = builder.properties;
    }
    
    private String processBindName(Builder builder) {
		// An explicit name always wins; a bind rebuilt through modify already carries its resolved
		// name, so that name is kept as is.
		if (builder.name == null) {
			if (builder.parameters != null) {
				// The index is one-based: with parameters [a, b] and index 2, the size check 2 >=
				// 2 passes and get(1) returns b.
				if (builder.parameters.size() >= index.intValue()) {
					return builder.parameters.get(index.intValue()-1);
				}
			}
			// With no parameter at that position, the name is the default prefix plus the index,
			// for example adhocbind3 for index 3.
			return DEFAULT_BIND_NAME+builder.index;
		} else {
			return builder.name;
		}
	}

    public Builder modify() {
        return new Builder(this);
    }

    public Number getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public List<DataValue> getInDataValues() {
        return this.inDataValues;
    }

    public String getBindDefinition() {
        return this.bindDefinition;
    }

    public BindMode getMode() {
        return this.mode;
    }

    public BindDefinitionType getBindDefinitionType() {
        return this.bindDefinitionType;
    }
    
    public BindProcess getBindProcess() {
        return this.bindProcess;
    }
    
    @Override
	public ParameterAccess getAccess() {
		// RETURNING shares ParameterAccess.OUT with OUT; a null mode finds no key in the HashMap
		// and yields null.
		return BIND_MODE_TO_ACCESS_MAP.get(getMode());
	}
    
    /**
     * Returns true when the list of input values is not empty.
     */
    @Override
	public boolean hasValue() {
	    return !getInDataValues().isEmpty();
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * The static block below fills this with every BindMode constant, so each non-null mode has an
	 * entry.
	 */
	private static final Map<BindMode, ParameterAccess> BIND_MODE_TO_ACCESS_MAP = new HashMap<BindMode, ParameterAccess>();
    static {
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.IN, ParameterAccess.IN);
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.INOUT, ParameterAccess.INOUT);
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.OUT, ParameterAccess.OUT);
        BIND_MODE_TO_ACCESS_MAP.put(BindMode.RETURNING, ParameterAccess.OUT);
    }

    public static class Builder implements SQLBind.Builder {
        private Number index;
        private String name;
        private DataType dataType;
        private List<DataValue> inDataValues;
        private String bindDefinition;
        private BindMode mode;
        private BindDefinitionType bindDefinitionType;
        private BindProcess bindProcess;
        private List<String> parameters;
        private Map<String, Object> properties;
        
        /**
         * Copies every field except the parameter list; since name comes back already resolved,
         * the built copy never falls back to positional naming.
         */
        public Builder(SQLBind sqlBind){
            this.bindDefinition = sqlBind.getBindDefinition();
            this.bindDefinitionType = sqlBind.getBindDefinitionType();
            this.bindProcess = sqlBind.getBindProcess();
            this.dataType = sqlBind.getDataType();
            this.inDataValues = sqlBind.getInDataValues();
            this.index = sqlBind.getIndex();
            this.mode = sqlBind.getMode();
            this.name = sqlBind.getName();
            this.properties = sqlBind.getProperties();
        }
        
        public Builder(){}
        
        public SQLBind build() {
            return new SQLBindImpl(this);
        }

        public Builder index(Number index) {
            this.index = index;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder dataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder inDataValues(List<DataValue> dataValues) {
            this.inDataValues = dataValues;
            return this;
        }

        public Builder bindDefinition(String bindDefinition) {
            this.bindDefinition = bindDefinition;
            return this;
        }

        public Builder bindDefinitionType(BindDefinitionType bindDefinitionType) {
            this.bindDefinitionType = bindDefinitionType;
            return this;
        }

        public Builder mode(BindMode mode) {
            this.mode = mode;
            return this;
        }
        
        public Builder bindProcess(BindProcess bindProcess) {
            this.bindProcess = bindProcess;
            return this;
        }
        
        @Override
		public Builder parameters(List<String> parameters) {
			this.parameters = parameters;
			return this;
		}
        
        public Builder properties(Map<String, Object> properties) {
			this.properties = properties;
			return this;
		}
    }
}
