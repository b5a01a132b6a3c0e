/*
 * Builds an embedded form control on the sheet shown by the source view, chosen by the stored type
 * code: 5 gives a chart seeded from the view's current selection, 20 a drop-down, anything else
 * null.
 */
package R;

public class FormControlSource extends BI.TrackedObject
		implements FormControlPart {
	SheetView source;
	short type;

	/**
	 * constructor
	 */
	FormControlSource(SheetView source, short type) {
		this.source = source;
		this.type = type;
	}

	/**
	 * Creates the form control for this source's type.
	 */
	public S.EmbeddedShape createFormControl(S.ClientAnchor parent) {
		switch (type) {
			case 5:
				ChartObject chart = new ChartObject(sheet(), parent);
				chart.setDefaults();
				chart.parseSelection(source.getSelection());
				return chart;
			case 20:
				return new DropDown(sheet(), parent);
		}
		return null;
	}

	private Sheet sheet() {
		return source.getSheet();
	}}
