/*
 * Converts SQLBinds into driver-level Bind objects keyed by upper-cased bind name. Only the first
 * input value of each bind is used, and its mode is translated through a fixed lookup table.
 */
package oracle.dbtools.restsql.util.binds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.util.Collections;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.restsql.model.bind.SQLBind;

/**
 * Bind converter of sqlBinds to standard db driver binds
 */
public class CommonBindConverter implements BindConverter<Bind>{
    private final List<SQLBind> sqlBinds;

    public CommonBindConverter(List<SQLBind> sqlBinds){
      // The list is stored as given, not copied, so later changes to it are seen by convertToMap.
      this.sqlBinds = sqlBinds;
    }    
    
    public CommonBindConverter(SQLBind sqlBind){
        List<SQLBind> sqlBinds = new ArrayList<SQLBind> ();
        sqlBinds.add(sqlBind);
        this.sqlBinds = sqlBinds;
    } 
    
    @Override
    public Map<String, Bind> convertToMap() {
        Map<String, Bind> binds = new HashMap<String, Bind>();
        for(SQLBind sqlBind: this.sqlBinds){
            DataValue dataValue = null;
            // A bind with no input values is given a null value.
            if ( sqlBind.getInDataValues().size() > 0 )
                dataValue = sqlBind.getInDataValues().get(0);
            Bind bindVar = new Bind(sqlBind.getName(), 
                                       sqlBind.getDataType(), 
                                       dataValue, 
                                       bindModeMap.get(sqlBind.getMode()));
            // The Bind keeps the original name but the key is upper-cased, so names that differ
            // only in case collide and the later bind wins: "id" and "ID" both land under "ID".
            binds.put(sqlBind.getName().toUpperCase(), bindVar);
        }
        return binds;
    }
    
    /**
     * Maps IN, INOUT, OUT and RETURNING to the Bind mode of the same name; the table is built once
     * when the class loads.
     */
    private static final Map<SQLBind.BindMode, Bind.Mode> bindModeMap = getBindModeMap();
    private static Map<SQLBind.BindMode, Bind.Mode> getBindModeMap(){
        Map<SQLBind.BindMode, Bind.Mode> bindModeMap = new HashMap<SQLBind.BindMode, Bind.Mode> ();
        bindModeMap.put(SQLBind.BindMode.IN, Bind.Mode.IN);
        bindModeMap.put(SQLBind.BindMode.INOUT, Bind.Mode.INOUT);
        bindModeMap.put(SQLBind.BindMode.OUT, Bind.Mode.OUT);
        bindModeMap.put(SQLBind.BindMode.RETURNING, Bind.Mode.RETURNING);
        return Collections.unmodifiableMap(bindModeMap);
    }
}
