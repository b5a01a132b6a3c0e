package R;

/**
 * Extension hook of a group: it may take part in the group's range calls, sharing them with the
 * group's own implementation or controlling them alone.
 */
public abstract class RangeHook extends BI.TrackedObject
{
	protected RangeHook()
	{
	}

	/**
	 * Copies are made through TrackedObject with the copy context; subclasses pass their source on
	 * to here.
	 */
	protected RangeHook(RangeHook source, BI.CopyContext info)
	{
		super(source, info);
	}

	/**
	 * The part this hook takes in the group's calls: 0 none, 2 exclusive, any other value shared.
	 */
	public abstract short checkSSRange();

	/**
	 * The implementation through which the hook takes part in the calls.
	 */
	public abstract InternalRange getSSRangeAPI();

	/**
	 * The hook takes no part until it is asked again.
	 */
	public abstract void clear();

	/**
	 * The group changed; what the hook found about it is stale.
	 */
	public abstract void invalidate();

	/**
	 * The hook stops controlling the group.
	 */
	public abstract void unhook();

	/**
	 * Throws if the group's areas and sheets break the hook's rules.
	 */
	public abstract void checkLegal();

	/**
	 * The controlling hook brings the group's range up to date.
	 */
	public abstract void updateSSRange();
}
