/* Stand-in for outside code that can't be had here: the script engine's settings, variables and output of a script run. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.query.Bind;

public class ScriptRunnerContext {
  public ScriptRunnerContext() {
    throw new UnsupportedOperationException("issue #3");
  }

  public static void setOutputEncoding(String encoding) {
    throw new UnsupportedOperationException("issue #3");
  }

  public void setVerify(boolean verify) {
    throw new UnsupportedOperationException("issue #3");
  }

  public void putProperty(String key, Object value) {
    throw new UnsupportedOperationException("issue #3");
  }

  public void setSubstitutionOn(boolean on) {
    throw new UnsupportedOperationException("issue #3");
  }

  public void setJSONOutput(boolean json) {
    throw new UnsupportedOperationException("issue #3");
  }

  public void consumerRuning(boolean running) {
    throw new UnsupportedOperationException("issue #3");
  }

  /** The stream that output goes to; getOutputStream() then gives a JSONWrapBufferedOutputStream over it. */
  public void setOutputStreamWrapper(BufferedOutputStream out) {
    throw new UnsupportedOperationException("issue #3");
  }

  public OutputStream getOutputStream() {
    throw new UnsupportedOperationException("issue #3");
  }

  /** The row counts of the last command run, or null. */
  public int[] getDMLResult() {
    throw new UnsupportedOperationException("issue #3");
  }

  public void setBatchVarMap(Map<String, List<DataValue>> map) {
    throw new UnsupportedOperationException("issue #3");
  }

  public void setVarMap(Map<String, Bind> map) {
    throw new UnsupportedOperationException("issue #3");
  }

  /** Never null. */
  public Map<String, Bind> getVarMap() {
    throw new UnsupportedOperationException("issue #3");
  }
}
