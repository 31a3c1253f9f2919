package sytaza;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a connection with a socket
 *
 */
public class socketStreamConnection implements socketConnection {

  /**
   * Input stream to read from.
   */
  private final DataInputStream input;

  /**
   * Output stream to write to.
   */
  private final DataOutputStream output;

  /**
   * Set while a command name has been written.
   */
  private boolean commandPending;

  /**
   * The flag defining whether no abnormal situation should be considered. It is
   * set when the connection is closed.
   */
  private boolean closing;

  /**
   * Set while no more data to read.
   */
  private boolean endOfFrame;

  /**
   * Create a connection with in and out streams.
   * 
   * @param in
   *          the input stream.
   * @param out
   *          the output stream.
   */
  public socketStreamConnection(InputStream in, OutputStream out) {
    this.input = new DataInputStream(in);
    this.output = new DataOutputStream(out);
  }

  /**
   * Get the logger.
   * 
   * @return the logger.
   */
  private static Logger getLogger() {
    return Logger.getLogger(socketStreamConnection.class.getName());
  }

  /**
   * Log the stack of traces.
   * 
   * @param ioe
   *          the IOexception to dump.
   */
  private void logError(IOException ioe) {
    getLogger().log(Level.SEVERE, ioe.getMessage(), ioe);
  }

  @Override
  public final void beginCommand(String name) {
    // Commands from several threads are serialized: a new command waits until the pending one has
    // ended.
    synchronized (this) {
      while (this.commandPending) {
        try {
          // An interrupt is swallowed and the wait goes on until the pending command ends.
          wait();
        } catch (InterruptedException e) {
          // when a command is "interrupted", it simply pass
        }
      }
      this.commandPending = true;
    }

    writeString(name);
  }

  @Override
  public final void writeString(String pContent) {
    try {
      // Each value is framed by a type byte: 'S' for strings, 'A' for streams, 'E' for the end of
      // a command.
      this.output.writeByte('S');
      // writeUTF adds a two-byte length prefix, and fails for strings whose encoded form is longer
      // than 65535 bytes.
      this.output.writeUTF(pContent);
    } catch (IOException e) {
      if (!this.closing) {
        logError(e);
      }
    }
  }

  @Override
  public final void writeStream(InputStream inStream) {
    try {
      this.output.writeByte('A');

      // The announced length comes from available(), so the whole stream must be ready; a
      // FileInputStream reports the bytes left in the file.
      int size = inStream.available();
      this.output.writeInt(size);

      int chunkSize = 64;
      byte[] chunk = new byte[chunkSize];
      // Reads stop at size, so no more bytes are sent than announced; a read that returns -1 makes
      // the write fail.
      for (int i = 0; i != size;) {
        int r = inStream.read(chunk, 0, Math.min(chunkSize, size - i));
        this.output.write(chunk, 0, r);
        i += r;
      }
    } catch (IOException e) {
      if (!this.closing) {
        logError(e);
      }
    }
  }

  @Override
  public final void endCommand() {
    try {
      this.output.writeByte('E');
      this.output.flush();
    } catch (IOException e) {
      if (!this.closing) {
        logError(e);
      }
    }

    // Released even when the write failed, so the next waiting command can proceed.
    synchronized (this) {
      this.commandPending = false;
      notifyAll();
    }
  }

  @Override
  public final String readResponse() throws IOException {
    try {
      expectType((byte) 'S');
      return this.input.readUTF();
    } catch (IOException e) {
      if (!this.closing) {
        logError(e);
        throw e;
      }
      // During close a read failure returns an empty string rather than an exception.
      return "";
    }
  }

  @Override
  public final String readCommand() {
    try {
      try {
        expectType((byte) 'S');
        return this.input.readUTF();
      } catch (EOFException eofe) {
        throw eofe;
      } catch (IOException e) {
        if (!this.closing) {
          logError(e);
          throw e;
        }
      }
      return "";
    } catch (Throwable t) {
      // The IOException is rethrown without being declared, which the worker catches as an
      // IOException.
      throw sneakyThrow(t);
    }
  }

  /**
   * Read a stream.
   * 
   * @return the stream.
   * @throws IOException
   *           when a problem occurs.
   */
  private InputStream readStream() throws IOException {
    try {
      int contentLength = this.input.readInt();
      // The returned stream reads from the shared input and must be fully drained before the next
      // value.
      return new socketChunkInputStream(this.input, contentLength);
    } catch (Throwable ioe) {
      if (!this.closing) {
        getLogger().log(Level.SEVERE, ioe.getMessage(), ioe);
        throw ioe;
      }
      return new socketChunkInputStream();
    }
  }

  /**
   * Read a byte array.
   * 
   * @return the byte array.
   * @throws IOException
   *           when a problem occurs.
   */
  private byte[] readBytes() throws IOException {
    int contentLength = this.input.readInt();
    // A negative length yields an empty array, and nothing more is read.
    if (contentLength < 0) {
      return new byte[0];
    }

    try {
      byte[] buf = new byte[socketChunkInputStream.chunkSize];
      // The initial buffer is capped at the chunk size; for 10 bytes it starts at 10, for 100000
      // at 2048.
      ByteArrayOutputStream content = new ByteArrayOutputStream(Math.min(contentLength, buf.length));
      int remaining = contentLength;
      while (remaining > 0) {
        int r = this.input.read(buf, 0, Math.min(remaining, buf.length));
        if (r == -1) {
          throw new EOFException();
        }
        content.write(buf, 0, r);
        remaining -= r;
      }
      return content.toByteArray();
    } catch (OutOfMemoryError e) {
      // A too-large length yields an empty array, leaving the rest of that payload on the stream.
      e.printStackTrace();
      return new byte[0];
    }
  }

  @Override
  public final List readArguments() throws IOException {
    ArrayList list = new ArrayList();

    Object value = null;

    try {
      while (true) {
        byte type = this.input.readByte();
        switch (type) {
        case 'S':
          value = this.input.readUTF();
          break;

        case 'A':
          value = readBytes();
          break;

        case 'Z':
          value = this.input.readBoolean();
          break;

        case 'I':
          value = this.input.readInt();
          break;

        case 'J':
          value = this.input.readLong();
          break;

        case 'F':
          value = this.input.readFloat();
          break;

        case 'D':
          value = this.input.readDouble();
          break;

        case 'E':
          // Records that the end byte was consumed, so the following skipFrame returns without
          // reading.
          this.endOfFrame = true;
          return list;

        default:
          throw new InternalError("Invalid parameter type.");
        }

        list.add(value);
      }
    } catch (IOException ioe) {
      if (!this.closing) {
        logError(ioe);
        throw ioe;
      }
    }
    return list;
  }

  /**
   * Skip the frame until the end of the frame byte.
   * 
   * @throws IOException
   *           when a problem occurs.
   */
  @Override
  public final void skipFrame() throws IOException {
    // When readArguments already consumed 'E', skipping further would eat the next frame.
    if (this.endOfFrame) {
      this.endOfFrame = false;
      return;
    }

    boolean error = false;

    try {
      while (true) {
        byte type = this.input.readByte();
        switch (type) {
        case 'S':
          try {
            this.input.readUTF();
          } catch (UTFDataFormatException | Error e) {
            // report an invalid string only once per frame
            if (!error) {
              getLogger().severe("Invalid UTF string.");
              error = true;
            }
          }
          break;

        case 'A':

          InputStream in = readStream();

          byte[] buf = new byte[socketChunkInputStream.chunkSize];
          while (in.read(buf) != -1) {
            ;
          }
          break;

        case 'Z':
          this.input.readBoolean();
          break;

        case 'I':
          this.input.readInt();
          break;

        case 'J':
          this.input.readLong();
          break;

        case 'F':
          this.input.readFloat();
          break;

        case 'D':
          this.input.readDouble();
          break;

        case 'T':
          // TreeMap encoded
          int e = this.input.readInt();
          while (e != 0) {
            this.input.skipNBytes(e);

            e = this.input.readInt();
          }
          break;

        case 'E':
          if (error) {
            getLogger().warning("Invalid frame skipped");
          }
          return;

        default:
          // An unknown type byte is skipped alone and the loop goes on reading until 'E'.
          if (!error) {
            getLogger().severe(
                "Invalid parameter type (0x" + Integer.toHexString(type & 0xFF) + ").");
            error = true;
          }
        }
      }
    } catch (IOException ioe) {
      if (!this.closing) {
        logError(ioe);
        throw ioe;
      }
    }
  }

  @Override
  public void close() {
    // Set before the streams close so the failures this causes in other threads are not logged.
    this.closing = true;

    try {
      this.output.close();
    } catch (IOException e) {
      // ignore
    }
    try {
      this.input.close();
    } catch (IOException e) {
      // ignore
    }
  }

  /**
   * Check the next type byte matches the expected type.
   * 
   * @param expectedType
   *          the expected type.
   * @throws IOException
   *           when a problem occurs.
   * @throws IllegalArgumentException
   *           when the type does not match.
   */
  private void expectType(byte expectedType) throws IOException {
    byte type = this.input.readByte();
    // A mismatch throws IllegalArgumentException, not IOException; the worker recovers from it by
    // skipping the frame.
    if (type != expectedType) {
      throw new IllegalArgumentException(
          "Invalid parameter type: 0x" + Integer.toHexString(type) + " "
              + "expected 0x" + Integer.toHexString(expectedType));
    }
  }

  /**
   * Rethrow any throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
