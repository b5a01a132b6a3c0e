/*
 * Applies one value format to cells. changeFormat stores the format and sets the use flag, while
 * dontChangeFormat sets only the flag.
 */
package R;

class ValueFormatChange extends FormatChange {
    BI.ValueFormat m_valueFormat;

    ValueFormatChange(Sheet worksheet, CellRange client, BI.ValueFormat format) {
        super(worksheet, client);
        m_valueFormat = format;
    }

    public void dontChangeFormat(CellFormat formatInfo) {
        formatInfo.m_bUseFormat = true;
    }

    public void changeFormat(CellFormat formatInfo) {
        formatInfo.m_valueFormat = m_valueFormat;
        formatInfo.m_bUseFormat = true;
    }
}
