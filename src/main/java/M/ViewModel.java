package M;

import BI.CC;

/**
 * A model that views show; it belongs to a group, whose lock guards it.
 */
public abstract class ViewModel
  extends BI.AD
{
  private CC group;

  protected ViewModel()
  {
  }

  protected ViewModel(ViewModel source, BI.CopyContext info)
  {
    super(source, info);
    group = source.group;
  }

  public CC getGroup()
  {
    return group;
  }

  public void setGroup(CC group)
  {
    this.group = group;
  }

  protected void Z(BI.Copyable source, BI.CopyContext info)
  {
    super.Z(source, info);
    group = ((ViewModel) source).group;
  }
}
