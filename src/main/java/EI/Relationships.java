package EI;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The relationships of a part by their ids.
 */
public class Relationships {
	/**
	 * Keeps the order of adding, so "first" below means first added.
	 */
	private final LinkedHashMap<String, Relationship> relations = new LinkedHashMap<String, Relationship>();

	public void Add(String id, Relationship relation) {
		// A repeated id replaces the relationship but keeps the place of the first one.
		relations.put(id, relation);
	}

	public Relationship getRelation(String id) {
		return relations.get(id);
	}

	public String getTarget(String id) {
		Relationship relation = relations.get(id);
		return relation != null ? relation.getTarget() : null;
	}

	/**
	 * The target of the first relationship of the type, null for none.
	 */
	public String FindRelationByContentType(String type) {
		for (Relationship relation : relations.values())
			if (relation.getType().equalsIgnoreCase(type))
				return relation.getTarget();
		return null;
	}

	/**
	 * The targets of all relationships of the type.
	 */
	public ArrayList FindRelationByContentTypes(String type) {
		// The list holds the target strings, in the order they were added.
		ArrayList targets = new ArrayList();
		for (Relationship relation : relations.values())
			if (relation.getType().equalsIgnoreCase(type))
				targets.add(relation.getTarget());
		return targets;
	}
}
