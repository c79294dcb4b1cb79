/*
 * Orders athletes by full name, handing both names to the shared case-insensitive string
 * comparator held by SectionedListController.
 */
package com.garrovik;

import com.garrovik.data.Athlete;

import java.util.Comparator;

final class AthleteNameComparator implements Comparator<Athlete>{
    public int compare(Athlete athlete1, Athlete athlete2) {
    	return compareByFullname(athlete1, athlete2);
    }
    
	public int compareByFullname(Athlete athlete1, Athlete athlete2) {
    	return SectionedListController.caseInsensitiveSorter.compare(athlete1.getFullname(), athlete2.getFullname());
    }
}
