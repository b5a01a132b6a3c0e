/*
 * Base for undo-copyable objects that carry a serial number and a selection. Its ArrayStrategy
 * controls how arrays of them are copied: on an undo save, the inherited deep copy runs in full.
 * Otherwise, each slot is matched by serial number; matching objects copy their attributes, and
 * the rest have their selection reset.
 */
package R;

import BI.StrategyArray;

public abstract class F_2 extends BI.FJ {

    /**
     * One shared strategy instance serves every array of these objects.
     */
    public static final ArrayStrategy s_arrayStrategy = new ArrayStrategy();

    F_2() {};
    F_2(F_2 clone, BI.CopyContext undo) {
        super(clone, undo);
    };
    /**
     * Called for an object in the target array that has no matching source object.
     */
    abstract void resetSelection();
    /**
     * Used to match the source and target objects that sit in the same array slot.
     */
    abstract int getSerialNumber();

    public static class ArrayStrategy extends BI.UndoCopyable.ArrayStrategy {

        public int pickSize(int ownSize, int otherSize, BI.CopyContext undo) {
            // For example, with 3 own elements and 5 other elements, a rollback returns 5 and any
            // other copy returns 3.
            return undo.isUndoRollback() ? otherSize : ownSize;
        }

        public void deepNewInstance(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, BI.CopyContext undo) {
            // only undo saves get new instances
            if (undo.isUndoSave())
                super.deepNewInstance(obj, clone, objLen, dg, cloneLen, undo);
        }

        public void deepCopy(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, BI.CopyContext undo) {
            if (undo.isUndoSave()) {
                super.deepCopy(obj, clone, objLen, dg, cloneLen, undo);
            }
            else { // copy each object whose serial matches, reset the selection of the others
                F_2[] ownArray = (F_2[]) obj;
                F_2[] copyArray = (F_2[]) clone;
                for (int ii = 0; ii < objLen; ii++) {
                    F_2 own = ownArray[ii];
                    F_2 other = copyArray[ii];
                    if (other != null) {
                        // A slot is reset when the source slot is empty or holds an object with a
                        // different serial number, so attributes are never copied between
                        // unrelated objects.
                        if ((own == null) || (own.getSerialNumber() != other.getSerialNumber())) {
                            other.resetSelection();
                        }
                        else { // serials match, just copy the attribute
                            other.copy(own, undo);
                        }
                    }
                }
                // Target slots beyond the source length have no counterpart, so every non-null one
                // is reset.
                for (int ii = objLen; ii < cloneLen; ii++) {
                    F_2 other = copyArray[ii];
                    if (other != null) {
                        other.resetSelection();
                    }
                }
            }
        }

        public void shallowCopy(Object[] obj, Object[] clone, int objLen, StrategyArray dg, int cloneLen, BI.CopyContext undo) {
            // Shallow copies are not supported for these arrays; any call throws.
            throw new UnsupportedOperationException();
        }
    }
}
