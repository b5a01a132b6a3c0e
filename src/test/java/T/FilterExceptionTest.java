/*
 * Checks the message texts of typed cell exceptions from several packages. Each exception built
 * with one of its static EType constants must report the sentence bound to that constant, and the
 * no-argument forms report a generic sentence. A second test uses reflection to walk the static
 * EType fields of six exception classes. It requires every text to end in a period, to equal its
 * localized form, and to differ from every other text.
 */
package T;

import static org.junit.Assert.*;

import com.mirafen.CellException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

public class FilterExceptionTest
{
  @Test
  public void typedErrorsTakeTheirMessageFromTheirBundle()
  {
    assertEquals("The extract range has a missing or illegal field name.", new FilterException(FilterException.eBadExtractRange).getMessage());
    assertEquals("You can only copy filtered data to the active sheet.", new FilterException(FilterException.eOnlyCopyToActiveSheet).getLocalizedMessage());
    assertEquals("An unexpected error occurred.", new FilterException().getMessage());
    assertEquals("The row field name has not been defined.", new R.FA(R.FA.eMissingRowFieldName).getMessage());
    assertEquals("The sheet name is not valid.", new R.SheetNameException(R.SheetNameException.eInvalidSheetName).getMessage());
    assertEquals("The source reference is not valid.", new V.PivotException(V.PivotException.eInvalidSourceReference).getMessage());
    assertEquals("The text is too long.", new BI.UnexpectedException(BI.UnexpectedException.eStringTooLong).getMessage());
    assertEquals("The password is not correct.", new BI.AccessException(BI.AccessException.eInvalidPassword).getMessage());
    assertEquals("The operation is not valid in the current state.", new BI.InvalidStateError().getLocalizedMessage());
  }

  @Test
  public void everyErrorTypeHasItsOwnText() throws Exception
  {
    java.util.Set<String> texts = new java.util.HashSet<String>();
    int n = 0;
    for (Class c : new Class[] { FilterException.class, R.FA.class, R.SheetNameException.class, V.PivotException.class, BI.UnexpectedException.class, BI.AccessException.class })
      for (Field f : c.getDeclaredFields())
        if (Modifier.isStatic(f.getModifiers()) && f.getType() == CellException.EType.class)
        {
          // The fields are static, so Field.get ignores its argument and null is passed.
          CellException.EType type = (CellException.EType) f.get(null);
          // The field name is the assertion message, so a failure names the constant whose text
          // lacks the period.
          assertTrue(f.getName(), type.toString().endsWith("."));
          assertEquals(type.toString(), type.toLocalizedString());
          texts.add(type.toString());
          n++;
        }
    // A HashSet drops duplicates, so its size equals the count of constants only if no two of them
    // share a text.
    assertEquals(n, texts.size());
  }
}
