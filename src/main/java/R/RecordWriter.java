package R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes records to a stream: each record is its type and its length as two little-endian shorts,
 * then the data put since start.
 */
public class RecordWriter
{
	private final OutputStream out;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private int type;

	public RecordWriter(OutputStream out)
	{
		this.out = out;
	}

	/**
	 * Begins a record of the given type.
	 */
	public void start(int type)
	{
		this.type = type;
		// Data put for a record that was begun but never written are dropped.
		data.reset();
	}

	public void putShort(short value)
	{
		data.write(value & 0xff);
		data.write((value >> 8) & 0xff);
	}

	/**
	 * Puts the text's length as a short, then its characters as shorts.
	 */
	public void putString(String text)
	{
		// The length and characters keep only their low 16 bits, as RecordReader reads them back.
		putShort((short) text.length());
		for (int i = 0; i < text.length(); i++)
			putShort((short) text.charAt(i));
	}

	/**
	 * Writes the record begun by start.
	 */
	public void write() throws IOException
	{
		int length = data.size();
		// Only the low 16 bits of type and length are written, so 70000 bytes of data would show
		// length 4464.
		out.write(new byte[] {(byte) type, (byte) (type >> 8), (byte) length, (byte) (length >> 8)});
		// The data are not reset, so a second write repeats the record.
		data.writeTo(out);
	}
}
