package R;

import CI.D_2;

import M.OI;

import S.JB;

import java.nio.ByteBuffer;

/**
 * The text areas, the shape and image adapters and the chart view listener come from the AWT
 * binding; the other factories return null.
 */
public class E_2 extends M.C_2 implements A_2 {
	public SB createComboBoxPopup(UJ.View view) {
		return null;
	}

	public S.MZ createImageAdapter(ByteBuffer image, G.S_2 linkType) {
		return new II.ImageAdapter(image);
	}

	public S.YC getShapeAdapter(JB shape, O.PZ format) {
		return new II.ShapeAdapter(shape);
	}

	public B.QF getChartViewListener() {
		return new II.DI_2();
	}

	public II.CI_2 createEditBarTextArea(QF scrollPane) {
		return new II.CI_2();
	}

	public D_2 createInCellTextArea(PG pane, OI cell, int font, boolean maxCellWidth) {
		AC edit = (AC) cell;
		D_2 textArea = new D_2();
		textArea.setFormat(edit.font != null ? edit.font : edit.defaultFont, pane.getAdapter().getPixelsPerInch(),
			edit.hAlign, edit.vAlign, pane.getPalette().getRGB(font), maxCellWidth);
		pane.getAdapter().addListeners(textArea);
		return textArea;
	}
}
