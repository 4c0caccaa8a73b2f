/*
 * Reads the whole text body when the object is constructed and wraps it, unsplit, as the only
 * statement of one request in one SQLProcessAll within a Script. getScript returns that same
 * prebuilt Script on every call.
 */
package oracle.dbtools.restsql.input;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLProcessAll;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLRequestImpl;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.model.ScriptImpl;
import oracle.dbtools.restsql.util.StringUtil;

/*
 * Text input is read fully into a string
 * and wrapped as a single SQL request
 * in a script of one process.
 */

public class TextRecognizer implements InputRecognizer {
	
	/**
	 * Built eagerly, so an IOException from reading surfaces from the constructor rather than from
	 * getScript.
	 */
	private final Script script;

	public TextRecognizer(BufferedReader reader, SQLDependencies sqlDeps) throws IOException {
		this.script = createScript(sqlDeps, reader);
	}
	
	@Override
	public Script getScript() {
		return script;
	}

	private Script createScript(SQLDependencies sqlDeps, BufferedReader reader) throws IOException {
		String input = StringUtil.toString(reader);
		return new ScriptImpl.Builder()
				.addSQLProcess(createSQLProcess(input,sqlDeps))
				.build();
	}

	private SQLProcess createSQLProcess(String input, SQLDependencies sqlDeps) {
		return new SQLProcessAll.Builder()
		.addSQLRequest(createSQLRequest(input, sqlDeps)).build();
	}

	private SQLRequest createSQLRequest(String input, SQLDependencies sqlDeps) {
		List<String> sqls = new ArrayList<String>();
		sqls.add(input);
		// Only the text is set; limit, binds and other options stay at the builder's defaults, and
		// multiple statements in the body remain one list entry.
		return new SQLRequestImpl.Builder(sqlDeps, sqls).build();
	}
}
