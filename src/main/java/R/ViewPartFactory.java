package R;

import S.Shape;

import java.nio.ByteBuffer;

/**
 * Makes the platform parts of a sheet view: the drop-down's list, picture and shape parts, the
 * edit bar's text area and the in-cell editor.
 */
public interface ViewPartFactory
{
	DropDownList createComboBoxPopup(DropDown.View view);

	S.PlatformImage createImageAdapter(ByteBuffer image, G.PictureLinkType linkType);

	S.PlatformShape getShapeAdapter(Shape shape, O.Rect format);

	B.ChartViewListener getChartViewListener();

	II.EditBarTextArea createEditBarTextArea(EditBar scrollPane);

	CI.CellTextArea createInCellTextArea(SheetView pane, M.EditedCell cell, int font, boolean maxCellWidth);
}
