/*
 * Holds one filter run's parameters in its own objects, which the init methods overwrite through
 * copy. The criteria-range init stores three regions plus the function and unique-records flags
 * and clears fixedValues. The fixed-values init puts the database region in all three region
 * slots, stores the two values, the column and the join flag, and forces both flags false.
 * isFixedValues tells readers which fields apply.
 */
package T;

import BI.TrackedObject;
import BI.CellValue;

import R.Region;

/**
 * Parameters for one producer run; AdvancedFilter returns this same instance from every getFilterInfo call,
 * so each init overwrites the last.
 */
public class FilterInfo extends TrackedObject
{
  private boolean function;
  private boolean uniqueRecords;
  private boolean join;
  private int column;
  private AdvancedFilter db;
  private Region dbRegion = new Region();
  private Region criteriaRegion = new Region();
  private Region extractRegion = new Region();
  private CellValue value1 = new CellValue();
  private CellValue value2 = new CellValue();
  private boolean fixedValues;    // control whether there are fixed values in this info

  /**
   * Package-private constructor; AdvancedFilter creates one per filter object.
   */
  FilterInfo(){}

  protected
  void
  init( AdvancedFilter db, Region dbRegion, Region criteriaRegion, Region extractRegion, boolean function, boolean uniqueRecords )
  {
    // column, join and the two values are left as an earlier fixed-values init set them.
    this.fixedValues = false;
    this.dbRegion.copy( dbRegion );
    this.criteriaRegion.copy( criteriaRegion );
    this.extractRegion.copy( extractRegion );
    this.function = function;
    this.uniqueRecords = uniqueRecords;
    this.db = db;
  }

  protected
  void
  init( AdvancedFilter db, Region dbRegion, CellValue start, CellValue last, int column, boolean join )
  {
    this.fixedValues = true;
    this.dbRegion.copy( dbRegion );
    this.criteriaRegion.copy( dbRegion );
    this.extractRegion.copy( dbRegion );
    this.value1.copy( start );
    this.value2.copy( last );
    this.column = column;
    this.join = join;
    this.function = false;
    this.uniqueRecords = false;
    this.db = db;
  }

  public final boolean
  isFunction()
  {
    return function;
  }

  public final boolean
  isUniqueRecords()
  {
    return uniqueRecords;
  }

  public final boolean
  isJoin()
  {
    return join;
  }

  public final int
  getColumn()
  {
    return column;
  }

  public final AdvancedFilter
  getDB()
  {
    return db;
  }

  public final Region
  getDBRegion()
  {
    return dbRegion;
  }

  public final Region
  getCriteriaRegion()
  {
    return criteriaRegion;
  }

  public final Region
  getExtractRegion()
  {
    return extractRegion;
  }

  public final CellValue
  getValue1()
  {
    return value1;
  }

  public final CellValue
  getValue2()
  {
    return value2;
  }

  public final
  boolean isFixedValues()
  {
    return fixedValues;
  }

}
