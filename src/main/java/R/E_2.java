package R;

import CI.D_2;

import M.OI;

import S.JB;

import java.nio.ByteBuffer;

/**
 * The text areas and the shape and image adapters come from the AWT binding; the other factories
 * return null, so callers of this implementation get no popup or listener.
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
		return null;
	}

	public II.CI_2 createEditBarTextArea(QF scrollPane) {
		return new II.CI_2();
	}

	public D_2 createInCellTextArea(PG pane, OI cell, int font, boolean maxCellWidth) {
		D_2 textArea = new D_2();
		pane.getAdapter().addListeners(textArea);
		return textArea;
	}
}
