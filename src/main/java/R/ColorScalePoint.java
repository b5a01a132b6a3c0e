package R;

import java.awt.Color;

/**
 * A point of a color scale: the value object and the color cells at that value take.
 */
class ColorScalePoint extends ConditionalFormatValue {
	/**
	 * Null until setFormatColorRGB is called.
	 */
	Color m_color;

	void setFormatColorRGB(Color color) {
		m_color = color;
	}
}
