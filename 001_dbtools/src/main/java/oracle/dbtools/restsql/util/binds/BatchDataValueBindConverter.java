/*
 * Turns a list of SQLBinds that each carry several input values into batch form: either one map
 * from each bind name to its full value list, or one map per batch row.
 */
package oracle.dbtools.restsql.util.binds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.util.Collections;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.restsql.model.bind.SQLBind;

/**
 * The batches for the bind parameters.
 *
 */
public class BatchDataValueBindConverter implements BindConverter<List<DataValue>>{
    private final List<SQLBind> sqlBinds;

    public BatchDataValueBindConverter(List<SQLBind> sqlBinds){
      this.sqlBinds = Collections.unmodifiableList(sqlBinds);
    }
    
    @Override
    public Map<String, List<DataValue>> convertToMap() {
        Map<String, List<DataValue>> map = new HashMap<String, List<DataValue>> ();
        for (SQLBind sqlBind : sqlBinds){
            map.put(sqlBind.getName(), sqlBind.getInDataValues());
        }
        return Collections.unmodifiableMap(map);
    }
    
    public List<Map<String, DataValue>> convertToMaps(){
        // Returns null, not an empty list, when there are no binds or the first bind has no
        // values.
        if (sqlBinds == null || sqlBinds.isEmpty() || sqlBinds.get(0).getInDataValues().isEmpty()) 
            return null;
        List<Map<String, DataValue>> maps = new ArrayList<Map<String, DataValue> > ();
        Map<String, DataValue> map = null;
        // The first bind sets the row count, so every other bind needs at least that many values
        // or get throws IndexOutOfBoundsException. Binds A=[1,2] and B=[x,y] give
        // [{A:1,B:x},{A:2,B:y}], and a repeated name keeps the later bind's value.
        int batchSize = sqlBinds.get(0).getInDataValues().size();
        for (int batchNum = 0; batchNum < batchSize; batchNum++){
            map = new HashMap<String,DataValue> ();
            for (SQLBind sqlBind : sqlBinds){
                DataValue dataValue = sqlBind.getInDataValues().get(batchNum);
                map.put(sqlBind.getName(), dataValue);
            }
            maps.add(Collections.unmodifiableMap(map));
        }
        return Collections.unmodifiableList(maps);
    }
}
