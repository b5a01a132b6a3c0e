package H;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output to a stream of the caller; release flushes it and leaves it open.
 */
public class StreamOutput extends ReleasableOutput
{
  private final OutputStream out;

  public StreamOutput(OutputStream out)
  {
    this.out = out;
  }

  @Override
  public void write(int b) throws IOException
  {
    // Passes each call straight to the caller's stream.
    out.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    out.write(b, off, len);
  }

  @Override
  public void release() throws IOException
  {
    // The caller still owns the stream and closes it.
    out.flush();
  }
}
