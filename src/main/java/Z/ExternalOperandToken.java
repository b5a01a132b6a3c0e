package Z;

/// operand token given by an external token source.
public class ExternalOperandToken extends FormulaToken {
    /**
     * Only the code is kept, and putOperandToken may overwrite it when the token is added.
     */
    ExternalOperandToken (short token) {
        super(token);
    }
}
