/*
 * Reads index-tagged values in the format SerializerWriter produces, returning each requested
 * field or the caller's default. Fields must be requested in ascending index order. skipUntilIndex
 * only moves forward: it discards values that were never requested and holds the first header at
 * or past the target as pending for later calls. A type mismatch at the target index discards the
 * value and keeps the default.
 */
package xs2.serialization;

import java.io.DataInputStream;
import java.io.IOException;

import xs2.utils.Debug;

/**
 * Serializador leitor.
 */
public class SerializerReader implements Serializer {
  /**
   * Index of the header last read: -1 before any read, and 0x10000 once the stream runs out, above
   * every 16-bit index.
   */
  int currentIndex = -1;

  int currentType;

  boolean availableValue = false;

  DataInputStream dis;

  public SerializerReader (DataInputStream dis) {
    this.dis = dis;
  }

  @Override
  public int serializeInteger (int index, int value) throws IOException {
    skipUntilIndex(index);

    // Example: with stream fields 1, 2 and 5 and a request for 3, fields 1 and 2 are discarded, 5
    // stays pending, and the default is returned.
    if (index == this.currentIndex) {
      if (this.currentType == Serializer.TYPE_INT && this.availableValue) {
        value = this.dis.readInt();
        this.availableValue = false;
      } else
        skipValue();
    }
    return value;
  }

  @Override
  public long serializeLong (int index, long value) throws IOException {
    skipUntilIndex(index);

    if (index == this.currentIndex) {
      if (this.currentType == Serializer.TYPE_LONG && this.availableValue) {
        value = this.dis.readLong();
        this.availableValue = false;
      } else
        skipValue();
    }
    return value;
  }

  @Override
  public String serializeString (int index, String str) throws IOException {
    skipUntilIndex(index);

    if (index == this.currentIndex) {
      if (this.currentType == Serializer.TYPE_STRING && this.availableValue) {
        str = this.dis.readUTF();
        this.availableValue = false;
      } else
        skipValue();
    }
    return str;
  }

  @Override
  public IntegerVector serialize (int index, IntegerVector values) throws IOException {
    skipUntilIndex(index);

    if (index == this.currentIndex) {
      if (this.currentType == Serializer.TYPE_INT_VECTOR) {
        // Count is an unsigned short, matching the low 16 bits of the writer's writeShort.
        int size = this.dis.readUnsignedShort();
        // A null argument gets a vector presized to the count; an existing one is cleared and
        // refilled in place.
        if (values == null)
          values = new IntegerVector(size);
        values.clear();
        values.setCapacity(size, 0);

        for (int j = 0; j < size; ++j)
          values.addElement(this.dis.readInt());

        this.availableValue = false;
      } else
        skipValue();
    }

    // When no vector is passed in and none is read, an empty one is returned, so the result is
    // never null.
    if (values == null)
      values = new IntegerVector();

    return values;
  }

  @Override
  public float serializeFloat (int index, float value) throws IOException {
    skipUntilIndex(index);
    if (index == this.currentIndex) {
      if (this.currentType == Serializer.TYPE_FLOAT && this.availableValue) {
        value = this.dis.readFloat();
        this.availableValue = false;
      } else
        skipValue();
    }

    return value;
  }

  @Override
  public void end () throws IOException {
    skipUntilIndex(0xffff);
    this.availableValue = false;
    this.dis = null;
  }

  void skipUntilIndex (int index) throws IOException {

    // Errors while skipping are logged, not thrown; the requested index then stays unmatched and
    // the caller keeps its default.
    if (this.currentIndex < index) {
      try {
        while (this.currentIndex < index) {
          this.skipValue();

          // A header is a 16-bit index followed by a type byte. A read error here counts as end of
          // stream, and the index jumps above any requestable one, so every later request keeps
          // its default.
          try {
            this.currentIndex = this.dis.readUnsignedShort();

            this.currentType = this.dis.readUnsignedByte();
            this.availableValue = true;

          } catch (IOException e) {
            // fim do fluxo: nenhum índice restante
            this.currentIndex = 0x10000;
            this.availableValue = false;
          }

        }
      } catch (Throwable t) {
        Debug.debugThrowable("exception", t);
      }
    }
  }

  /**
   * Consumes the pending value's bytes according to its type, so the next header read starts
   * aligned; an unknown type consumes nothing.
   */
  private void skipValue () throws IOException {
    if (!this.availableValue)
      return;

    switch (this.currentType) {
    case Serializer.TYPE_INT: {
      this.dis.readInt();
      break;
    }

    case Serializer.TYPE_LONG: {
      this.dis.readLong();
      break;
    }

    case Serializer.TYPE_STRING: {
      this.dis.readUTF();
      break;
    }

    case Serializer.TYPE_FLOAT: {
      this.dis.readFloat();
      break;
    }

    case Serializer.TYPE_INT_VECTOR: {
      int size = this.dis.readUnsignedShort();

      for (int i = 0; i < size; ++i) {
        this.dis.readInt();
      }
    }
    default:
      break;
    }
    this.availableValue = false;

  }
}
