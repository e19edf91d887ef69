/*
 * Records runs of 0/1 flags, one per byte, and stretches each flag into repeated copies.
 */
package app.bits;

final class BitBuffer {

  private final byte[] data;
  private int position;

  BitBuffer(final int size) {
    data = new byte[size];
    position = 0;
  }

  void append(final boolean value, final int count) {
    for (int i = 0; i < count; i++) {
      setBit(position++, value);
    }
  }

  byte[] repeat(final int repeatCount) {
    int size = data.length * repeatCount;
    byte[] buffer = new byte[size];
    for (int i = 0; i < buffer.length; i++) {
      // Integer division maps slots back: data [1,0], repeatCount 3 gives [1,1,1,0,0,0].
      buffer[i] = data[(i / repeatCount)];
    }
    return buffer;
  }

  void setBit(final int pos, final boolean value) {
    data[pos] = (byte) (value ? 1 : 0);
  }

}
