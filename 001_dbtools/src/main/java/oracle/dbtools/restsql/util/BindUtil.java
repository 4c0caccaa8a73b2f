/*
 * Helpers for bind handling: rewriting positional '?' markers as named binds, and testing a
 * request for batch binds.
 */
package oracle.dbtools.restsql.util;

import oracle.dbtools.common.stmt.LiteralTextFilter;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.bind.SQLBind;

/**
 * Util methods for SQLBinds
 */
public class BindUtil {
    
    /**
     * replace '?' with :adhocbind1, :adhocbind2, :adhocbind3... 
     */
    public static String changeBindByIndexToBindByName(String sql){
        // The counter is shared across all tokens, so numbering runs through the whole statement:
        // "a = ? and b = ?" becomes "a = :adhocbind1 and b = :adhocbind2".
        int index = 1;
        LiteralTextFilter ltf = new LiteralTextFilter(sql, true);
        StringBuilder sb = new StringBuilder();
        while (ltf.hasNext()){
            LiteralTextFilter.TextToken tt = ltf.next();
            // Only tokens the filter reports as TEXT are rewritten; every other token is appended
            // exactly as it came.
            if (tt.type() == LiteralTextFilter.TokenType.TEXT){
                String tokenText = tt.text().toString();
                while(tokenText.indexOf("?") != -1){
                    tokenText=tokenText.replaceFirst("\\?",":adhocbind" + index++);
                }
                sb.append(tokenText);
            } else {
                sb.append(tt.text());
            }
        }
        return sb.toString();
    }
    
    
    /**
     * determine if sqlRequest has batch binds
     */
    public static boolean hasBatchBinds(SQLRequest sqlRequest){
        // A null request or a null bind collection counts as having no batch binds.
        if (sqlRequest != null && sqlRequest.getBinds() != null) {
            if (sqlRequest.getBinds(SQLBind.BindProcess.BATCH).isEmpty())
                return false;
            else
                return true;
        }else {
            return false;
        }
    }

}
