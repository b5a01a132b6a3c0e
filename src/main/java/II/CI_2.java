package II;

import javax.swing.JTextArea;

/**
 * The text area of the edit bar and of an array-formula edit, over a JTextArea.
 */
public class CI_2 extends CI.TextWidget
{
  public CI_2()
  {
    super(new JTextArea());
  }
}
