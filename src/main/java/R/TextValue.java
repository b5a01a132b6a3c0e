/*
 * Holds one text string as a tracked object; copying creates an empty instance, then copies the
 * string across.
 */
package R;

class TextValue extends BI.TrackedObject
{
	String text;


	public BI.InstanceCopyable newInstance(BI.CopyContext sharedInfo)
	{
		return new TextValue();
	}


	public void copy(BI.Copyable source, BI.CopyContext sharedInfo)
	{
		setText(((TextValue)source).text);
	}


	void setText(String text)
	{
		this.text = text;
	}


}
