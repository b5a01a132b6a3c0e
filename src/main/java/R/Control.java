package R;

/**
 * A control of a sheet in a file: its relationship id (Z) and relationship (B), its name (C) and the
 * id of its shape (I).
 */
public class Control {
	String relId;
	EI.Relationship relationship;
	String name;
	int shapeId;
}
