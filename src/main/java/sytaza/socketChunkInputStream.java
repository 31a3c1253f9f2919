package sytaza;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream to read the contents of the data sent through a RCommand connection.
 * <p>
 * Wraps the network inputstream to read only the data chunk.
 *
 */
public final class socketChunkInputStream extends InputStream {

  /**
   * Condition that the stream is closed.
   */
  private boolean closed;

  /**
   * Input stream from which to read the data chunk.
   */
  private final InputStream src;

  /**
   * Byte counter to count remaining byets to read in the stream.
   */
  private int remaining;

  /**
   * Size of the chunk used to empty the socket.
   */
  static final int chunkSize = Integer.getInteger("ej.rcommand.chunks.size", 2048); //$NON-NLS-1$

  /**
   * Create an closed input stream sent neither with a file name nor with
   * content size.
   * <p>
   * When a command does not receive a file, it creates an empty stream.
   */
  public socketChunkInputStream() {
    super();
    closed = true;
    src = null;
  }

  /**
   * Create an input stream sent with a file name and the content size.
   * 
   * @param in
   *          the input stream of the socket.
   * @param remaining
   *          the number of bytes to be sent.
   */
  public socketChunkInputStream(InputStream in, int remaining) {
    super();
    // A zero or negative length gives a stream that is closed from the start and reads -1 at once.
    if (remaining <= 0) {
      closed = true;
      src = null;
    } else {
      closed = false;
      src = in;
      this.remaining = remaining;
    }
  }

  @Override
  public final int available() {
    return closed ? 0 : this.remaining;
  }

  @Override
  public final void close() throws IOException {
    // Draining the unread bytes keeps the underlying socket stream aligned on the next frame.
    if (!closed) {
      // empty the stream even if we are not interested in its content
      byte[] nirvana = new byte[chunkSize];
      while (read(nirvana) != -1) {
        // empty loop
      }
      closed = true;
    }
  }

  @Override
  public final synchronized void mark(int readlimit) {
    // not supported
  }

  @Override
  public final boolean markSupported() {
    return false;
  }

  @Override
  public final int read() throws IOException {
    if (closed) {
      return -1;
    }

    // The remaining count goes down even when the source returns -1.
    int c = this.src.read();
    this.remaining--;

    // Closes at the end of the declared length, so bytes of the following frame are never
    // consumed.
    if ((c == -1) || (this.remaining == 0)) {
      closed = true;
    }

    return c;
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    if (closed) {
      return -1;
    }
    // A read is capped at the declared length, so it never crosses into the next frame.
    if (len > this.remaining) {
      len = this.remaining;
    }
    int r = this.src.read(b, off, len);
    // A -1 from the source adds one to remaining here, but the stream is closed right after.
    this.remaining -= r;

    if ((r == -1) || (this.remaining == 0)) {
      closed = true;
    }

    return r;
  }

  @Override
  public final synchronized void reset() {
    // not supported
  }

  @Override
  public final long skip(long n) throws IOException {
    if (closed) {
      return 0;
    }
    if (n > this.remaining) {
      n = this.remaining;
    }
    // The source may skip fewer bytes than asked; only what it actually skipped is counted.
    n = this.src.skip(n);
    this.remaining -= n;
    if (this.remaining == 0) {
      closed = true;
    }
    return n;
  }
}
