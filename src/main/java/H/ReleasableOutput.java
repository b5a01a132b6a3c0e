package H;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte output that a writer fills and then releases.
 */
public abstract class ReleasableOutput extends OutputStream
{
  /**
   * Ends the output: pending bytes are written and what this object opened is closed.
   */
  public abstract void release() throws IOException;
}
