package Z;

/// compiled formula: its tokens in postfix order.
public class EI_2 implements R.QZ {
    public VC m_firstToken;
    // largest number of operands on the evaluation stack
    public int m_nStack;
    // to be calculated on every recalculation
    public boolean m_bVolatile;

    EI_2 () {
    }

    //////////////////////////////////////////////////////////////////
    // A formula of a single number, text, boolean or error constant.
    public boolean isConstant () {
        if (m_firstToken == null || m_firstToken.m_next != null)
            return false;
        switch (m_firstToken.m_eToken) {
            case 23:
            case 28:
            case 29:
            case 31:
                return true;
        }
        return false;
    }
}
