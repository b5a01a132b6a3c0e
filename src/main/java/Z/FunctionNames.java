package Z;

import java.util.ArrayList;

import BI.WeightTable;
import BI.StringParser;
import BI.WeightedName;

/// names of the built-in functions, as text and as parse weights for the parser.
public final class FunctionNames {
    // function numbers and their names
    private static final short NUMBERS[] = {
        1, 34, 35, 65, 66, 75, 100, 125, 205, 206, 207, 208, 209, 210, 211, 214, 215, 228, 244,
        267, 337, 342, 343, 344, 347, 351, 354, 358, 359, 169
    };
    /**
     * Must stay index-aligned with NUMBERS: NAMES[i] is the name of function NUMBERS[i].
     */
    private static final String NAMES[] = {
        "IF", "TRUE", "FALSE", "DATE", "TIME", "AREAS", "CHOOSE", "CELL", "FINDB", "SEARCHB",
        "REPLACEB", "LEFTB", "RIGHTB", "MIDB", "LENB", "ASC", "DBCS", "SUMPRODUCT", "INFO",
        "REGISTER.ID", "POWER", "RADIANS", "DEGREES", "SUBTOTAL", "COUNTBLANK", "DATEDIF", "ROMAN",
        "GETPIVOTDATA", "HYPERLINK", "COUNTA"
    };

    // lists made so far, one per weight table
    private static final ArrayList<FunctionNames> lists = new ArrayList<FunctionNames>();

    /**
     * Key of this list in lists, compared by identity.
     */
    private final WeightTable table;
    // names sorted by their first weight, and their functions
    WeightedName m_builtInNames[];
    FunctionDescriptor m_builtInFuncs[];
    // names in the language of the locale; there are none besides the built-in names
    WeightedName m_localebuiltInNames[] = new WeightedName[ 0 ];
    FunctionDescriptor m_localebuiltInFuncs[] = new FunctionDescriptor[ 0 ];

    //////////////////////////////////////////////////////////////////
    private FunctionNames (WeightTable table) {
        this.table = table;
        ArrayList<WeightedName> names = new ArrayList<WeightedName>();
        ArrayList<FunctionDescriptor> funcs = new ArrayList<FunctionDescriptor>();
        for (int i = 0; i < NUMBERS.length; i++) {
            FunctionDescriptor func = FunctionDescriptor.m_funcs[ NUMBERS[ i ] ];
            // Numbers with no registered descriptor are left out of the lists.
            if (func == null)
                continue;
            WeightedName name = new WeightedName(table, NAMES[ i ]);
            // insert after the names with the same or a lower first weight
            int at = names.size();
            // Insertion is stable, so names with equal first weights keep the order of NUMBERS.
            // funcs is inserted at the same place, so m_builtInFuncs[i] stays the function of
            // m_builtInNames[i].
            while (at > 0 && names.get(at - 1).m_weights[ 0 ] > name.m_weights[ 0 ])
                at--;
            names.add(at, name);
            funcs.add(at, func);
        }
        m_builtInNames = names.toArray(new WeightedName[ names.size() ]);
        m_builtInFuncs = funcs.toArray(new FunctionDescriptor[ funcs.size() ]);
    }

    //////////////////////////////////////////////////////////////////
    // The function lists for parsing formulas of a locale. The names are the same in every
    // locale; the lists are kept per weight table of the group.
    static FunctionNames getFuncLists (BI.Group group, int lcid) {
        // lcid is not used; only the weight table of the group selects the list.
        WeightTable table = new StringParser(group).m_wt;
        // The lock keeps two threads from adding a list for the same table. Tables are compared by
        // identity, so an equal but separate table gets its own list, and lists are never removed.
        synchronized (lists) {
            for (int i = 0; i < lists.size(); i++)
                if (lists.get(i).table == table)
                    return lists.get(i);
            FunctionNames list = new FunctionNames(table);
            lists.add(list);
            return list;
        }
    }

    //////////////////////////////////////////////////////////////////
    // name of a function, or null
    public static String getName (short funcNum) {
        // Linear search, where the first match wins.
        for (int i = 0; i < NUMBERS.length; i++)
            if (NUMBERS[ i ] == funcNum)
                return NAMES[ i ];
        return null;
    }
}
