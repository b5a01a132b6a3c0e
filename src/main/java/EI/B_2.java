package EI;

/**
 * A relationship of a part: its target and its type.
 */
public class B_2 {
	private final String target;
	private final String type;

	public B_2(String target, String type) {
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
