/*
 * Exception type for pivot-table argument errors, built from a CellException.EType, together with
 * six shared EType constants that callers pass to its constructor.
 */
package V;

import com.mirafen.CellException;

public class PivotException extends R.InvalidArgumentException
{

    public PivotException(CellException.EType type)
    {
        super(type);
    }

    public static final CellException.EType eTwiceEnteredFieldsAndCalcItems;
    public static final CellException.EType eNoCustomTotalsAndCalcItems;
    public static final CellException.EType eNoComplexSummariesAndCalcItems;
    public static final CellException.EType eInvalidF1DataSource;
    public static final CellException.EType ePageWrapCountInvalid;
    public static final CellException.EType eInvalidSourceReference;

    /**
     * The constants are built once, when the class loads, so every use of a name sees the same
     * EType instance.
     */
    static 
    {
        eTwiceEnteredFieldsAndCalcItems = new CellException.EType(WJ.class, 0x4000001a);
        eNoCustomTotalsAndCalcItems = new CellException.EType(WJ.class, 0x40000018);
        eNoComplexSummariesAndCalcItems = new CellException.EType(WJ.class, 0x40000019);
        eInvalidF1DataSource = new CellException.EType(WJ.class, 0x4000001d);
        ePageWrapCountInvalid = new CellException.EType(WJ.class, 0x40000012);
        eInvalidSourceReference = new CellException.EType(WJ.class, 0x40000031);
    }
}
