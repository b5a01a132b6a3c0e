package H;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Output to a file it opens; the file is cut to what was written and closed on release.
 */
public class FileOutput extends ReleasableOutput
{
  private final RandomAccessFile file;

  private FileOutput(RandomAccessFile file)
  {
    this.file = file;
  }

  public static FileOutput create(File file, String mode) throws IOException
  {
    RandomAccessFile raf = new RandomAccessFile(file, mode);
    // An existing file is emptied first. The mode must allow writing, since setLength throws on a
    // read-only file.
    raf.setLength(0);
    return new FileOutput(raf);
  }

  @Override
  public void write(int b) throws IOException
  {
    // Unbuffered: each call writes straight to the file.
    file.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    file.write(b, off, len);
  }

  @Override
  public void release() throws IOException
  {
    file.close();
  }
}
