/*
 * Orders training videos by publish date, newest first, with videos that have no date ahead of all
 * others. Ties are broken by title, ignoring case, with null titles first. The untyped compare
 * casts both arguments to TrainingVideo.
 */
package com.garrovik;

import com.google.common.collect.Ordering;
import com.garrovik.data.TrainingVideo;

import java.util.Comparator;
import java.util.Date;

final class TrainingVideoComparator extends Ordering {
	private final Comparator<Date> dateComparator = Ordering.natural().reverse().nullsFirst();
	private final Comparator<String> titleComparator = Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsFirst();
	
	public int compare(Object o1, Object o2) {
		return compareVideos((TrainingVideo) o1, (TrainingVideo) o2);
	}
	
	public int compareVideos(TrainingVideo v1, TrainingVideo v2) {
		int diff = dateComparator.compare(v1.getPublishDate(), v2.getPublishDate());
		if (diff == 0) {
            diff = titleComparator.compare(v1.getTitle(), v2.getTitle());
		}
		
		return diff;
	}
}
