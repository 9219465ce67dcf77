/*
 * Walks a ByteSequence from index zero up to a limit fixed at construction, handing out each byte
 * either boxed through next or as a raw byte through nextByte.
 */
package app.format;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ByteIterator implements Iterator
{
    public int position = 0;
    public final int limit;
    public final ByteSequence bytes;

    public ByteIterator(ByteSequence bytes)
    {
        this.bytes = bytes;
        // The limit is read once here, and hasNext and nextByte compare position against it rather
        // than against the sequence's current size.
        this.limit = bytes.size();
    }

    public final boolean hasNext()
    {
        return this.position < this.limit;
    }

    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

    public final Object next()
    {
        return Byte.valueOf(this.nextByte());
    }

    public final byte nextByte()
    {
        int i = this.position;
        // Checking before advancing leaves position unchanged when the iterator is exhausted, so
        // repeated calls keep throwing.
        if (i >= this.limit)
            throw new NoSuchElementException();
        this.position = i + 1;
        return this.bytes.byteAt(i);
    }
}
