package M;

import BI.Group;

/**
 * A model that views show; it belongs to a group, whose lock guards it.
 */
public abstract class ViewModel
  extends BI.TrackedObject
{
  private Group group;

  protected ViewModel()
  {
  }

  protected ViewModel(ViewModel source, BI.CopyContext info)
  {
    super(source, info);
    // A copy stays in the source's group, so one group lock guards both.
    group = source.group;
  }

  public Group getGroup()
  {
    return group;
  }

  public void setGroup(Group group)
  {
    this.group = group;
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    super.copyFields(source, info);
    // Again the group is shared, not copied.
    group = ((ViewModel) source).group;
  }
}
