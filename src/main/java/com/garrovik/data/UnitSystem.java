/*
 * Parses a unit system name, ignoring case, into METRIC or IMPERIAL, accepting "standard" and
 * "english" as IMPERIAL.
 */
package com.garrovik.data;

public enum UnitSystem {
	METRIC ("metric"),
	IMPERIAL ("imperial");

	private static final String STANDARD = "standard";
	private static final String ENGLISH = "english";
	
	private String key;
	UnitSystem(String key) {
		this.key = key;
	}

	/**
	 * "Metric" matches METRIC by key. "ENGLISH" falls through to the alias check and gives
	 * IMPERIAL. Any other string, null included, throws.
	 */
	public static UnitSystem unitSystemFromString(String str) throws UnitSystemException {
		UnitSystem unitSystem = null;
		UnitSystem[] unitSystems = UnitSystem.values();
		for (UnitSystem system : unitSystems) {
			if (system.key.equalsIgnoreCase(str)) {
				unitSystem = system;
				break;
			}
		}
		if (unitSystem == null && (STANDARD.equalsIgnoreCase(str) || ENGLISH.equalsIgnoreCase(str))) {
			unitSystem = IMPERIAL;
		}
		if (unitSystem == null) {
			throw new UnitSystemException("Unit system does not exist for: " + str);
		}
		return unitSystem;
	}
}
