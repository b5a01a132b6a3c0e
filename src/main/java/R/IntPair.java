package R;

/**
 * A plain pair of ints, first and second, set by the constructor and left mutable.
 */
class IntPair extends BI.AD
{
	IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	int first;
	int second;
}
