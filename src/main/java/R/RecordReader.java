package R;

/**
 * Reads the data of one record as RecordWriter wrote it.
 */
public class RecordReader
{
	private final byte[] data;
	private int pos;

	public RecordReader(byte[] data)
	{
		this.data = data;
	}

	public short getShort()
	{
		// The low byte comes first, and masking keeps it from sign extending. Reading past the
		// data throws.
		short value = (short) ((data[pos] & 0xff) | (data[pos + 1] << 8));
		pos += 2;
		return value;
	}

	public String getString()
	{
		int length = getShort();
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			text.append((char) getShort());
		return text.toString();
	}
}
