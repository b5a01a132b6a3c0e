package R;

import CI.CellTextArea;

import M.EditedCell;

import S.Shape;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.nio.ByteBuffer;

import javax.swing.JPanel;

/**
 * The text areas, the drop-down's list, the shape and image adapters and the chart view listener
 * come from the AWT binding.
 */
public class AwtViewPartFactory extends M.PlatformPartFactory implements ViewPartFactory {
	/**
	 * The list lies on the sheet view's host under the drop-down, as wide as it or its minimum, in
	 * a box of its own (the list takes its bounds in it as its place); the box goes when the list
	 * is hidden.
	 */
	public DropDownList createComboBoxPopup(DropDown.View view) {
		II.AwtAdapter adapter = new II.AwtAdapter();
		DropDownList.View list = new DropDownList.View(view, adapter);
		DropDownList.Controller controller = new DropDownList.Controller(list);
		adapter.init(list, controller);
		O.Rect rc = view.getViewRect();
		int width = Math.max(rc.getWidth(), view.getComboBoxModel().getMinWidth());
		int height = list.getVisibleHeight() + 1;
		M.ViewAdapter host = view.m_fcv.m_ssView.getAdapter();
		// With a null layout, the box and the list are placed only by their bounds.
		JPanel box = new JPanel(null);
		// Not opaque, so the host shows through wherever the list does not cover the box.
		box.setOpaque(false);
		// The box's top-left corner is the drop-down's bottom-left corner, so the list opens below
		// it.
		box.setBounds(rc.left, rc.bottom, width, height);
		box.add(adapter.getContainer());
		adapter.setBounds(0, 0, width, height);
		// Each popup gets a box of its own, which is removed when the list hides; no box is
		// reused.
		adapter.getContainer().addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				host.remove(box);
			}
		});
		host.add(box, 400);
		return new DropDownList(list, controller);
	}

	public S.PlatformImage createImageAdapter(ByteBuffer image, G.PictureLinkType linkType) {
		return new II.ImageAdapter(image);
	}

	public S.PlatformShape getShapeAdapter(Shape shape, O.Rect format) {
		return new II.ShapeAdapter(shape);
	}

	public B.ChartViewListener getChartViewListener() {
		return new II.ChartTipListener();
	}

	public II.EditBarTextArea createEditBarTextArea(EditBar scrollPane) {
		return new II.EditBarTextArea();
	}

	public CellTextArea createInCellTextArea(SheetView pane, EditedCell cell, int font, boolean maxCellWidth) {
		CellEdit edit = (CellEdit) cell;
		CellTextArea textArea = new CellTextArea();
		// The cell's own font wins over the default one.
		textArea.setFormat(edit.font != null ? edit.font : edit.defaultFont, pane.getAdapter().getPixelsPerInch(),
			edit.hAlign, edit.vAlign, pane.getPalette().getRGB(font), maxCellWidth);
		pane.getAdapter().addListeners(textArea);
		return textArea;
	}
}
