/*
 * Reads primitive values from a wrapped stream in a byte order that can be switched, and keeps
 * count of how many bytes have been consumed. readShort, readUnsignedShort, readInt and readLong,
 * along with the float and double readers built on them, assemble their bytes by hand according to
 * byteOrder, which callers may change between reads. readChar, readBoolean, readUnsignedByte and
 * the length prefix in readUTF go straight to DataInputStream instead. Every method that consumes
 * bytes adds to position, so callers can learn the offset without seeking. mark, reset and
 * skipBytes are refused, and skipFully is the way to move forward.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class ByteOrderedDataInputStream extends InputStream implements DataInput {
    public final DataInputStream dataInputStream;
    /**
     * Public and mutable, and starts as BIG_ENDIAN. Only the hand-assembled multi-byte readers
     * consult it.
     */
    public ByteOrder byteOrder;
    /**
     * Bytes consumed so far. Most readers add to it before the underlying read, so an EOFException
     * can leave it already advanced.
     */
    public int position;
    /**
     * Total size when it is known: the array length for the byte[] constructor, or the length
     * copied from a wrapped ByteOrderedDataInputStream. Otherwise it is -1.
     */
    public int length;
    /**
     * Scratch space for skipFully. It is allocated at 8192 bytes on first need and then reused.
     */
    public byte[] buffer;

    public ByteOrderedDataInputStream(InputStream in) {
        this(in, 0);
    }

    public ByteOrderedDataInputStream(byte[] bytes) {
        this(new ByteArrayInputStream(bytes), 0);
        // Set after delegating, because the delegate constructor sees only a ByteArrayInputStream
        // and would leave the length at -1.
        this.length = bytes.length;
    }

    // The int argument is ignored; the stream always starts out big-endian.
    public ByteOrderedDataInputStream(InputStream in, int mode) {
        super();
        this.dataInputStream = new DataInputStream(in);
        dataInputStream.mark(0);
        this.position = 0;
        this.byteOrder = ByteOrder.BIG_ENDIAN;
        this.length = in instanceof ByteOrderedDataInputStream ? ((ByteOrderedDataInputStream) in).length : -1;
    }

    /**
     * Loops until exactly i bytes are consumed. When skip makes no progress, it reads and discards
     * up to 8192 bytes per pass into buffer instead. For example, with i = 10000 and skip
     * returning 0, it reads 8192 bytes and then 1808. It throws EOFException if a read hits the
     * end first.
     */
    public final void skipFully(int i) throws IOException {
        int skipped = 0;
        while (skipped < i) {
            int remaining = i - skipped;
            int skippedBytes = (int) dataInputStream.skip(remaining);
            if (skippedBytes <= 0) {
                if (buffer == null) {
                    buffer = new byte[8192];
                }

                skippedBytes = Math.min(8192, remaining);
                skippedBytes = dataInputStream.read(buffer, 0, skippedBytes);
                if (skippedBytes == -1) {
                    throw new EOFException("Reached EOF while skipping " + i + " bytes.");
                }
            }
            skipped += skippedBytes;
        }
        // position is updated once, after the whole count is consumed, so a skip that ends in
        // EOFException leaves it unchanged.
        position += skipped;
    }

    // InputStream and DataInput overridden methods

    @Override
    public final int available() throws IOException {
        return dataInputStream.available();
    }

    @Override
    public final void mark(int readlimit) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override
    public final int read() throws IOException {
        // Counted even when the read returns -1 at end of stream.
        ++position;
        return dataInputStream.read();
    }

    @Override
    public final boolean readBoolean() throws IOException {
        ++position;
        return dataInputStream.readBoolean();
    }

    @Override
    public final byte readByte() throws IOException {
        ++position;
        int ch = dataInputStream.read();
        if (ch < 0) throw new EOFException();
        return (byte) ch;
    }


    @Override
    public final char readChar() throws IOException {
        // DataInputStream.readChar is always big-endian, so byteOrder has no effect here.
        position += 2;
        return dataInputStream.readChar();
    }

    @Override
    public final double readDouble() throws IOException {
        // Built on readLong, so it follows byteOrder and advances position by 8.
        return Double.longBitsToDouble(readLong());
    }


    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final void readFully(byte[] bytes) throws IOException {
        position += bytes.length;
        dataInputStream.readFully(bytes);
    }


    @Override
    public final int readInt() throws IOException {
        position += 4;

        int ch1 = dataInputStream.read();
        int ch2 = dataInputStream.read();
        int ch3 = dataInputStream.read();
        int ch4 = dataInputStream.read();
        // read returns -1 at end of stream, and OR-ing in any negative value makes the whole
        // result negative, so one test covers all four bytes.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        } else {
            // Bytes 01 02 03 04 give 0x04030201 here and 0x01020304 in the big-endian branch.
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
            } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
                return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
            } else {
                // ByteOrder has only two instances, so this branch is reached only if byteOrder
                // was set to null. The return that follows only satisfies the compiler, since the
                // helper is declared void.
                Throwers.throwIOException("Invalid byte order: ", byteOrder);
                return 0;
            }
        }
    }

    @Override
    public final String readLine() {
        // Logs and returns null without consuming any bytes or moving position.
        Log.d("ExifInterface", "Currently unsupported");
        return null;
    }

    @Override
    public final long readLong() throws IOException {
        position += 8;

        int ch1 = dataInputStream.read();
        int ch2 = dataInputStream.read();
        int ch3 = dataInputStream.read();
        int ch4 = dataInputStream.read();
        int ch5 = dataInputStream.read();
        int ch6 = dataInputStream.read();
        int ch7 = dataInputStream.read();
        int ch8 = dataInputStream.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
            throw new EOFException();
        } else {
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                // Each byte is widened to long before shifting, because an int shift count wraps
                // modulo 32; an int ch8 << 56 would really shift by 24.
                return ((long) ch8 << 56) + ((long) ch7 << 48) + ((long) ch6 << 40) + ((long) ch5 << 32) + ((long) ch4 << 24) + ((long) ch3 << 16) + ((long) ch2 << 8) + (long) ch1;
            } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
                return ((long) ch1 << 56) + ((long) ch2 << 48) + ((long) ch3 << 40) + ((long) ch4 << 32) + ((long) ch5 << 24) + ((long) ch6 << 16) + ((long) ch7 << 8) + (long) ch8;
            } else {
                Throwers.throwIOException("Invalid byte order: ", byteOrder);
                return 0L;
            }
        }
    }

    @Override
    public final short readShort() throws IOException {
        position += 2;

        int ch1 = dataInputStream.read();
        int ch2 = dataInputStream.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else {
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                // The cast sign-extends: bytes FE FF give 0xFFFE here, which becomes -2.
                return (short) ((ch2 << 8) + ch1);
            } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
                return (short) ((ch1 << 8) + ch2);
            } else {
                Throwers.throwIOException("Invalid byte order: ", byteOrder);
                return 0;
            }
        }
    }

    @Override
    public final String readUTF() throws IOException {
        // This covers the two-byte length prefix; readFully below adds the utfLength payload
        // bytes.
        position += 2;
        // The big-endian length comes first; readFully counts the encoded bytes that follow it.
        int utfLength = dataInputStream.readUnsignedShort();
        // The prefix is rebuilt in front of the payload so that a fresh DataInputStream can decode
        // the whole record as modified UTF-8. For example, utfLength 300 gives header bytes 0x01
        // and 0x2C.
        byte[] utf = new byte[2 + utfLength];
        utf[0] = (byte) (utfLength >>> 8);
        utf[1] = (byte) utfLength;
        readFully(utf, 2, utfLength);
        return new DataInputStream(new ByteArrayInputStream(utf)).readUTF();
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        ++position;
        return dataInputStream.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        position += 2;

        int ch1 = dataInputStream.read();
        int ch2 = dataInputStream.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else {
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                // Bytes FE FF give 65534 here, where readShort would give -2.
                return (ch2 << 8) + ch1;
            } else if (byteOrder == ByteOrder.BIG_ENDIAN) {
                return (ch1 << 8) + ch2;
            } else {
                Throwers.throwIOException("Invalid byte order: ", byteOrder);
                return 0;
            }
        }
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override
    public final int skipBytes(int n) {
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }

    @Override
    public final void readFully(byte[] bytes, int off, int len) throws IOException {
        position += len;
        dataInputStream.readFully(bytes, off, len);
    }

    @Override
    public final int read(byte[] bytes, int off, int len) throws IOException {
        int bytesRead = dataInputStream.read(bytes, off, len);
        // read returns -1 at end of stream, and clamping keeps that from decreasing position.
        position += Math.max(bytesRead, 0);
        return bytesRead;
    }
}
