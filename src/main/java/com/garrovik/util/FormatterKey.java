/*
 * Cache key that pairs a formatter class with a unit system, so UnitFormatterFactory keeps one
 * formatter for each combination. Both equals and hashCode use exactly these two fields.
 */
package com.garrovik.util;

import com.garrovik.data.UnitSystem;

class FormatterKey {
	
	Class formatterClass;
	UnitSystem unitSystem;
	
	FormatterKey(Class formatterClass, UnitSystem unitSystem) {
		this.formatterClass = formatterClass;
		this.unitSystem = unitSystem;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		FormatterKey that = (FormatterKey) o;

		if (!formatterClass.equals(that.formatterClass))
			return false;
		// Unit systems are compared by reference, not with equals.
		if (unitSystem != that.unitSystem)
			return false;
			
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = formatterClass.hashCode();
		result = 31 * result + unitSystem.hashCode();
		return result;
	}
}
