package R;

import java.util.ArrayList;

/**
 * Holds a SetPicture action list
 */
public class WS
{
	Sheet			sheet;
	ArrayList			add	= new ArrayList();

	public WS(Sheet sheet)
	{
		this.sheet	= sheet;
	}

	public int getSize()
	{
		return add.size();
	}

	public S.JC SetPicture(String name, byte[] buffer, int length, boolean bIsLink)
	{
		final S.JC	jc	= new S.JC(sheet.getDrawingImpl(), new ShapeAnchor());

		jc.setName(name);
		jc.setImageData(buffer);
		sheet.getDrawingImpl().addShape(jc);
		// A linked picture is flagged with setEmf(true).
		if(bIsLink == true)
		{
			jc.setEmf(true);
		}
		// Pictures are kept in the order they were added; get(i) follows that order.
		add.add(jc);
		return jc;
	}

	public S.JC get(int i)
	{
		return (S.JC)add.get(i);
	}
}
