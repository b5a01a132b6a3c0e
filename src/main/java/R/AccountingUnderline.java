package R;

/**
 * Underline kinds added to those in O.FontFormat, for the accounting styles.
 */
public interface AccountingUnderline extends O.FontFormat {
    /**
     * The accounting forms of single and double underline.
     */
    public static final EUnderline eUnderlineSingleAccounting = new EUnderline((short)(0x21));
    public static final EUnderline eUnderlineDoubleAccounting = new EUnderline((short)(0x22));
}
