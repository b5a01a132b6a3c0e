package R;

/**
 * A control of a sheet in a file: its relationship id and relationship, its name and the id of its
 * shape.
 */
public class Control {
	String relId;
	EI.Relationship relationship;
	String name;
	/**
	 * The id of the shape that shows this control.
	 */
	int shapeId;
}
