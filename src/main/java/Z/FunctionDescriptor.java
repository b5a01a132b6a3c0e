package Z;

import BI.Group;
import BI.SerialDate;

/// function descriptor: argument counts and classes, result class, default format; m_funcs holds
/// one per function number. The functions that Z.BuiltinFunction does not compute are computed here.
public class FunctionDescriptor {
    /**
     * There are 0x200 slots, so function numbers must stay within 0 to 511.
     */
    public static final FunctionDescriptor m_funcs[] = new FunctionDescriptor[ 0x200 ];

    public short m_eFuncNum;
    public int m_nMinArgs;
    // largest argument count
    public int m_nMaxArgs;
    // called with an argument count (variable arity)
    public boolean m_bVarArgs;
    // not allowed in formulas written with external tokens
    public boolean m_bNoExternal;
    // class of the result: 32 reference, 64 value, 96 array
    public short m_eReturnClass;
    // format index given to a formula cell that starts with this function, -1 for none
    public short m_nFormat = -1;
    // 2 when every argument is parsed outside of the array and aggregate context
    public int m_eArgContext;
    // attribute flags: 0x1000 computed by BuiltinFunction, 0x20 value result, 0x10 newer function
    // that external tokens cannot hold
    public int m_nAttributes;
    // file-version flags: 0x10 function of a later file version
    public int m_nVersionFlags;
    // one character per argument, the last one repeats: V value, R reference, A array; N reference
    // required; lower case r, a, n aggregate the cells they are given
    private String args;

    //////////////////////////////////////////////////////////////////
    FunctionDescriptor () {
    }

    //////////////////////////////////////////////////////////////////
    FunctionDescriptor (short num) {
        m_eFuncNum = num;
        m_funcs[ num ] = this;
        // Numbers without a case below throw IllegalArgumentException.
        switch (num) {
            case 1:     set(2, 3, 32, "VR"); break;      // IF
            case 34:                                    // TRUE
            case 35:    set(0, 0, 64, "V"); break;       // FALSE
            case 65:    set(3, 3, 64, "V"); m_nFormat = 14; break;   // DATE
            case 66:    set(3, 3, 64, "V"); m_nFormat = 18; break;   // TIME
            case 75:    set(1, 1, 64, "N"); break;       // AREAS
            case 100:   set(2, 30, 32, "VR"); break;     // CHOOSE
            case 125:   set(1, 2, 64, "VR"); break;      // CELL
            case 169:   set(1, 30, 64, "r"); break;      // COUNTA
            case 205:                                   // FINDB
            case 206:   set(2, 3, 64, "V"); break;       // SEARCHB
            case 207:   set(4, 4, 64, "V"); break;       // REPLACEB
            case 208:                                   // LEFTB
            case 209:   set(1, 2, 64, "V"); break;       // RIGHTB
            case 210:   set(3, 3, 64, "V"); break;       // MIDB
            case 211:                                   // LENB
            case 214:                                   // ASC
            case 215:   set(1, 1, 64, "V"); break;       // DBCS
            case 228:   set(1, 30, 64, "a"); break;      // SUMPRODUCT
            case 244:   set(1, 1, 64, "V"); break;       // INFO
            case 255:   set(0, 30, 32, "R"); break;      // user or add-in function
            case 267:   set(2, 3, 64, "V"); break;       // REGISTER.ID
            case 337:   set(2, 2, 64, "V"); break;       // POWER
            case 342:                                   // RADIANS
            case 343:   set(1, 1, 64, "V"); break;       // DEGREES
            case 344:   set(2, 30, 64, "Vr"); break;     // SUBTOTAL
            case 347:   set(1, 1, 64, "n"); break;       // COUNTBLANK
            case 351:   set(3, 3, 64, "V"); m_nFormat = 0; break;    // DATEDIF
            case 354:                                   // ROMAN
            case 359:   set(1, 2, 64, "V"); break;       // HYPERLINK
            case 358:   set(2, 30, 64, "RRV"); break;    // GETPIVOTDATA
            default:    throw new IllegalArgumentException();
        }
    }

    private void set (int min, int max, int ret, String argClasses) {
        m_nMinArgs = min;
        m_nMaxArgs = max;
        m_eReturnClass = (short) ret;
        args = argClasses;
        // Function 255 always counts as variable arity, whatever its argument counts.
        m_bVarArgs = min != max || m_eFuncNum == 0xff;
    }

    //////////////////////////////////////////////////////////////////
    private char arg (int i) {
        // Arguments count from 1, and the last class letter repeats. With "VR", argument 1 is V
        // and arguments 2, 5 or 30 are R. With "RRV", every argument from 3 on is V.
        return args.charAt(Math.min(i, args.length()) - 1);
    }

    // class of argument i (1-based)
    public short getArgType (int i) {
        // R, N and their lower-case forms all give the reference class 32.
        switch (arg(i)) {
            case 'V':
                return 64;
            case 'A':
            case 'a':
                return 96;
            default:
                return 32;
        }
    }

    // the argument takes an array where a value is written
    public boolean getSpecial (int i) {
        return arg(i) == 'a';
    }

    public boolean getAggregate (int i) {
        // Lower case r, a and n mark arguments whose cells are aggregated.
        return Character.isLowerCase(arg(i));
    }

    public boolean getNeedsReference (int i) {
        // Matches both N and n.
        return Character.toUpperCase(arg(i)) == 'N';
    }

    public int getReturnType () {
        // Only the reference class is kept; value results and array results (96) are both reported
        // as 64.
        return m_eReturnClass == 32 ? 32 : 64;
    }

    //////////////////////////////////////////////////////////////////
    // No add-in functions are registered with the group, so no name is one.
    static FunctionDescriptor getAddin (FunctionNames grammar, String name, Group group) {
        return null;
    }

    //////////////////////////////////////////////////////////////////
    // fixed arity: the arguments are stack[curp..]; the result goes to stack[curp].
    public void evaluate (FormulaEvaluator ctx, Operand stack[], int curp) {
        Operand arg = stack[ curp ];
        switch (m_eFuncNum) {
            case 34:    // TRUE
                arg.setValue(true);
                break;
            case 35:    // FALSE
                arg.setValue(false);
                break;
            case 65:    // DATE
                // A failed number check sets call error 3 instead of a result.
                if (!ctx.checkNumbers(curp) || !stack[ curp + 2 ].checkNumber(ctx)) {
                    ctx.setCallError(3);
                    break;
                }
                {
                    // Each part is floored first, so DATE(2020.9, 2.5, 1.7) is computed as
                    // DATE(2020, 2, 1).
                    int year = (int) Math.floor(arg.m_nNumber);
                    int month = (int) Math.floor(stack[ curp + 1 ].m_nNumber);
                    int day = (int) Math.floor(stack[ curp + 2 ].m_nNumber);
                    // Years before 1900 count from 1900. Months and days outside their range carry
                    // over into the year and month, as DATE(2020,14,1) is 1 February 2021.
                    if (year < 1900)
                        year += 1900;
                    // Adding 1900 maps years 0 to 899 into range. Years below 0 or from 10000 on
                    // give error 6; for example, -5 becomes 1895.
                    if (year < 1900 || year > 9999) {
                        arg.setError((short) 6);
                        break;
                    }
                    // floorDiv and floorMod also carry months below 1 backwards. Month 0 is
                    // December of the year before, and month -12 is December two years before.
                    year += Math.floorDiv(month - 1, 12);
                    month = Math.floorMod(month - 1, 12) + 1;
                    // m_date1 belongs to the evaluator and is overwritten by this call.
                    SerialDate date = ctx.m_date1;
                    date.m_nYear = (short) year;
                    date.m_nMonth = (short) month;
                    date.m_nDay = 1;
                    date.m_nHour = date.m_nMinute = date.m_nSecond = 0;
                    // The day is added to the serial number of the 1st. Day 0 is therefore the
                    // last day of the month before, and day 32 runs into the next month. A
                    // negative serial gives error 6.
                    if (!date.dateTimeToNumber() || date.m_nNumber + day - 1 < 0) {
                        arg.setError((short) 6);
                        break;
                    }
                    arg.setValue(date.m_nNumber + day - 1);
                }
                break;
            case 66:    // TIME
                if (!ctx.checkNumbers(curp) || !stack[ curp + 2 ].checkNumber(ctx)) {
                    ctx.setCallError(3);
                    break;
                }
                {
                    // Parts are floored and summed as seconds. TIME(25,0,0) is 90000 seconds, of
                    // which 90000 % 86400 leaves 3600, or 0.0417 of a day.
                    double secs = Math.floor(arg.m_nNumber) * 3600 + Math.floor(stack[ curp + 1 ].m_nNumber) * 60
                        + Math.floor(stack[ curp + 2 ].m_nNumber);
                    // Only a negative total is an error, so TIME(0,-1,30) gives error 6 while
                    // TIME(1,-1,0) is allowed.
                    if (secs < 0) {
                        arg.setError((short) 6);
                        break;
                    }
                    // only the time of day is kept
                    arg.setValue((secs % 86400) / 86400);
                }
                break;
            default:
                // Other fixed-arity functions are not computed here and give error 7.
                arg.setError((short) 7);
                break;
        }
    }

    //////////////////////////////////////////////////////////////////
    // variable arity: the arguments are stack[top..top + arity - 1]; the result goes to stack[top].
    public void evaluate (FormulaEvaluator ctx, Operand stack[], int top, int arity) {
        Operand arg = stack[ top ];
        switch (m_eFuncNum) {
            case 1:     // IF
                // A condition that fails the number check ends the call with no branch chosen.
                if (!arg.checkNumber(ctx))
                    break;
                // Any non-zero condition counts as true. A false condition with no third argument
                // gives FALSE.
                if (arg.m_nNumber != 0)
                    arg.copy(stack[ top + 1 ]);
                else if (arity == 3)
                    arg.copy(stack[ top + 2 ]);
                else
                    arg.setValue(false);
                // a missing branch gives 0
                if (arg.isEmpty())
                    arg.setValue(0.0);
                break;
            case 100:   // CHOOSE
                if (!arg.checkNumber(ctx))
                    break;
                {
                    // The cast truncates toward zero, so 2.9 picks the second value and 0.5 is out
                    // of range.
                    int i = (int) arg.m_nNumber;
                    // Index 1 is the first value after the index, so with arity 3 only 1 and 2 are
                    // valid.
                    if (i < 1 || i >= arity) {
                        arg.setError((short) 3);
                        break;
                    }
                    arg.copy(stack[ top + i ]);
                    if (arg.isEmpty())
                        arg.setValue(0.0);
                }
                break;
            case 169:   // COUNTA
                {
                    int count = 0;
                    // stack[top] is counted first and is only overwritten once the loop ends. The
                    // operands are walked with getNext, not by stack index.
                    Operand a = arg;
                    for (int i = 0; i < arity; i++, a = a.getNext())
                        count += a.countValues();
                    arg.setValue(count);
                }
                break;
            case 255:   // user or add-in function: no such function is known
                arg.setError((short) 5);
                break;
            default:
                arg.setError((short) 7);
                break;
        }
    }

    static {
        new FunctionDescriptor((short) 1);
        new FunctionDescriptor((short) 34);
        new FunctionDescriptor((short) 35);
        new FunctionDescriptor((short) 65);
        new FunctionDescriptor((short) 66);
        new FunctionDescriptor((short) 100);
        new FunctionDescriptor((short) 169);
        new FunctionDescriptor((short) 255);
        new BuiltinFunction();
        // Runs after all the constructions above, so every descriptor registered by then gets the
        // flag. Bit 0x10 in either field bars the function from external tokens.
        for (FunctionDescriptor f : m_funcs) {
            if (f != null)
                f.m_bNoExternal = ((f.m_nAttributes | f.m_nVersionFlags) & 0x10) != 0;
        }
    }
}
