/*
 * Evaluates a group of built-in spreadsheet functions, each instance choosing its branch by the
 * `op` code it was built with. Of the two `evaluate` overloads, one reads arguments at `curp` or
 * by stepping through `ctx`, and the other takes a variable count of arguments at `top` or at a
 * `base` derived from `ctx.m_val.m_nVal`. Most branches write their result or error back into the
 * first argument operand. The subtotal branch resets the shared accumulators on `ctx`, and then
 * `computeSubtotal`, `accumulateArea`, `subtotal` and `accumulate` feed them, walking linked
 * operands by `getNext`, before `storeResult` turns the totals into a value. Other scratch state
 * also lives on `ctx` and is reused on every call: `m_workRegion`, `m_workArea`,
 * `m_date1`/`m_date2` and the pivot arrays.
 */
package Z;

import BI.CellValue;
import BI.ArrayValue;
import BI.TextBuffer;
import BI.WidthConverter;

import R.SheetRow;
import R.IA;
import R.Sheet;
import R.CellRange;
import R.CellFormat;

import V.PivotRange;

class BuiltinFunction extends FunctionDescriptor {

    /**
     * The same value selects different branches in the two overloads (0 is power in the fixed form
     * but subtotal in the variable form), so its meaning depends on which overload the engine
     * calls.
     */
    byte op;

    // one instance per function id, with its operation and result type
    BuiltinFunction() {
	// Holds the instance just created, so the following `m_nVersionFlags` lines set the flag on
	// it; only the two entries with attributes 0x1030 get that flag.
	FunctionDescriptor func;

	(func = new BuiltinFunction((short) 0x151, (byte) 0)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x156, (byte) 1)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x157, (byte) 2)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x4B, (byte) 3)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x166, (byte) 10)).m_nAttributes = 0x1030;
	func.m_nVersionFlags = 0x10;
	(func = new BuiltinFunction((short) 0x7D, (byte) 5)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x15B, (byte) 4)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xF4, (byte) 5)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x158, (byte) 0)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x162, (byte) 1)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x167, (byte) 2)).m_nAttributes = 0x1030;
	func.m_nVersionFlags = 0x10;
	(func = new BuiltinFunction((short) 0xE4, (byte) 3)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x10B, (byte) 4)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0x15F, (byte) 6)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xCD, (byte) 6)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xCE, (byte) 7)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xCF, (byte) 7)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xD0, (byte) 8)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xD1, (byte) 9)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xD2, (byte) 8)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xD3, (byte) 9)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xD6, (byte) 10)).m_nAttributes = 0x1020;
	(func = new BuiltinFunction((short) 0xD7, (byte) 11)).m_nAttributes = 0x1020;
    }

    /**
     * Passes the id to `FunctionDescriptor` and keeps the operation code that both `evaluate`
     * methods switch on.
     */
    BuiltinFunction(short num, byte operate) {
	super(num);

	op = operate;
    }

    /**
     * In this overload `stack[curp]` is the first argument and also receives the result.
     */
    @Override
    public void evaluate(FormulaEvaluator ctx, Operand[] stack, int curp) {
	switch (op) {
	case 0: //power
	    ctx.power();
	    break;
	case 1: //radians
	    {
		// When `checkNumber` fails, the operand is left as that check left it; otherwise it is
		// converted in place, e.g. 180 becomes π.
		Operand arg = stack[curp];
		if (arg.checkNumber(ctx)) {
		    arg.m_nNumber = toRadians(arg.m_nNumber);
		}
	    }
	    break;
	case 2: //degrees
	    {
		Operand arg = stack[curp];
		if (arg.checkNumber(ctx)) {
		    arg.m_nNumber = toDegrees(arg.m_nNumber);
		}
	    }
	    break;
	case 3: //areas
	    {
		Operand arg = stack[curp];

		// `getRegion` fills the shared `ctx.m_workRegion`; a region with no areas gives error 1, a
		// non-region gives error 3, and an operand that already holds an error keeps it.
		if (arg.getRegion(ctx.m_workRegion)) {
		    if (ctx.m_workRegion.getAreaCount() > 0) {
			arg.setValue(ctx.m_workRegion.getAreaCount());
		    } else {
			arg.setError((short) 1);
		    }
		} else {
		    if (!arg.isError()) {
			arg.setError((short) 3);
		    }
		}
	    }
	    break;
	case 4: //cells in range minus the aggregated value
	    {
		Operand arg = stack[curp];
		if (!arg.checkRange()) {
		    break;
		}
		// The cell total is taken before the call because the count is read back from the same
		// operand afterwards; e.g. a 3x4 range with 5 counted cells gives 12 - 5 = 7.
		double val = arg.getColCount() * arg.getRowCount();
		ctx.callFunction(ctx.m_calcEngine.m_countA, 1, curp, true);
		if (arg.isNumber()) {
		    arg.m_nNumber = val - arg.m_nNumber;
		}
	    }
	    break;
	case 5: //info
	    {
		Operand arg = stack[curp];
		if (!arg.checkText(ctx)) {
		    arg.setError((short) 3);
		    break;
		}
		
		TextBuffer strg = arg.m_text;
		// Case-insensitive linear lookup; when nothing matches, `i` ends at 31, which is the
		// unknown branch, and any matched name without its own case gets error 7.
		int i = 0;
		for ( ; i < 31 && !INFO_TYPES[i].equalsIgnoreCase(strg); i++)
		    ;

		switch (i) {
		case 6: //directory
		    setSystemProperty(arg, "user.dir");
		    break;
		case 16: //osreturncode
		    arg.setValue(0.0);
		    break;
		case 17: //osversion
		    setSystemProperty(arg, "os.version");
		    break;
		case 18: //recalc
		    arg.setValueWithoutException(ctx.m_book.isAutoRecalc() ? "Automatic" : "Manual");
		    break;
		case 19: //release
		    arg.setValueWithoutException("2.2.8");
		    break;
		case 26: //system
		    setSystemProperty(arg, "os.name");
		    break;
		case 31: //unknown
		    arg.setError((short) 3);
		    break;
		default:
		    arg.setError((short) 7);
		}
	    }
	    break;
	case 6: //datedif
	    {
		// Needs numbers at `curp` and `curp + 1` and the unit text at `curp + 2`; any failure sets
		// the call error for three arguments.
		if (!ctx.checkNumbers(curp) || !stack[curp + 2].checkText(ctx)) {
		    ctx.setCallError(3);
		    break;
		}
		Operand arg = stack[curp];
		int dayStartNr = (int)arg.m_nNumber;
		int dayEndNr = (int)stack[curp + 1].m_nNumber;
		TextBuffer flag = stack[curp + 2].m_text;
		// Both dates are decoded into scratch objects owned by `ctx`, so their fields are valid
		// only until the next call.
		BI.SerialDate dateStart = ctx.m_date1;
		BI.SerialDate dateEnd = ctx.m_date2;

		// Fails with error 6 when either serial number does not convert or when the end lies
		// before the start.
		if (!dateStart.numberToDate(dayStartNr, 0) || !dateEnd.numberToDate(dayEndNr, 0) || dayEndNr < dayStartNr) {
		    arg.setError((short) 6);
		    break;
		}
		
		int i = 0;
		// The index follows the order of `DATEDIF_UNITS` (3 is MD, 4 is YM, 5 is YD); no match
		// leaves 6, which is the invalid branch.
		for ( ; i < 6 && !DATEDIF_UNITS[i].equalsIgnoreCase(flag); i++)
		    ;

		switch (i) {
		case 0: //Y
		    // Whole years, less one when the end month and day fall before the start month and
		    // day; e.g. 10 May 2020 to 9 May 2023 gives 3 - 1 = 2.
		    arg.setValue(dateEnd.m_nYear - dateStart.m_nYear - 
				 (dateEnd.m_nMonth >= dateStart.m_nMonth &&
				  (dateEnd.m_nMonth != dateStart.m_nMonth ||
				   dateEnd.m_nDay >= dateStart.m_nDay) ? 0 : 1));
		    break;
		case 1: //M
		    // E.g. 31 Jan to 15 Mar of the same year gives 0 + 3 - 1 - 1 = 1, because day 15 is
		    // before day 31.
		    arg.setValue(12 * (dateEnd.m_nYear - dateStart.m_nYear) + dateEnd.m_nMonth - dateStart.m_nMonth - (dateEnd.m_nDay >= dateStart.m_nDay ? 0 : 1));
		    break;
		case 2: //D
		    arg.setValue(dayEndNr - dayStartNr);
		    break;
		case 4: //YM
		    {
			// Adds 12 when the end month is not after the start month, then folds a result of 12
			// to 0; e.g. 10 Mar to 15 Mar gives 0 + 12 = 12, which becomes 0, and 20 Nov to 5 Feb
			// gives 2 - 11 + 12 - 1 = 2.
			int nMonths = dateEnd.m_nMonth - dateStart.m_nMonth + (dateEnd.m_nMonth > dateStart.m_nMonth ? 0 : 12)  - (dateEnd.m_nDay >= dateStart.m_nDay ? 0 : 1);
			if (nMonths == 12) {
			    nMonths = 0;
			}
			arg.setValue(nMonths);
		    }
		    break;
		case 5: //YD
		    {
			int nDays1 = dateStart.getDayOfYear();
			int nDays2 = dateEnd.getDayOfYear();
			// When the end day-of-year is earlier, the difference wraps through the length of the
			// start year; e.g. day 300 of a 365-day year to day 10 gives 10 + 365 - 300 = 75.
			if(nDays2 < nDays1)
			    {
				int nDaysInStartYear = 365;
				if(BI.SerialDate.isLeapYear(dateStart.m_nYear))
				    {
					nDaysInStartYear = 366;
				    }
				arg.setValue(nDays2 + nDaysInStartYear - nDays1);
				break;
			    }
			// These two adjustments make the same date after February line up across a leap and a
			// non-leap year; e.g. 1 Mar 2020 (day 61) to 1 Mar 2021 (day 60) gives 60 - 60 = 0.
			if(BI.SerialDate.isLeapYear(dateStart.m_nYear) && !BI.SerialDate.isLeapYear(dateEnd.m_nYear) && dateEnd.m_nMonth > 2)
			    {
				nDays1--;
			    }
			if(!BI.SerialDate.isLeapYear(dateStart.m_nYear) && BI.SerialDate.isLeapYear(dateEnd.m_nYear) && dateEnd.m_nMonth >= 3)
			    {
				nDays2--;
			    }
			arg.setValue(nDays2 - nDays1);
		    }
		    break;
		case 3: //MD
		    {
			short d1 = dateStart.m_nDay;
			short d2 = dateEnd.m_nDay;
			// When the end day is smaller, it borrows the length of the month before the end
			// month, with January wrapping to 12; e.g. 31 Jan to 5 Mar 2023 gives 5 + 28 - 31 = 2.
			if (d2 >= d1) {
			    arg.setValue(d2 - d1);
			} else {
			    int nMonth = dateEnd.m_nMonth - 1;
			    if (nMonth == 0) {
				nMonth = 12;
			    }
			    arg.setValue(d2 + BI.SerialDate.getDaysInMonth(nMonth, dateEnd.m_nYear) - d1);
			}
		    }
		    break;
		case 6: //invalid
		    arg.setError((short) 6);
		    break;
		}
	    }
	    break;
	case 7: //replace
	    {
		// The last argument is taken first and each following call steps back one operand, so
		// `arg4` is the text being edited, `arg1` the replacement, and `arg4` receives the result.
		Operand arg1 = ctx.getCurVal();
		Operand arg2 = ctx.getPreDecVal();
		Operand arg3 = ctx.getPreDecVal();
		Operand arg4 = ctx.getPreDecVal();
		if (!arg4.checkText(ctx) || !arg3.checkWord(ctx) || !arg2.checkWord(ctx) || !arg1.checkText(ctx)) {
		    ctx.setCallError(4);
		    break;
		}
		int start = (int)arg3.m_nNumber;
		int nchars = (int)arg2.m_nNumber;
		// The start position is 1-based, so 0 is rejected with error 3 and the rest are shifted to
		// the 0-based offset `TextBuffer.replace` takes.
		if (start == 0) {
		    arg4.setError((short) 3);
		    break;
		}
		arg4.m_text.replace(start - 1, nchars, arg1.m_text);
	    }
	    break;
	case 8: //mid
	    {
		Operand arg1 = ctx.getCurVal();
		Operand arg2 = ctx.getPreDecVal();
		Operand arg3 = ctx.getPreDecVal();
		if (!arg3.checkText(ctx) || !arg2.checkWord(ctx) || !arg1.checkWord(ctx)) {
		    ctx.setCallError(3);
		    break;
		}
		// Converts the 1-based start to 0-based; a start of 0 or less becomes negative here and
		// gives error 3.
		int start = (int)arg2.m_nNumber - 1;
		int nchars = (int)arg1.m_nNumber;
		if (start < 0) {
		    arg3.setError((short) 3);
		    break;
		}
		arg3.m_text.mid(start, nchars);
	    }
	    break;
	case 9: //length
	    {
		Operand arg = ctx.getText();
		// A null result from `getText` leaves the stack as it is.
		if (arg != null) {
		    arg.setValue(arg.m_text.getLength());
		}
	    }
	    break;
	case 10: //convert case
	    {
		Operand arg = ctx.getText();
		if (arg == null) {
		    break;
		}
		TextBuffer strg = new TextBuffer();
		WidthConverter reader = new WidthConverter(arg.getText(), (short) 1);
		char chr;
		// Characters are pulled one at a time until the converter returns char 0, collected into a
		// fresh buffer that then replaces the operand's text; mode 1 here, mode 2 in the next
		// case.
		while ((chr = reader.getNextChar()) != 0) {
		    strg.append(chr);
		}
		arg.setValue(strg);
		reader.clear();
	    }
	    break;
	case 11: //convert case
	    {
		Operand arg = ctx.getText();
		if (arg == null) {
		    break;
		}
		TextBuffer strg = new TextBuffer();
		WidthConverter reader = new WidthConverter(arg.getText(), (short) 2);
		char chr;
		while ((chr = reader.getNextChar()) != 0) {
		    strg.append(chr);
		}
		arg.setValue(strg);
		reader.clear();
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    public void evaluate(FormulaEvaluator ctx, Operand[] stack, int top, int arity) {
	// Index of the first argument, taking `m_nVal` as the index of the last; e.g. `m_nVal` 10 with
	// arity 3 gives 8. Some branches use `base` and others `top`.
	int base = ctx.m_val.m_nVal - (arity - 1);

	switch (op) {
	case 0: //subtotal
	    {
		Operand arg = stack[top];
		if (!arg.checkNumber(ctx)) {
		    break;
		}
		int i;
		boolean subtotal = false;
		// Codes 1 to 11 pass `subtotal` as false, so hidden rows are included unless the sheet is
		// filtering; 101 to 111 drop 100 (109 becomes 9) and exclude hidden rows. The other `arity
		// - 1` operands are accumulated, and the result stored in the operand after the code is
		// copied back into it.
		if (((i = (int)arg.m_nNumber) >= SUBTOTAL_FIRST) && (i <= SUBTOTAL_LAST)) {
		    Operand lastArg = arg.getNext();
		    computeSubtotal(ctx, i, subtotal, arity - 1, lastArg);
		    arg.copy(lastArg);
		    break;
		}

		if (((i = (int)arg.m_nNumber) >= SUBTOTAL_HIDDEN_FIRST) && (i <= SUBTOTAL_HIDDEN_LAST)) {
		    i -= 100;
		    subtotal = true;
		} else {
		    arg.setError(3);
		    break;
		}
		
		Operand lastArg = arg.getNext();
		computeSubtotal(ctx, i, subtotal, arity - 1, lastArg);
		arg.copy(lastArg);
	    }
	    break;

	case 1: //ROMAN
	    {
		Operand arg = stack[top];
		if (!arg.checkInt(ctx)) {
		    break;
		}
		int nArabic = (int)arg.m_nNumber;
		// default: simplified roman
		int nAlgo = 0;
		// With no second argument the value 0 is used; logical TRUE keeps 0 and FALSE selects 4,
		// while a number must lie in 0..4 or the result is error 3.
		if (arity == 2) {
		    Operand algo = stack[top + 1];
		    if (algo.isLogical()) {
			if (algo.m_nNumber == 0) {
			    nAlgo = 4;
			}
		    } else {
			if (!algo.checkNumber(ctx)) {
			    arg.setError((short) 3);
			    break;
			}
			nAlgo = (int)algo.m_nNumber;
			if (nAlgo < 0 || nAlgo > 4) {
			    arg.setError((short) 3);
			    break;
			}
		    }
		}
		// Only 0..3999 is accepted; 0 yields empty text because `appendRoman` stops as soon as the
		// value is 0.
		if (nArabic < 0 || nArabic > 3999) {
		    arg.setError((short) 3);
		    break;
		}
		arg.makeEmptyText(15);
		appendRoman(nArabic, nAlgo, arg.m_text);
	    }
	    break;

	case 2: //hyperlink
	    {
		Operand arg = stack[top];
		// Keeps an existing error from the first argument and otherwise uses error 3.
		if (!arg.checkText(ctx)) {
		    arg.setError(arg.isError() ? arg.getError() : (short) 3);
		    break;
		}
		// The second argument replaces the result only when `ctx.m_bHyperlink` is false; text that
		// is empty or passes the number check gives a number, other text gives that text.
		if (arity == 2 && !ctx.m_bHyperlink) {
		    Operand arg1 = stack[top + 1];
		    if (arg1.checkText(ctx)) {
			if (arg1.m_text.equals("") || arg1.checkNumber(ctx)) {
			    arg.setValue(arg1.m_nNumber);
			} else {
			    arg.setValue(arg1.m_text);
			}
		    } else {
			arg.setError(arg1.isError() ? arg1.getError() : (short) 3);
		    }
		}
	    }
	    break;

	case 3: //sumproduct
	    {
		Operand arg1 = stack[top];
	
		Operand arg2;
		// Every argument must pass `checkRWArray` before any is touched, because the products are
		// written into the first array in place.
		for (int i = 0; i < arity; i++) {
		    arg2 = stack[top + i];
		    if (!arg2.checkRWArray()) {
			arg1.setError((short) 3);
			return;
		    }
		}
		ArrayValue d1 = arg1.m_rwArray;
		int nr1 = d1.getRowCount();
		int nc1 = d1.getColCount();
		ArrayValue d2;
		for (int i = 1; i < arity; i++) {
		    d2 = stack[top + i].m_rwArray;
		    
		    int nr2 = d2.getRowCount();
		    int nc2 = d2.getColCount();

		    // All arrays must match the first in shape; e.g. 2x3 against 3x2 gives error 3.
		    if (nr2 != nr1 || nc2 != nc1) {
			arg1.setError((short) 3);
			return;
		    }
		    CellValue[] row1;
		    CellValue[] row2;
		    for (int j = 0; j < nr1; j++) {
			row1 = d1.getRow(j);
			row2 = d2.getRow(j);
			for (int k = 0; k < nc1; k++) {
			    CellValue c1 = row1[k];
			    CellValue c2 = row2[k];
			    if ((j != 1 || c1.isNumber()) && c2.isNumber()) {
				c1.m_nNumber *= c2.m_nNumber;
			    } else {
				c1.setValue(0.0);
			    }
			}
		    }
		}
		
		// Only numeric entries count toward the sum; e.g. {1,2} with {3,4} turns the first array
		// into {3,8} and gives 11.
		double val = 0;
		for (int i = 0; i < nr1; i++) {
		    CellValue[] row = d1.getRow(i);
		    for (int j = 0; j < nc1; j++) {
			if (row[j].isNumber()) {
			    val += row[j].m_nNumber;
			}
		    }
		}
		arg1.setValue(val);
	    }
	    break;

	case 4: //not implemented builtin functions
	    stack[top].setError((short) 7);
	    break;

	case 5: //cell
	    {
		Operand arg1 = stack[top];
		Operand arg2 = stack[top + 1];
		if (!arg1.checkText(ctx)) {
		    break;
		}
		if (arity == 2) {
		    if (!arg2.checkRange()) {
			arg1.copy(arg2);
			break;
		    }
		} else if (ctx.m_calcCell != null) {
		    // With one argument, the second stack slot is pointed at the cell being calculated, or
		    // at the relative offsets when there is none, so the lookups below always read a
		    // reference from `arg2`.
		    arg2.setCell(ctx.m_sheet, ctx.m_calcCell.m_iRow, ctx.m_calcCell.m_iCol);
		} else {
		    arg2.setCell(ctx.m_sheet, ctx.m_iRelativeRowOffset, ctx.m_iRelativeColOffset);
		}
		TextBuffer strg = arg1.m_text;
		int i = 0;
		// The index follows `CELL_INFO_TYPES`; no match gives 42, which is the unknown branch, and
		// matched names without a case below give error 7.
		for ( ; i < 42 && !CELL_INFO_TYPES[i].equalsIgnoreCase(strg); i++)
		    ;
		int row = arg2.getRow1();
	    	int col = arg2.getCol1();
		Sheet sheet = arg2.getSheet();
		if (sheet == null) {
		    arg1.setError((short) 4);
		    break;
		}
		R.Book book = sheet.m_book;
		R.Cell cell = sheet.getCell(row,col);
		CellFormat fmt;
		// A missing cell falls back to the book's default format, so format-based answers still
		// work on empty cells.
		if (cell == null) {
		    fmt = book.getDefaultFormat();
		} else {
		    fmt = cell.m_format;
		}
		
		switch (i) 
		    {
		    default:
			arg1.setError((short) 7);
			break;
			
		    case 1: //address
			// The info-type text buffer is reused as the result and is cleared before the address
			// is written into it.
			strg.clear();
			IA.formatRCNr(arg2.getRow1(), arg2.getCol1(), true, true, strg);	
			break;
		
		    case 6: //col
			// Rows and columns are held 0-based, so one is added for the 1-based result.
			arg1.setValue(col + 1);
			break;

		    case 7: //colour
			cell = sheet.getCell(row,col);
			if (cell == null) {
			    fmt = book.getDefaultFormat();
			} else {
			    fmt = cell.m_format;
			}
			arg1.setValue(fmt.m_valueFormat.isColor() ? 1 : 0);
			break;

		    case 8: //contents
			sheet.getValue(row,col,arg1);
			break;
		
		    case 15: //format
			arg1.setError((short) 7);
			break;

		    case 23: //parentheses
			cell = sheet.getCell(row,col);
			if (cell == null) {
			    fmt = book.getDefaultFormat();
			} else {
			    fmt = cell.m_format;
			}
			arg1.setValue(fmt.m_valueFormat.isParens() ? 1 : 0);
			break;
		
		    case 26: //prefix
			// The horizontal alignment value indexes `LABEL_PREFIXES`, so it has to stay within
			// its 7 entries; non-text and missing cells give empty text.
			if (cell != null && cell.isText()) {
			    arg1.setValueWithoutException(LABEL_PREFIXES[fmt.getHorizontalAlignment()]);
			} else {
			    arg1.setValueWithoutException("");
			}
			break;
		    case 27: //protect
			cell = sheet.getCell(row,col);
			if (cell == null) {
			    fmt = book.getDefaultFormat();
			} else {
			    fmt = cell.m_format;
			}
			arg1.setValue(fmt.isLocked() ? 1 : 0);
			break;
		    case 31: //row
			arg1.setValue(row + 1);
			break;
		    case 37: //type
			String result = null;
			// Gives "b" for a missing or empty cell, "l" for plain text, and "v" for formulas and
			// any other value.
			if (cell != null && !cell.isEmpty()) {
			    if (cell.isFormula() || !cell.isText()) {
				result = "v";
			    } else {
				result = "l";
			    }
			} else {
			    result = "b";
			}
			arg1.setValueWithoutException(result);
			break;

		    case 40: //width
			int width = sheet.getColWidth(col);
			// Widths not in twips are divided by 256, e.g. 2560 gives 10.
			arg1.setValue(book.isColWidthInTwips() ? width : width / 256);
			break;
			
		    case 42: //unknown
			arg1.setError((short) 3);
			break;
		    }
	    }
	    break;

	case 6: //find
	    {
		Operand arg1 = stack[base];
		
		int start = 1; //1b
		
		if (arity == 3) {
		    // The optional start position defaults to 1; an invalid start sets the argument error
		    // for three arguments.
		    if (!stack[base + 2].checkIntWithDefaultValue(ctx, 1)) {
			ctx.setArgError(3, base);
			break;
		    }
		    start = (int)stack[base + 2].m_nNumber; //1b
		}
		if (!ctx.checkTexts(2, base)) {
		    break;
		}
		TextBuffer toFind = arg1.m_text;
		TextBuffer strg = stack[base + 1].m_text;
		int pos = -1;
		// The 1-based start is made 0-based and searched only when it lies inside the text;
		// otherwise, or when nothing is found, the result is error 3. A hit at offset p is
		// returned as p + 1.
		if ((--start >= 0) && (start < strg.getLength())) {
		    pos = strg.find(start, toFind);
		}
		if (pos >= 0) {
		    arg1.setValue(pos + 1); //1b
		} else {
		    arg1.setError((short) 3); // doesn't fit
		}
	    }
	    break;

	case 7: //search
	    {
		Operand cpy  = stack[base];
		Operand sstr = stack[base + 1];
		Operand pars = stack[base + 2];

		int start = 1; //1b
		
		if (arity == 3) {
		    if (!pars.checkIntWithDefaultValue(ctx, 1)) {
			ctx.setArgError(3, base);
			break;
		    }
		    start = (int)pars.m_nNumber; //1b
		}
		if (!ctx.checkTexts(2, base)) {
		    break;
		}
		int pos = -1;
		if ((--start >= 0) && (start < sstr.m_text.getLength())) {
		    // Same as find, but matching uses wildcards and the weight table of the engine's
		    // group.
		    pos = sstr.m_text.findWildcard(BI.LS.getWeightTable(ctx.m_calcEngine.m_group), start, cpy.m_text, 0, true, true, null);
		}
		if (pos >= 0) {
		    cpy.setValue(pos + 1); //1b
		} else {
		    cpy.setError((short)3); // doesn't fit
		}
	    }
	    break;
	    
	case 8: //left
	    {
		Operand arg1 = stack[base];
		
		if (!arg1.checkText(ctx) || !(arity == 1 || stack[base + 1].checkWordWithDefaultValue(ctx, 1))) {
		    ctx.setArgError(arity, base);
		    break;
		}
		// With one argument the length defaults to 1.
		int length = arity < 2 ? 1 : (int)stack[base + 1].m_nNumber;
		arg1.m_text.left(length);
	    }
	    break;

	case 9: //right
	    {
		Operand arg1 = stack[base];
		
		if (!arg1.checkText(ctx) || !(arity == 1 || stack[base + 1].checkWordWithDefaultValue(ctx, 1))) {
		    ctx.setArgError(arity, base);
		    break;
		}
		int length = arity < 2 ? 1 : (int)stack[base + 1].m_nNumber;
		arg1.m_text.right(length);
	    }
	    break;

	case 10: //GETPIVOTDATA
	    {
		Operand arg1 = stack[top];
		// With two arguments and a reference first, the second argument names the entry looked up
		// in the pivot range under that reference.
		if (arity == 2 && arg1.isRef()) {
		    Operand arg2 = stack[top + 1];
		    if (!arg1.checkRange() || !arg2.checkText(ctx)) {
			ctx.setArgError(arity, base);
			break;
		    }	 
		    // The sheet is always taken from the cell being calculated, by its sheet number.
		    Sheet sheet = ctx.m_book.getSheet(ctx.m_calcCell.m_sheet.getSheetNumber());
		    PivotRange range;
		    arg1.getArea(ctx.m_workArea);
		    range = sheet.getPivotRange(ctx.m_workArea);
		    if (range == null || !arg2.isText()) {
			arg1.setError((short) 4); // #REF!
			return;
		    }
		    CellValue find = range.findBodyEntry(arg2.m_text, arg1);
		    if (find == null) {
			arg1.setError((short) 4); // #REF!
		    } else {
			// An entry found but empty yields 0 instead of an empty value.
			if (find.isEmpty()) {
			    arg1.setValue(0.0);
			} else {
			    arg1.copy(find);
			}
		    }
		} else {
		    // The arrays are allocated once with 30 slots and reused by later calls; each call
		    // fills only the first `max` slots and passes that count on.
		    if (ctx.m_pivotFieldNames == null) {
			ctx.m_pivotFieldNames =new TextBuffer[30];
		    }
		    if (ctx.m_pivotItems == null) {
			ctx.m_pivotItems =new Operand[30];
		    }
		    Operand arg2 = stack[top + 1];
		    if (!arg1.checkText(ctx) || !arg2.checkRange()) {
			ctx.setArgError(arity, base);
			break;
		    }	  
		    Sheet sheet = ctx.m_book.getSheet(ctx.m_calcCell.m_sheet.getSheetNumber());
		    PivotRange range;
		    arg2.getArea(ctx.m_workArea);
		    range = sheet.getPivotRange(ctx.m_workArea);
		    int i = 0;
		    // The data field and pivot reference are followed by name/item pairs, so arity must be
		    // even and the pairs at most 14; e.g. arity 6 gives 2 pairs, at `top + 2` to `top +
		    // 5`.
		    int max = (arity - 2) / 2;
		    TextBuffer dataField = arg1.m_text;
		    if (range == null || max > 14 || (arity & 1) != 0) {
			arg1.setError((short) 4); // #REF!
			break;
		    }
		    for ( ; i < max; i++) {
			Operand name = stack[top + 2 + 2 * i];
			Operand data = stack[top + 2 + 2 * i + 1];
			if (!name.checkText(ctx)) {
			    arg1.setError((short) 4); // #REF!
			    return;
			}
			data.checkValue(ctx);
			ctx.m_pivotFieldNames[i] = name.m_text;
			ctx.m_pivotItems[i] = data;
		    }
		    CellValue find = range.findBodyEntry(max, dataField, ctx.m_pivotFieldNames, ctx.m_pivotItems);
		    if (find == null) {
			arg1.setError((short) 4); // #REF!
		    } else {
			if (find.isEmpty()) {
			    arg1.setValue(0.0);
			} else {
			    arg1.copy(find);
			}
		    }
		}
	    }
	    break;

	default:
	    break;
	}
    }

    /**
     * Any `Throwable` from reading the property, such as a `SecurityException`, becomes error 10.
     */
    private static final void setSystemProperty(Operand arg, String id) {
	try {
	    arg.setValueWithoutException(System.getProperty(id));
	} catch (Throwable t) {
	    arg.setError((short) 10);
	}
    }

    /**
     * E.g. π/2 gives 90.
     */
    private static final double toDegrees(double rad) {
	return rad * (180 / Math.PI);
    }

    private static final double toRadians(double degrees) {
	return degrees * (Math.PI / 180);
    }

    /**
     * Indexed by a cell format's horizontal alignment in the prefix case of CELL.
     */
    private static final String[] LABEL_PREFIXES = { "'", "'", "^", "\"", "\\", "'", "^" };

    /**
     * The order fixes the case numbers in the CELL branch, and the loop bound 42 there must equal
     * this array's length; inserting a name shifts every later case.
     */
    private static final TextBuffer[] CELL_INFO_TYPES = {	    new TextBuffer("across"), new TextBuffer("address"),
	new TextBuffer("backgroundcolor"), new TextBuffer("bold"),
	new TextBuffer("bottomborder"), new TextBuffer("bottombordercolor"),
	new TextBuffer("col"), new TextBuffer("color"),
	new TextBuffer("contents"), new TextBuffer("coord"),
	new TextBuffer("datatype"), new TextBuffer("filedate"),
	new TextBuffer("filename"), new TextBuffer("fontface"),
	new TextBuffer("fontsize"), new TextBuffer("format"),
	new TextBuffer("formulatype"), new TextBuffer("halign"),
	new TextBuffer("height"), new TextBuffer("italic"),
	new TextBuffer("leftborder"), new TextBuffer("leftbordercolor"),
	new TextBuffer("orientation"), new TextBuffer("parentheses"),
	new TextBuffer("pattern"), new TextBuffer("patterncolor"),
	new TextBuffer("prefix"), new TextBuffer("protect"),
	new TextBuffer("rightborder"), new TextBuffer("rightbordercolor"),
	new TextBuffer("rotation"), new TextBuffer("row"),
	new TextBuffer("sheet"), new TextBuffer("sheetname"),
	new TextBuffer("textcolor"), new TextBuffer("topborder"),
	new TextBuffer("topbordercolor"), new TextBuffer("type"), 
	new TextBuffer("underLine"), new TextBuffer("valign"),
	new TextBuffer("width"), new TextBuffer("wrap")
    };

    /**
     * Walks the letter values from 1000 down. For each value at or above the current one, it tries
     * the contraction tables from `algo` down to 0, appending a pair whose range holds the value
     * and subtracting the pair's start, then repeats the plain letter while the value still
     * reaches it. E.g. 1999 with algo 0 gives M, then CM, XC and IX, i.e. MCMXCIX; with algo 4 it
     * gives M then IM.
     */
    private BI.TextBuffer appendRoman(int value, int algo, BI.TextBuffer buffer) {
	int pairStart;
	for (int i = 6; value > 0; i--) {
	    int j = 0;
	    int divisor = ROMAN_VALUES[i];
	    if (value < divisor) {
		continue;
	    }
	    for (int k = algo; k >= 0; k--) {
		while (ROMAN_PAIR_START[k][j] > 0 && (ROMAN_PAIR_START[k][j] <= value)) {
		    pairStart = ROMAN_PAIR_START[k][j];
		    if (value >= pairStart && value <= ROMAN_PAIR_END[k][j]) {
			buffer.append(ROMAN_PAIRS[k][j]);
			value -= pairStart;
		    }
		    j++;
		}
		j = 0;
		if (value < divisor) {
		    break;
		}
	    }
	    while (value >= divisor) {
		buffer.append("IVXLCDM".charAt(i));
		value -= divisor;
	    }
	}
	return buffer;
    }

    /**
     * The order fixes the case numbers in the INFO branch, and the lookup bound 31 there equals
     * this array's length.
     */
    private static final TextBuffer[] INFO_TYPES =
    {	new TextBuffer("author"),		new TextBuffer("creation-date"),
	new TextBuffer("editing-time"),	new TextBuffer("dbreturncode"),
	new TextBuffer("dbdrivermessage"),	new TextBuffer("dbrecordcount"),
	new TextBuffer("directory"),		new TextBuffer("last-revision-by"),
	new TextBuffer("last-revision-date"),	new TextBuffer("macro-step"),
	new TextBuffer("macro-trace"),		new TextBuffer("memavail"),
	new TextBuffer("memused"),		new TextBuffer("mode"),
	new TextBuffer("numfile"),		new TextBuffer("origin"),
	new TextBuffer("osreturncode"),	new TextBuffer("osversion"),
	new TextBuffer("recalc"),		new TextBuffer("release"),
	new TextBuffer("setup-user-name"),	new TextBuffer("screen-height"),
	new TextBuffer("screen-width"),	new TextBuffer("selection"),
	new TextBuffer("selection-part"),	new TextBuffer("selection-type"),
	new TextBuffer("system"),		new TextBuffer("totmem"),
	new TextBuffer("windir"),		new TextBuffer("worksheet-number"),
	new TextBuffer("worksheet-size") };

    /**
     * The position of each unit is the case number used in the DATEDIF branch.
     */
    private static final TextBuffer[] DATEDIF_UNITS = {
	new TextBuffer("Y"), new TextBuffer("M"), new TextBuffer("D"), new TextBuffer("MD"), new TextBuffer("YM"), new TextBuffer("YD")};
    /**
     * Parallel to the letters "IVXLCDM" that `appendRoman` indexes with the same position.
     */
    private static final short[] ROMAN_VALUES= {1, 5, 10, 50, 100, 500, 1000};
    /**
     * One row per algorithm level, ending in 0, which stops the scan in `appendRoman`; each row
     * lines up with the same row of `ROMAN_PAIR_END` and `ROMAN_PAIRS`.
     */
    private static final short[][] ROMAN_PAIR_START = {
	{4, 9, 40, 90, 400, 900, 0},
	{45, 95, 450, 950, 0},
	{49, 99, 490, 990, 0},
	{495, 995, 0},
	{499, 999, 0}
    };
    private static final short[][] ROMAN_PAIR_END = {
	{4, 9, 49, 99, 499, 999},
	{49, 99, 499, 999},
	{49, 99, 499, 999},
	{499, 999},
	{499, 999}
    };
    private static final String[][] ROMAN_PAIRS =
    {
	{"IV", "IX", "XL", "XC", "CD", "CM"},
	{"VL", "VC", "LD", "LM"},
	{"IL", "IC", "XD", "XM"},
	{"VD", "VM"},
	{"ID", "IM"}
    };
    
    private void subtotal(FormulaEvaluator ctx, int op, boolean subtotal, Sheet sheet, int row, R.Cell cell) {
	// Cells that hold a subtotal themselves are skipped; hidden rows count only for codes 1 to 11
	// on a sheet that is not filtering.
	boolean includeHidden = !subtotal && !sheet.isFiltering();
	if (!cell.hasSubtotal() && (includeHidden || !sheet.getRowInfo(row).isHidden())) {
	    accumulate(ctx, op > SUBTOTAL_LAST ? op - 100 : op, cell);
	}
    }
    
    /**
     * The accumulators on `ctx` are reset first because they are shared between calls. `slice`
     * operands are walked from `arg` by `getNext`. An error stops the walk and is left in
     * `lastArg`, which also receives the final value. Array entries and scalar operands skip the
     * hidden-row rule, and non-numeric scalars count only for code 3.
     */
    private void computeSubtotal(FormulaEvaluator ctx, int eval_type, boolean subtotal, int slice, Operand arg) {
	Operand lastArg = arg;
	ctx.m_count = 0;
	ctx.m_sum = 0.0;
	ctx.m_sumSquares = 0.0;
	ctx.m_product = 1.0;
	ctx.m_min = Double.MAX_VALUE;
	ctx.m_max = -Double.MAX_VALUE;
	for (int i = slice; i-- > 0; arg = arg.getNext()) {
	    if (arg.isCell()) {
		if (arg.m_sheet == null) {
		    lastArg.setError(4);
		    return;
		}
		R.Cell cell;
		if ((cell = arg.m_sheet.getCell(arg.getRow1(), arg.getCol1())) != null) {
		    if (cell.isError()) {
			lastArg.setError(cell.getError());
			return;
		    }
		    subtotal(ctx, eval_type, subtotal, arg.getSheet(), cell.getRow(), cell);
		}
	    } else if (arg.isArea()) {
		if (!accumulateArea(ctx, eval_type, subtotal, arg.m_sheet, arg.getRow1(), arg.getCol1(), arg.getRow2(), arg.getCol2(), lastArg)) {
		    return;
		}
	    } else if (arg.isRegion()) {
		int count = arg.m_region.getAreaCount();
		for (int j = 0; j < count; j++) {
		    CellRange area = arg.m_region.getArea(j);
		    if (!accumulateArea(ctx, eval_type, subtotal, arg.m_region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), lastArg)) {
			return;
		    }
		}
	    } else if (arg.isArea3d()) {
		lastArg.setError(3);
		return;
	    } else if (arg.isEitherArray()) {
		ArrayValue array = arg.getEitherArray();
		int r = array.getRowCount();
		int c = array.getColCount();
		for (int i1 = 0; i1 < r; i1++) {
		    CellValue[] row = array.getRow(i1);
		    for (int i2 = 0; i2 < c; i2++) {
			CellValue cell = row[i2];
			if (cell.isError()) {
			    lastArg.copy(cell);
			    return;
			}
			accumulate(ctx, eval_type, cell);
		    }
		}
	    } else if (arg.isError()) {
		lastArg.copy(arg);
		return;
	    } else if (arg.isNumber() || eval_type == 3) {
		accumulate(ctx, eval_type, arg);
	    }
	}
	storeResult(ctx, eval_type, lastArg);
    }
    
    private boolean accumulateArea(FormulaEvaluator ctx, int evType, boolean subtotal, Sheet sheet, int row0, int col0, int row1, int col1, Operand arg) {
	if (sheet == null) {
	    arg.setError(4);
	    return false;
	}
	
	// The end row is clipped to the sheet's last row, and each row's columns to that row's last
	// column, so whole-column references visit only stored cells.
	if (row1 > sheet.getRow2()) {
	    row1 = sheet.getRow2();
	}
	
	SheetRow row;

	for (int i = row0; i <= row1; i++) { 
	    if ((row = sheet.getRow(i)) == null) {
		continue;
	    }
	    int col = col1;
	    if (col > row.getLastCol()) {
		col = row.getLastCol();
	    }
	    for (int c = col0; c <= col; c++) {
		R.Cell cell = row.getCell(c);
		if ((cell == null) || cell.isEmpty()) {
		    continue;
		}
		// The first error cell ends the scan; its error goes into `arg` and false tells the caller
		// to stop.
		if (cell.isError()) {
		    arg.setError(cell.getError());
		    return false;
		}
		subtotal(ctx, evType, subtotal, sheet, i, cell);
	    }
	}
	return true;
    }

    private void accumulate(FormulaEvaluator ctx, int eval_type, CellValue entry) {
	double f = 0.0;

	if (entry.isNumber()) {
	    f = entry.m_nNumber;
	} else {
	    // Non-numbers are skipped except for code 3, or for codes 9 and 6 when the sheet's
	    // `m_bLotusEvaluation` flag is set; in those cases a logical counts as 0 or 1 and anything
	    // else as 0.
	    if (eval_type != 3 && (!ctx.m_sheet.m_bLotusEvaluation || eval_type != 9 && eval_type != 6)) {
		return;
	    }
	    if (entry.isLogical()) {
		f = entry.m_nNumber == 0.0 ? 0 : 1;
	    } else {
		f = 0.0;
	    }
	}

	ctx.m_count++;
	ctx.m_sum += f;
	ctx.m_sumSquares += f * f;
	ctx.m_product *= f;
	// `m_min` and `m_max` start at the extreme doubles, so the first value replaces both.
	if (f < ctx.m_min) {
	    ctx.m_min = f;
	}
	if (f > ctx.m_max) {
	    ctx.m_max = f;
	}
    }

    /**
     * Turns the accumulated count, sum, sum of squares, product, minimum and maximum into the
     * result. For example, the values 2 and 4 give count 2, sum 6 and sum of squares 20, so var =
     * (2*20 - 36) / (2*1) = 2 and varp = 4/4 = 1.
     */
    private void storeResult(FormulaEvaluator ctx, int eval_type, Operand entry) {
	switch (eval_type) {
	case 1: //average
	    if (ctx.m_count <= 0) {
		entry.setError((short) 2);
	    } else {
		entry.setValue(ctx.m_sum / ctx.m_count);
	    }
	    break;
	case 2: //count
	// Both codes return the count; only code 3 lets `accumulate` count non-numeric entries.
	case 3:
	    entry.setValue(ctx.m_count);
	    break;
	case 9: //sum
	    entry.setValue(ctx.m_sum);
	    break;
	case 6: //product
	    // With no values, product, min and max give 0 rather than their starting accumulator
	    // values.
	    entry.setValue(ctx.m_count > 0 ? ctx.m_product : 0);
	    break;
	case 5: //min
	    entry.setValue(ctx.m_count > 0 ? ctx.m_min : 0);
	    break;
	case 4: //max
	    entry.setValue(ctx.m_count > 0 ? ctx.m_max : 0);
	    break;
	case 7: //stddev
	    // The sample forms divide by count*(count-1), so they need at least two values; the
	    // population forms only need one.
	    if (ctx.m_count < 2) {
		entry.setError((short) 2);
	    } else {
		entry.setValue(Math.sqrt((ctx.m_count * ctx.m_sumSquares - ctx.m_sum * ctx.m_sum) / (ctx.m_count * (ctx.m_count - 1))));
	    }
	    break;
	case 8: //stddevp
	    if (ctx.m_count < 1) {
		entry.setError((short) 2);
	    } else {
		entry.setValue(Math.sqrt((ctx.m_count * ctx.m_sumSquares - ctx.m_sum * ctx.m_sum) / (ctx.m_count * ctx.m_count)));
	    }
	    break;
	case 10: //var
	    if (ctx.m_count < 2) {
		entry.setError((short) 2);
	    } else {
		entry.setValue((ctx.m_count * ctx.m_sumSquares - ctx.m_sum * ctx.m_sum) / (ctx.m_count * (ctx.m_count - 1)));
	    }
	    break;
	case 11: //varp
	    if (ctx.m_count < 1) {
		entry.setError((short) 2);
	    } else {
		entry.setValue((ctx.m_count * ctx.m_sumSquares - ctx.m_sum * ctx.m_sum) / (ctx.m_count * ctx.m_count));
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * Codes 101 to 111 map onto 1 to 11 by subtracting 100.
     */
    private static int SUBTOTAL_FIRST = 1;
    private static int SUBTOTAL_LAST = 11;

    private static int SUBTOTAL_HIDDEN_FIRST = 101;
    private static int SUBTOTAL_HIDDEN_LAST = 111;
}
