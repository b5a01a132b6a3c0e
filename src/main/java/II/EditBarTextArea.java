package II;

import javax.swing.JTextArea;

/**
 * The text area of the edit bar and of an array-formula edit, over a JTextArea.
 */
public class EditBarTextArea extends CI.TextWidget
{
  public EditBarTextArea()
  {
    super(new JTextArea());
  }
}
