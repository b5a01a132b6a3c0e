package T;

import R.XG;

import com.mirafen.CellException;

public class T_2 extends XG
{
  /**
   * Ids are offsets from 0x40000000 into R_2's resource arrays; keep both in the same order.
   */
  public static final CellException.EType
      eOnlyCopyToActiveSheet = new CellException.EType( R_2.class, 0x40000001 ),
      eBadExtractRange = new CellException.EType( R_2.class, 0x40000000 );
  
  public T_2(){}

  public T_2( CellException.EType type )
  {
    super( type );
  }
}
