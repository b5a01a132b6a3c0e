package V;

import BI.AS;
import BI.CC;
import BI.T_2;

/**
 * Number texts of the pivot dialogs.
 */
public class PivotNumberText
{

    /**
     * Appends fValue to text as the General format shows it.
     */
    static void appendGeneral(CC context, T_2 text, double fValue)
    {
        AS value = new AS();
        value.setValue(fValue);
        new BI.GS(0, false).format(context, value, text);
    }
}
