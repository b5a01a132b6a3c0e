package EI;

/**
 * A relationship of a part: its target and its type.
 */
public class Relationship {
	private final String target;
	private final String type;

	public Relationship(String target, String type) {
		// Both values are kept as given; nothing checks them.
		this.target = target;
		this.type = type;
	}

	public String getTarget() {
		return target;
	}

	public String getType() {
		return type;
	}
}
