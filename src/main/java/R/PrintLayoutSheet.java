package R;

/**
 * Sheet interface used for printer layout functionality.
 */
interface PrintLayoutSheet {

    /**
     * Return whether row headings are printed.
     */
    boolean isShowRowHeading();

    /**
     * Return whether row headings are printed for the given row.
     *
     * @param nRow The row.
     */

    boolean isShowRowHeading(int nRow);

    /**
     * Return whether column headings are printed.
     */
    boolean isShowColHeading();

    /**
     * Return whether column headings are printed for the given column.
     *
     * @param nCol The column.
     */
    boolean isShowColHeading(int nCol);

    /**
     * Return whether grid lines are printed.
     */
    boolean isShowGridLines();


}
