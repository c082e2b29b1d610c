package com.ralsadex.push.android.service.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PooledOutputStream extends ByteArrayOutputStream
{

    private final BufferPool pool;

    /**
     * Construct an output stream streaming to the given pool
     * 
     * @param pool
     * @param size
     *            initial size for the underlying byte array
     */
    public PooledOutputStream(BufferPool pool, int size)
    {
        this.pool = pool;
        // A size below 256, including -1 for an unknown length, becomes 256.
        this.buf = pool.getBuffer(Math.max(size, 256));
    }

    @Override
    public void close() throws IOException
    {
        pool.returnBuffer(this.buf);
        // Clearing buf makes the later finalize() pass null, which the pool ignores, so the buffer
        // is not pooled twice. The stream cannot be written after close.
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize()
    {
        // Pool the buffer again in case the user didn't close the stream
        pool.returnBuffer(this.buf);
    }

    private void ensureCapacity(int minSpaceNeeded)
    {
        // Growing here, before super.write, means the superclass always finds enough room and
        // never replaces buf with an unpooled array.
        if (count + minSpaceNeeded > buf.length)
        {
            // Asks for twice the needed size. With count 200 and 100 more bytes in a 256 buffer,
            // 300 are needed and 600 requested.
            byte[] newbuf = pool.getBuffer((count + minSpaceNeeded) * 2);
            System.arraycopy(buf, 0, newbuf, 0, count);
            // The old data is copied out before the old buffer goes back to the pool for reuse.
            pool.returnBuffer(buf);
            buf = newbuf;
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len)
    {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte)
    {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
