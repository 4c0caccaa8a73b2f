/* Stand-in for outside code that can't be had here: the JSON library's builder of a value from reader events. */
package oracle.dbtools.json.marshal;

public interface JSONUnmarshalEventHandler<T> {
  /** Takes one event from a JSONReader. */
  Acceptance accept(Object event);

  T getResult();

  enum Acceptance {
    PRODUCED, REJECTED, FINISHED
  }
}
