/* Stand-in for outside code that can't be had here: the script engine's settings, variables and output of a script run. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.query.Bind;

public class ScriptRunnerContext {
  private static String outputEncoding = "UTF-8";
  private final Map<String, Object> properties = new HashMap<String, Object>();
  private boolean jsonOutput;
  private OutputStream out;
  private int[] dmlResult;
  private Map<String, List<DataValue>> batchVarMap;
  private Map<String, Bind> varMap = new HashMap<String, Bind>();

  public ScriptRunnerContext() {
  }

  public static void setOutputEncoding(String encoding) {
    outputEncoding = encoding;
  }

  /** The encoding of the text that commands write. */
  public static String getOutputEncoding() {
    return outputEncoding;
  }

  public void setVerify(boolean verify) {
    putProperty("verify", verify);
  }

  public void putProperty(String key, Object value) {
    properties.put(key, value);
  }

  public void setSubstitutionOn(boolean on) {
    putProperty("substitution", on);
  }

  public void setJSONOutput(boolean json) {
    jsonOutput = json;
  }

  public void consumerRuning(boolean running) {
    putProperty("consumer.running", running);
  }

  /** The stream that output goes to; with JSON output on, getOutputStream() then gives a JSONWrapBufferedOutputStream over it. */
  public void setOutputStreamWrapper(BufferedOutputStream out) {
    this.out = jsonOutput ? new JSONWrapBufferedOutputStream(out) : out;
  }

  public OutputStream getOutputStream() {
    return out;
  }

  /** The row counts of the last command run, or null. */
  public int[] getDMLResult() {
    return dmlResult;
  }

  public void setDMLResult(int[] counts) {
    dmlResult = counts;
  }

  public void setBatchVarMap(Map<String, List<DataValue>> map) {
    batchVarMap = map;
  }

  /** The batch binds by name, one value a row, or null. */
  public Map<String, List<DataValue>> getBatchVarMap() {
    return batchVarMap;
  }

  public void setVarMap(Map<String, Bind> map) {
    varMap = map;
  }

  /** Never null. */
  public Map<String, Bind> getVarMap() {
    return varMap;
  }
}
