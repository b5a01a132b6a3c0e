/*
 * Holds two mutable ints, first and second, in a tracked object.
 */
package R;

class IntPair extends BI.TrackedObject
{
	IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	int first;
	int second;
}
