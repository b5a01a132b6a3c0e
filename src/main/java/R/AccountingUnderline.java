package R;

/**
 * Underline kinds added to those in O.X_2, for the accounting styles.
 */
public interface AccountingUnderline extends O.X_2 {
    public static final EUnderline eUnderlineSingleAccounting = new EUnderline((short)(0x21));
    public static final EUnderline eUnderlineDoubleAccounting = new EUnderline((short)(0x22));
}
