package R;

/**
 * Encryption of a saved book: AUTO keeps what the file read had, NONE saves it plain, ENCRYPTED
 * encrypts it with the open password.
 */
public enum EncryptionMode
{
	AUTO, NONE, ENCRYPTED;

	/**
	 * The option for an encryption code (0 AUTO, 1 NONE, 2 ENCRYPTED); any other code is AUTO.
	 */
	public static EncryptionMode fromCode(int code)
	{
		// Codes follow the declaration order, so reordering the constants changes them; negative
		// and too large codes give AUTO.
		return (code > 0 && code < values().length) ? values()[code] : AUTO;
	}
}
