/*
 * Holds a segment leaderboard as a serializable row, stored through the inherited DbGson helpers
 * under a database id that is set separately from the loaded data. Each Entry describes one
 * effort. Its getters convert raw values when read: they truncate times to whole units, turn
 * missing watts and cadence into 0, and parse the start date string. When no average grade is
 * stored, an Entry derives one from its altitude stream and distance and keeps the result.
 */
package com.garrovik.data;

import com.garrovik.util.DateFormatter;

import java.io.Serializable;
import java.util.Date;

public class SegmentLeaderboard extends DbGson implements Serializable {

    public static final String TAG = "SegmentLeaderboard";   
    public static final String TABLE_NAME = "segment_leaderboards";
    public static final String TABLE_NAME_OLD = "SegmentLeaderboard";
    
    private static final long serialVersionUID = 8712828950790439368L;
    
    /**
     * Starts at 0 until setDatabaseId is called; getDatabaseId hands it to the inherited storage
     * code.
     */
    private int mDatabaseId;
    private int effort_count;
    private Entry[] entries;

    @Override
    public int getDatabaseId() {
        return mDatabaseId;
    }
    
    public void setDatabaseId(int databaseId) {
        mDatabaseId = databaseId;
    }

    public int getEffort_count() {
        return effort_count;
    }

    public Entry[] getEntries() {
        return entries;
    }
    
    public static String getTableCreateStmt() {
    	return getTableCreateStmt(TABLE_NAME);
    }

    @Override
    public String getTablename() {
    	return TABLE_NAME;
    }

    public static class Entry implements Serializable {
        
        private static final long serialVersionUID = 6043339532560970065L;

        /**
         * Boxed, so an entry with no rank returns null from getRank.
         */
        private Integer rank;
            
        private int activity_id;

        private float distance;

        private double elapsed_time;

        private String start_date;
        
        private Float average_grade;

        private double moving_time;

        private int athlete_id;
        
        private String athlete_gender;

        private String athlete_profile;

        private String athlete_name;
        
        private Float average_hr;
        
        private Float average_cadence;
        
        private Float average_watts;
        
        private long effort_id;
        
        private Streams.Stream[] streams;

        public Integer getRank() {
            return rank;
        }

        public float getDistance() {
            return distance;
        }

        public int getAthleteId() {
            return athlete_id;
        }
        
        /**
         * Truncates toward zero, so 95.9 reads as 95; getMovingTime does the same.
         */
        public int getElapsedTime() {
            return (int)elapsed_time;
        }

        public float getAverageWatts() {
            return average_watts == null ? 0 : average_watts;
        }
        
        public String getAthleteName() {
            return athlete_name;
        }
        
        public Date getStartDate() {
            // A missing date gives null; otherwise a new Date is parsed on each call.
            return start_date != null ? DateFormatter.parseDate(start_date) : null;
        }

        public int getMovingTime() {
            return (int)moving_time;
        }

        public Float getAverageHR() {
            return average_hr;
        }

        public String getAthleteGender() {
            return athlete_gender;
        }

        public float getAverageCadence() {
            return average_cadence == null ? 0 : average_cadence;
        }

        public float getAverageGrade() {
            // A null or 0 grade triggers the calculation, and the result is stored back so later
            // calls skip it. If the result is itself 0, the calculation runs again on every call.
            if (average_grade == null || average_grade == 0.0f) average_grade = calculateAverageGrade();
            
            return average_grade;
        }

        public Streams.Stream[] getStreams() {
            return streams;
        }

        public int getActivityId() {
            return activity_id;
        }

        public String getAthleteProfile() {
            return athlete_profile;
        }
        
        public long getEffortId() {
            return effort_id;
        }
     
        /**
         * Uses the first stream typed "altitude". The grade is the end altitude minus the start
         * altitude, divided by the distance, times 100, so going from 100 to 130 over 1500 gives
         * 2.0. No altitude stream, a zero distance or empty data all give 0.
         */
        private float calculateAverageGrade() {
            float grade = 0;
              
            Streams.Stream altitudeStream = null;
            // The loop reads streams directly, so this path needs a non-null array.
            for (Streams.Stream stream : streams) {
                if ("altitude".equals(stream.getType())) {
                    altitudeStream = stream;
                    break;
                }
            }
            
            if (altitudeStream != null && distance != 0) {
                double[] altitudeData = altitudeStream.getData();
                if (altitudeData != null && altitudeData.length > 0) {
                    double endAltitude = altitudeData[altitudeData.length - 1];
                    double startAltitude = altitudeData[0];
                    grade = (float)((endAltitude - startAltitude) / distance * 100.0d);
                }
            }
            
            return grade;
        }
    }
}
