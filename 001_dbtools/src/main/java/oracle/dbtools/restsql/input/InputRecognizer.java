/*
 * Contract for parsers that turn request input into an executable Script.
 */
package oracle.dbtools.restsql.input;

import oracle.dbtools.restsql.model.Script;

public abstract interface InputRecognizer
{
  public abstract Script getScript();
}
