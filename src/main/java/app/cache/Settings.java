/*
 * The five-argument constructor delegates to the full one, passing null for type and name and 0
 * for both int types.
 */
package app.cache;

public class Settings {
	
	// The arguments are accepted but not retained.
	public Settings(String key, String value, String scope, String origin, String type, String name,
	                boolean dynamic, int ruleType, int valueType) {
	}
	
	public Settings(String key, String value, String scope, String origin, boolean dynamic) {
		this(key, value, scope, origin, null, null, dynamic, 0, 0);
	}
}
