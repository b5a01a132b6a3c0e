package R;

/**
 * Holds one text value; copy takes the source's text.
 */
class US extends BI.AD
{
	String text;


	public BI.MB newInstance(BI.EI_2 sharedInfo)
	{
		return new US();
	}


	public void copy(BI.II_2 source, BI.EI_2 sharedInfo)
	{
		setText(((US)source).text);
	}


	void setText(String text)
	{
		this.text = text;
	}


}
