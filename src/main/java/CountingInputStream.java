/*
 * Wraps a stream and adds to the protected count field the number of bytes its read and skip calls
 * pass through. In mode 3, array reads fetch one byte at a time; other modes hand array reads to
 * the wrapped stream.
 */
import java.io.IOException;
import java.io.InputStream;

class CountingInputStream extends InputStream {
    protected InputStream input;
    protected int count = 0;
    private byte mode;

    public CountingInputStream(InputStream source, byte readMode) {
        input = source;
        mode = readMode;
    }

    public int available() throws IOException {
        return input.available();
    }

    public void close() throws IOException {
        input.close();
    }

    public int read() throws IOException {
        int i = input.read();
        if (i != -1) count++;
        return i;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // mode 3 reads the data one byte at a time
        if (mode == 3) {
            // The bounds check follows InputStream's contract. With len 0 the loop never runs and
            // 0 is returned.
            if (off < 0 || len < 0 || (off + len) > b.length) throw new IndexOutOfBoundsException();
            int n = 0;
            while (n < len) {
                int value = input.read();
                if (value != -1) {
                    count++;
                } else {
                    // End of stream before any byte gives -1. After some bytes it returns the
                    // partial count, for example 3 of 8 requested.
                    if (n == 0) return -1;
                    break;
                }
                b[off + n++] = (byte) value;
            }
            return n;
        } else {
            int n = input.read(b, off, len);
            if (n > 0) count += n;
            return n;
        }
    }

    public long skip(long n) throws IOException {
        long skipped = input.skip(n);
        if (skipped > 0) count += (int) skipped;
        return skipped;
    }
}
