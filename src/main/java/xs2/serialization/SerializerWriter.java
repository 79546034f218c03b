/*
 * Writes each field as a 16-bit index, then a one-byte type code, then the value. It returns the
 * input unchanged, except that a null string comes back empty.
 */
package xs2.serialization;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializador que insere os dados em um DataOutputStream.
 */
public class SerializerWriter implements Serializer {
  DataOutputStream dos;

  public SerializerWriter (DataOutputStream dos) {
    this.dos = dos;
  }

  @Override
  public int serializeInteger (int index, int value) throws IOException {
    // writeShort keeps only the low 16 bits, so indices must lie in 0..65534; 0xffff is the end
    // marker.
    this.dos.writeShort(index);
    this.dos.write(Serializer.TYPE_INT);
    this.dos.writeInt(value);

    return value;
  }

  @Override
  public long serializeLong (int index, long value) throws IOException {
    this.dos.writeShort(index);
    this.dos.write(Serializer.TYPE_LONG);
    this.dos.writeLong(value);

    return value;
  }

  @Override
  public String serializeString (int index, String value) throws IOException {
    this.dos.writeShort(index);
    this.dos.write(Serializer.TYPE_STRING);

    // Null is written and returned as empty, so a reader cannot tell null from empty.
    if (value == null)
      value = "";

    this.dos.writeUTF(value);
    return value;
  }

  @Override
  public IntegerVector serialize (int index, IntegerVector value) throws IOException {
    this.dos.writeShort(index);
    this.dos.write(Serializer.TYPE_INT_VECTOR);

    if (value == null)
      this.dos.writeShort(0);
    else {
      // The count is written as a 16-bit short to match the reader's readUnsignedShort, so it must
      // stay within 65535.
      this.dos.writeShort(value.getSize());
      for (int i = 0; i < value.getSize(); ++i) {
        this.dos.writeInt(value.elementAt(i));
      }
    }
    return value;
  }

  @Override
  public float serializeFloat (int index, float value) throws IOException {
    this.dos.writeShort(index);
    this.dos.write(Serializer.TYPE_FLOAT);
    this.dos.writeFloat(value);

    return value;
  }

  @Override
  public void end () throws IOException {
    // End marker: index 0xffff plus type byte 0xff, which the reader's end() skips up to.
    this.dos.writeShort(0xffff);
    this.dos.write(0xff);
  }

}
