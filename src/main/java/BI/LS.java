/*
 * Builds a character weight table from fixed character ranges and a suffix, and supplies factory
 * methods that choose a locale and return the collator's stored table for it, or create,
 * initialize and register a new one.
 */
package BI;

// 主权重表
public class LS
extends WeightTable
{
    @Override
    protected void addRanges() {
        addRange((char)0x0000, (char)0x036F, "");
        addRange((char)0x1E00, (char)0x1EFF, "");//for Vietnamese
        addRange((char)0x2000, (char)0x267F, "");
        addRange((char)0x2700, (char)0x27BF, "");
        addRange((char)0x2800, (char)0x28FF, "");
        addRange((char)0xFB00, (char)0xFB4F, "");
        addRange((char)0xFE20, (char)0xFE2F, "");
        addRange((char)0xFE50, (char)0xFE6F, "");
        addRange((char)0xFF00, (char)0xFFEF, "");//for half- and full-width forms
        addRange("");
        addSuffix("");
    }

    public static LS getWeightTable(Group collator) {
        // A null collator yields locale 0, which the overload below swaps for the default locale.
        int localeId = collator != null ? collator.getUILocale() : 0;
        return getWeightTable(collator, localeId);
    }

    public static LS getWeightTable(Group collator, int localeId) {
        if(0 == localeId)
            localeId = LocaleIds.getDefault();

        // fall back to a fixed locale when the requested one is not regional
        if(!LocaleIds.isKindOfRegionalLocale(localeId))
            localeId = 1415342;

        LS wt = null;

        // The collator is asked for an existing object of this type and locale, so a table is
        // created and initialized only when none is stored.
        LocaleObject localeobj = collator != null ? collator.getLocaleObj(getObjType(), localeId, localeId) : null;
        if(null == localeobj) {
            try {
                // Any Throwable from the localized construction falls back to a plain LS, and both
                // paths then reach init.
                wt = (LS)LocalizedClasses.createLocalizedInstance(LS.class, localeId);
            }
            catch(Throwable err) {
                wt = new LS();
            }

            wt.init(localeId);
            // Registering the table lets later calls for this locale return it from the branch
            // below.
            if(null != collator)
                collator.addLocaleObj(wt);
        }
        else {
            wt = (LS)localeobj;
        }

        return wt;
    }
}
