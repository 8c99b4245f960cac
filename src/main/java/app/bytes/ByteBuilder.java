/*
 * Accumulates bytes in a growable array that is exposed only through copies. reset empties it, and
 * writeByte appends one byte, growing the backing array as needed.
 */
package app.bytes;

public class ByteBuilder {

    public ByteBuilder() {
        reset();
    }

    /** Ensures that atleast desired number of bytes are left */
    private void ensureCapacity(int desired) {
        int required = this.size + desired;
        if(required < buffer.length) return;
        int newSize = buffer.length;
        // Grows in steps of 8 for a shortfall under 512 bytes, otherwise in steps of 512, until
        // the length exceeds required. For example, an empty array with one byte wanted becomes
        // length 8.
        if(required - buffer.length < 512) {
            while(required >= newSize) newSize += 8;
        } else {
            while(required >= newSize) newSize += 512;
        }
        byte[] newBuffer = new byte[newSize];
        System.arraycopy(this.buffer, 0, newBuffer, 0, size);
        this.buffer = newBuffer;
    }

    public void writeByte(int value) {
        ensureCapacity(1);
        // Only the low 8 bits of value are kept.
        buffer[size++] = (byte)value;
    }

    private byte[] buffer;
    private int size;

    public void reset() {
        size = 0;
        buffer = new byte[]{};
    }

    @Override
    public ByteBuilder clone() {
        ByteBuilder ans = new ByteBuilder();
        ans.buffer = new byte[size];
        ans.size = size;
        System.arraycopy(buffer, 0, ans.buffer, 0, size);
        return ans;
    }

    public byte[] toByteArray() {
        byte[] ans = new byte[size];
        System.arraycopy(buffer, 0, ans, 0, size);
        return ans;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        sb.append(size);
        sb.append(")");
        sb.append("[ ");
        for (int i = 0; i < size; i++) {
            // Masking prints each byte as 0 to 255 instead of a negative number.
            int unsignedValue = buffer[i] & 0xFF;
            sb.append(unsignedValue);
            sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }
}
