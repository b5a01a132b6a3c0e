package Z;

import BI.CellValue;
import BI.LS;
import BI.FilterCondition;
import BI.TextBuffer;

import R.Cell;
import R.Sheet;
import R.CellRange;
import R.Region;

import T.AdvancedFilter;
import T.FilterResultListener;
import T.FilterInfo;
import T.FilterExtractor;

import com.mirafen.CellException;

/// Matches the data rows of a database range (the rows below its header row) against a criteria
/// range, or against the two fixed values of one column, and hands the matching rows to the client.
/// A criteria header names a database column; the entries of one criteria row must all hold, and a
/// row of the database matches when one criteria row holds. An empty criteria row holds for every
/// row.
public class FilterProducer implements FilterExtractor {
    // operators as they start a criteria entry, and their codes in FilterCondition
    private static final String[] OPS = { "<>", "<=", ">=", "<", ">", "=" };
    /**
     * Two-character operators come first so that "<=" is not read as "<". OP_CODES[i] is the code
     * of OPS[i] as holds reads it: 0 is =, 1 is <>, 2 is <, 3 is <=, 4 is >, 5 is >=.
     */
    private static final int[] OP_CODES = { 1, 3, 5, 2, 4, 0 };

    private final FormulaEvaluator m_eval;
    private final LS m_weights;
    private final CellValue m_value = new CellValue();
    /**
     * These are the matched rows in sheet order. Only the first count entries handed to the client
     * are current.
     */
    private int[] m_rows = new int[16];
    /**
     * This is the number of groups matches tries, always at least 1. With no comparators at all,
     * group 0 holds for every row.
     */
    private int m_nGroups;

    public FilterProducer (FormulaEngine engine) {
        m_eval = new FormulaEvaluator(engine);
        m_weights = LS.getWeightTable(engine.m_group);
    }

    public void extract (FilterResultListener client, FilterInfo filterInfo) throws CellException {
        AdvancedFilter db = filterInfo.getDB();
        Region dbRegion = filterInfo.getDBRegion();
        Sheet sheet = dbRegion.m_sheet;
        CellRange area = dbRegion.getArea(0);
        // Comparators of an earlier extract stay in the array and are overwritten from slot 0.
        db.setNumComparatorsUsed(0);
        if (filterInfo.isFixedValues()) {
            // joined by AND both values make one group, by OR each its own; an empty value is none
            CellValue[] values = { filterInfo.getValue1(), filterInfo.getValue2() };
            // Joined by OR, value1 and value2 take groups 0 and 1. When only one of them is
            // filled, it takes group 0.
            int groups = 0;
            for (CellValue value : values)
                if (!value.isEmpty())
                    add(db, value, filterInfo.getColumn(), filterInfo.isJoin() ? 0 : groups++);
            m_nGroups = Math.max(groups, 1);
        } else {
            Region criteria = filterInfo.getCriteriaRegion();
            Sheet crSheet = criteria.m_sheet;
            CellRange crArea = criteria.getArea(0);
            int header = crArea.getRow1();
            // There is one group per criteria row. A header at row 4 with a last row of 7 gives
            // groups 0 to 2 for rows 5 to 7.
            m_nGroups = Math.max(crArea.getRow2() - header, 1);
            // Rows past crSheet.getRow2() are not read, yet they still count as groups. An empty
            // group holds for every row.
            for (int row = header + 1; row <= Math.min(crArea.getRow2(), crSheet.getRow2()); row++) {
                for (int col = crArea.getCol1(); col <= crArea.getCol2(); col++) {
                    Cell entry = crSheet.getCell(row, col);
                    if (entry == null || entry.isEmpty())
                        continue;
                    Cell name = crSheet.getCell(header, col);
                    // A header that is not text, or that names no database column, gives -1. holds
                    // is false for -1, so that criteria row never matches.
                    int dbCol = name != null && name.isText() ? AdvancedFilter.match(name.m_text, sheet, area) : -1;
                    // Rows are read in order, so groups arrive in the ascending order that matches
                    // needs.
                    add(db, entry, dbCol, row - header - 1);
                }
            }
        }

        int count = 0;
        for (int row = area.getRow1() + 1; row <= Math.min(area.getRow2(), sheet.getRow2()); row++) {
            // Unique records are compared only with the rows kept so far.
            if (!matches(db, sheet, row) ||
                filterInfo.isUniqueRecords() && repeats(sheet, area, row, count))
                continue;
            // The capacity doubles: 16, 32, 64 rows.
            if (count == m_rows.length) {
                int[] grown = new int[count * 2];
                System.arraycopy(m_rows, 0, grown, 0, count);
                m_rows = grown;
            }
            m_rows[count++] = row;
        }
        client.done(count, m_rows);
    }

    // Reads a criteria entry into the next comparator of db: an operator, then a number, TRUE,
    // FALSE, nothing or text. Text without an operator matches the texts that start with it.
    private void add (AdvancedFilter db, CellValue entry, int col, int group) {
        int n = db.getNumComparatorsUsed();
        FilterCondition[] cmps = db.getComparators();
        if (cmps == null || n == cmps.length) {
            // The array grows by 8 and every new slot is filled, so no slot below the length is
            // null.
            FilterCondition[] grown = new FilterCondition[n + 8];
            for (int i = 0; i < grown.length; i++)
                grown[i] = i < n ? cmps[i] : new FilterCondition();
            db.setComparators(cmps = grown);
        }
        db.setNumComparatorsUsed(n + 1);
        FilterCondition cmp = cmps[n];
        cmp.m_nCol = col;
        cmp.m_nGroup = group;
        // Slots are reused, so the operator is reset to = before an entry sets it.
        cmp.m_nOp = 0;
        if (!entry.isText()) {
            cmp.copy(entry);
            return;
        }
        String text = entry.m_text.toString();
        int i = 0;
        while (i < OPS.length && !text.startsWith(OPS[i]))
            i++;
        if (i == OPS.length) {
            // Text alone matches what starts with it: "ab" becomes the pattern "ab*". The extra
            // length makes room for the star.
            cmp.makeEmptyText(text.length() + 1).append(text + "*");
            return;
        }
        cmp.m_nOp = OP_CODES[i];
        TextBuffer rest = new TextBuffer(text.substring(OPS[i].length()));
        double number = FormulaEvaluator.parseNumber(rest);
        String word = rest.toString().trim();
        if (rest.length() == 0)
            cmp.copy(FormulaEvaluator.EMPTY);
        else if (!Double.isNaN(number))
            cmp.setValue(number);
        else if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
            cmp.setValue(word.equalsIgnoreCase("TRUE"));
        else
            cmp.setValue(rest);
    }

    // whether the conditions of one group all hold for row
    private boolean matches (AdvancedFilter db, Sheet sheet, int row) {
        FilterCondition[] cmps = db.getComparators();
        int n = db.getNumComparatorsUsed();
        int i = 0;
        for (int group = 0; group < m_nGroups; group++) {
            boolean holds = true;
            // i moves over every comparator of the group even after one fails, so the next group
            // starts at its own entries. This needs each group's comparators to be adjacent, with
            // groups in ascending order.
            for (; i < n && cmps[i].m_nGroup == group; i++)
                holds = holds && holds(cmps[i], sheet, row);
            if (holds)
                return true;
        }
        return false;
    }

    private boolean holds (FilterCondition cmp, Sheet sheet, int row) {
        // A criteria column not found in the database never holds.
        if (cmp.m_nCol < 0)
            return false;
        CellValue v = m_value;
        sheet.getValue(row, cmp.m_nCol, v);
        int op = cmp.m_nOp;
        // = and <> with nothing after them ask for an empty and a filled cell
        if (cmp.isEmpty())
            return op == 0 ? v.isEmpty() : op == 1 && !v.isEmpty();
        // = and <> with text compare by wildcard using the group's weights. "<>ab" also holds for
        // cells that are not text.
        if (cmp.isText() && op <= 1)
            return (v.isText() && v.m_text.matchesWildcard(m_weights, cmp.m_text)) == (op == 0);
        // values of other kinds only differ
        if (v.isText() != cmp.isText() || v.isLogical() != cmp.isLogical() || v.isNumber() != cmp.isNumber())
            return op == 1;
        // Both values are of the same kind here. c is below, at or above zero as the cell is
        // below, equal to or above the criterion.
        int c = m_eval.compare(v, cmp);
        switch (op) {
            case 0:     return c == 0;
            case 1:     return c != 0;
            case 2:     return c < 0;
            case 3:     return c <= 0;
            case 4:     return c > 0;
            default:    return c >= 0;
        }
    }

    // whether row holds the same values as one of the first count matched rows
    private boolean repeats (Sheet sheet, CellRange area, int row, int count) {
        for (int i = 0; i < count; i++) {
            int col = area.getCol1();
            // A row repeats only when every column of the database area is the same.
            while (col <= area.getCol2() && same(sheet.getCell(row, col), sheet.getCell(m_rows[i], col)))
                col++;
            if (col > area.getCol2())
                return true;
        }
        return false;
    }

    // texts are the same whatever their case
    private boolean same (Cell a, Cell b) {
        // A missing cell counts as equal to an empty one.
        if (a == null || b == null)
            return (a == null || a.isEmpty()) && (b == null || b.isEmpty());
        return a.isText() && b.isText() ? m_eval.compare(a, b) == 0 : a.equals(b);
    }
}
