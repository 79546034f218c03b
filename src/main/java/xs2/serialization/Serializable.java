/*
 * Lets an object pass its fields through any Serializer, reader or writer alike.
 */
package xs2.serialization;

import java.io.IOException;

public interface Serializable {
  void serialize(Serializer ser) throws IOException;
}
