/*
 * Range exception for filter errors, whose types are declared against the R_2 text bundle.
 */
package T;

import R.RangeException;

import com.mirafen.CellException;

public class FilterException extends RangeException
{
  public static final CellException.EType
      eOnlyCopyToActiveSheet = new CellException.EType( R_2.class, 0x40000001 ),
      eBadExtractRange = new CellException.EType( R_2.class, 0x40000000 );
  
  public FilterException(){}

  public FilterException( CellException.EType type )
  {
    super( type );
  }
}
