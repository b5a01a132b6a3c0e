package R;

import BI.Group;

/**
 * Save options for a book: its code page and its protection settings.
 */
public class DocumentSaveOptions {
	public static class ProtectionOptions {
		private String openPassword;
		private String modifyPassword;
		/**
		 * AUTO until changed.
		 */
		private EncryptionMode documentEncryption = EncryptionMode.AUTO;

		/**
		 * Gets the open password.
		 */

		public String getOpenPassword() {
			return openPassword;
		}

		/**
		 * Sets the open password (1 to 15 characters, or null).
		 *
		 * @param strPassword The open password string.
		 */
		public void setOpenPassword(String strPassword) {
			// null clears the password. An empty string or one longer than 15 characters, such as
			// a 16-character string, throws IllegalArgumentException.
			if (strPassword != null && (strPassword.length() < 1 || strPassword.length() > 15))
				throw new IllegalArgumentException();
			openPassword = strPassword;
		}

		/**
		 * Gets the modify password.
		 */

		public String getModifyPassword() {
			return modifyPassword;
		}

		/**
		 * Sets the modify password (1 to 15 characters, or null).
		 *
		 * @param strPassword The modify password string.
		 */
		public void setModifyPassword(String strPassword) {
			// The same rule as the open password applies: 1 to 15 characters, or null to clear it.
			if (strPassword != null && (strPassword.length() < 1 || strPassword.length() > 15))
				throw new IllegalArgumentException();
			modifyPassword = strPassword;
		}

		/**
		 * Gets the encryption option for the book.
		 */

		public EncryptionMode getDocumentEncryption() {
			return documentEncryption;
		}

		/**
		 * Set the book document encryption option.
		 *
		 * @param encryption The encryption option.
		 */
		public void setDocumentEncryption(EncryptionMode encryption) {
			documentEncryption = encryption;
		}

		/**
		 * Copies this object from the given instance.
		 *
		 * @param src The source object.
		 */
		public void copy(ProtectionOptions src) {
			// Strings and enum values are immutable, so copying the references is enough.
			openPassword = src.openPassword;
			modifyPassword = src.modifyPassword;
			documentEncryption = src.documentEncryption;
		}

		/**
		 * Initialize this object from the given instances.
		 *
		 * @param strOpenPassword   The open password.
		 * @param strModifyPassword The modify password.
		 * @param encryption        The encryption option.
		 */
		public void init(String strOpenPassword, String strModifyPassword, EncryptionMode encryption) {
			// Unlike the setters, this does not check password length.
			openPassword = strOpenPassword;
			modifyPassword = strModifyPassword;
			documentEncryption = encryption;
		}

		public boolean equals(Object obj) {
			ProtectionOptions o = (ProtectionOptions) obj;
			return BI.TextUtil.equals(openPassword, o.openPassword) &&
					BI.TextUtil.equals(modifyPassword, o.modifyPassword) &&
					documentEncryption == o.documentEncryption;
		}}

	private final Group group;
	/**
	 * Each DocumentSaveOptions owns its ProtectionOptions, and copies never share it.
	 */
	private ProtectionOptions protection = new ProtectionOptions();
	private int codePage;

	/**
	 * This is used after reading. The group, code page and encryption come from the read book.
	 */
	DocumentSaveOptions(ReadResults readResults, String strOpenPassword, String strModifyPassword) {
		group = readResults.book.getGroup();
		codePage = readResults.getCodePage();
		// The book's encryption value is mapped through EncryptionMode.fromCode.
		protection.init(strOpenPassword, strModifyPassword, EncryptionMode.fromCode(readResults.getEncryption()));
	}

	/**
	 * The copy belongs to the given group, and its lock is held while src is read.
	 */
	DocumentSaveOptions(Group group, DocumentSaveOptions src) {
		// The source's fields are read while the group lock is held.
		group.getLock();
		this.group = group;
		codePage = src.codePage;
		protection.copy(src.protection);
		group.releaseLock();
	}

	int getCodePage() {
		return codePage;
	}

	void setCodePage(int nCodePage) {
		codePage = nCodePage;
	}

	/**
	 * This returns the live object, so changes to it alter these options.
	 */
	ProtectionOptions getProtection() {
		return protection;
	}}
