package EI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The package of an .xlsx file: its parts, named by their paths from the root ("/xl/workbook.xml"),
 * are the entries of a zip file.
 */
public class ZipPackage {
	private final ZipFile zip;
	private final String path;

	public ZipPackage(String path) throws IOException {
		this.zip = new ZipFile(path);
		// Resolved against the working directory at the time of construction.
		this.path = new File(path).getAbsolutePath();
	}

	/**
	 * The entry of a part, null when the package has none.
	 */
	public ZipEntry GetZipEntry(String partName) {
		// Zip entry names have no leading slash, so one is stripped.
		String name = partName.startsWith("/") ? partName.substring(1) : partName;
		return zip.getEntry(name);
	}

	/**
	 * The contents of a part, null when the package has none.
	 */
	public InputStream GetPart(String partName) throws IOException {
		ZipEntry entry = GetZipEntry(partName);
		// The stream stays readable only until close, which also closes streams still open.
		return entry != null ? zip.getInputStream(entry) : null;
	}

	public String getZipFilePath() {
		return path;
	}

	public void close() throws IOException {
		zip.close();
	}
}
