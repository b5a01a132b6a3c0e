/*
 * Operations on one column's filter: listing its unique values, showing all rows, and applying one
 * value, two criteria joined by an EOperator, or a top or bottom count or percent. Getters return
 * the current criteria.
 */
package T;

import BI.TypedConstant;

import com.mirafen.CellException;

public interface ColumnFilterAPI
{
  /**
   * Typed constants for joining two criteria or selecting top or bottom items.
   */
  public final class EOperator extends TypedConstant
  {
    public static final EOperator
        eAnd = new EOperator(),
        eOr = new EOperator(),
        eBottom10Percent = new EOperator(),
        eTop10Percent = new EOperator(),
        eTop10Items = new EOperator(),
        eBottom10Items = new EOperator();
  }
  
  String getUniqueValue( int i );

  int getNumUniqueValues();

  void showAll()
  throws CellException;

  String getName();

  void apply( String value )
  throws CellException;

  void apply( String operator1, EOperator op, String operator2 )
  throws CellException;

  void apply( boolean bottom, int nr, boolean percent )
  throws CellException;

  short getFilterOp( String str );

  String getFilterStr( String str );

  int getTop10Criteria();

  String getCriteria1();

  String getCriteria2();

  EOperator getOperator();

  boolean isOn();
}
