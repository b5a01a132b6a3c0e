package R;

/**
 * A merge area of cells.
 * This class implements a range that shouldn't be partially changed;
 * a partial change throws SheetOperationException.
 */
public class MergedArea extends RangeAnchor
{
    public MergedArea(Sheet sheet, int r1, int c1, int r2, int c2)
    {
        super(sheet, r1, c1, r2, c2, eMergedCell, 60);
    }

    public BI.InstanceCopyable newInstance(BI.CopyContext ctx)
    {
        // When copying between sheets the new merge area belongs to the destination sheet,
        // otherwise to the same sheet; the bounds are kept unchanged.
        CopyInfo srctx = (CopyInfo)ctx;
        Sheet sheet;
        if (srctx.isCopyBetweenSheets())
            sheet = srctx.getDstSheet();
        else
            sheet = getSheet();
        // A new area every time, even when this pass has made one already, with the same corners.
        return new MergedArea(sheet, getRow1(), getCol1(), getRow2(), getCol2());
    }

    /**
     * Whether or not the marker is copied when cells are copied.
     */
    public boolean copiesWithCells(short flags)
    {
        // Copied only when the base class agrees and flag bit 4 is set.
        return super.copiesWithCells(flags) && (flags & 4) != 0;
    }

    /**
     * Whether or not the marker dies when cells are deleted.
     */
    public boolean diesWithCells(short flags)
    {
        // Removed only when the base class agrees and flag bit 1 is set.
        return super.diesWithCells(flags) && (flags & 1) != 0;
    }

    public void checkPartialChange(AbstractRangeAnchor.Params params) throws SheetOperationException
    {
        // Any partial change is refused, so the merge area can only change as a whole.
        throw new SheetOperationException(SheetOperationException.ePartialMergedCell);
    }
}
