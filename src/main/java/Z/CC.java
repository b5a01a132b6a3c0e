package Z;

/// operand token given by an external token source.
public class CC extends VC {
    // position of the operand in its source
    public int m_nIndex;

    CC (short token, int flags) {
        super(token, flags);
    }
}
