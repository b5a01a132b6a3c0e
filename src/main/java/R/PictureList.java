/*
 * Creates pictures on a sheet's drawing and keeps them in creation order, so get(i) returns the
 * i-th one created.
 */
package R;

import java.util.ArrayList;

/**
 * Holds a SetPicture action list
 */
public class PictureList
{
	Sheet			sheet;
	ArrayList			pictures	= new ArrayList();

	public PictureList(Sheet sheet)
	{
		this.sheet	= sheet;
	}

	public int getSize()
	{
		return pictures.size();
	}

	public S.Picture SetPicture(String name, byte[] buffer, int length, boolean bIsLink)
	{
		// Each picture gets a new anchor before it is added to the drawing, and a link is marked
		// as EMF.
		final S.Picture	picture	= new S.Picture(sheet.getDrawingImpl(), new ShapeAnchor());

		picture.setName(name);
		picture.setImageData(buffer);
		sheet.getDrawingImpl().addShape(picture);
		if(bIsLink == true)
		{
			picture.setEmf(true);
		}
		pictures.add(picture);
		return picture;
	}

	public S.Picture get(int i)
	{
		return (S.Picture)pictures.get(i);
	}
}
