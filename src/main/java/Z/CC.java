package Z;

/// operand token given by an external token source.
public class CC extends FormulaToken {
    CC (short token) {
        super(token);
    }
}
