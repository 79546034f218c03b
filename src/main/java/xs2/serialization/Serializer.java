/*
 * Field-by-field serializer contract shared by the reader and the writer: each call tags a value
 * with a numeric index and returns the value in effect, so one routine can both save and load.
 */
package xs2.serialization;

import java.io.IOException;

public interface Serializer {
  public static byte TYPE_INT = 0;

  public static byte TYPE_LONG = 1;

  public static byte TYPE_STRING = 2;

  public static byte TYPE_FLOAT = 3;

  public static byte TYPE_INT_VECTOR = 5;

  int serializeInteger(int index, int value) throws IOException;

  long serializeLong(int index, long value) throws IOException;

  String serializeString(int index, String value) throws IOException;

  IntegerVector serialize(int index, IntegerVector val) throws IOException;

  float serializeFloat(int index, float value) throws IOException;

  void end() throws IOException;
}
