/*
 * Declares no fields or methods; its constructor does nothing.
 */
package com.garrovik;

class EmptyPlaceholder {

	EmptyPlaceholder() {		
	}
	
}
