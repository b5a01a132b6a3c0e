package V;

import BI.CellValue;
import BI.Group;
import BI.TextBuffer;

/**
 * Number texts of the pivot dialogs.
 */
public class PivotNumberText
{

    /**
     * Appends fValue to text as the General format shows it.
     */
    static void appendGeneral(Group context, TextBuffer text, double fValue)
    {
        // A new cell value on each call, so the formatter never sees a value shared with the
        // caller.
        CellValue value = new CellValue();
        value.setValue(fValue);
        new BI.ValueFormat(0, false).format(context, value, text);
    }
}
