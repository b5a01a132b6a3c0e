package R;

/**
 * A part of the file kept as it is (a macro project): its entry name and bytes.
 */
public class ZipArchiveItem {
	final String m_name;
	final byte[] m_data;

	/**
	 * The array is kept as given, not copied, so later changes to it show in the item.
	 */
	public ZipArchiveItem(String name, byte[] data) {
		m_name = name;
		m_data = data;
	}
}
