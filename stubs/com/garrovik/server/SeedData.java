// Part of the stand-in for the app's server API (see ApiServer): the data no API call can create
// (segments, challenges, training videos, clubs), plus a few athletes and their rides and runs so
// that feeds and leaderboards have content. Days are counted from the server's start; routes are
// [lat, lng, elevation] points and activities are laid along them at even speed.
package com.garrovik.server;

final class SeedData {
    private SeedData() { }

    static final String JSON = """
        {
          "athletes": [
            {"id": 1, "password": "password1", "firstname": "Maria", "lastname": "Keller", "email": "maria@example.com",
             "sex": "F", "city": "Lakeside", "state": "Central", "premium": true, "weight": 58.0, "dateofbirth": "1985-04-12",
             "measurement_preference": "meters", "max_heartrate": 186,
             "bikes": [{"id": "b1", "name": "Road bike", "distance": 1250000.0, "primary": true}],
             "shoes": [{"id": "g1", "name": "Trail shoes", "distance": 320000.0, "primary": true}]},
            {"id": 2, "password": "password2", "firstname": "Tom", "lastname": "Berger", "email": "tom@example.com",
             "sex": "M", "city": "Lakeside", "state": "Central", "premium": false, "weight": 74.0, "dateofbirth": "1979-09-30",
             "measurement_preference": "meters",
             "bikes": [{"id": "b2", "name": "Gravel bike", "distance": 840000.0, "primary": true}], "shoes": []},
            {"id": 3, "password": "password3", "firstname": "Lena", "lastname": "Frei", "email": "lena@example.com",
             "sex": "F", "city": "Hillview", "state": "Central", "premium": false, "weight": 62.0, "dateofbirth": "1992-01-05",
             "measurement_preference": "meters", "approve_followers": true,
             "bikes": [], "shoes": [{"id": "g3", "name": "Road shoes", "distance": 150000.0, "primary": true}]}
          ],
          "follows": [[1, 2], [2, 1], [3, 1]],
          "clubs": [
            {"id": 1, "name": "Lakeside Riders", "members": [1, 2]},
            {"id": 2, "name": "Park Runners", "members": [1, 3]}
          ],
          "segments": [
            {"id": 1, "name": "Lakeside Sprint", "activity_type": "Ride", "city": "Lakeside", "state": "Central",
             "average_grade": 0.5, "climb_category": 0, "route": [[47.0, 8.0, 430], [47.0, 8.02, 438]]},
            {"id": 2, "name": "Chapel Hill Climb", "activity_type": "Ride", "city": "Lakeside", "state": "Central",
             "average_grade": 6.0, "climb_category": 2, "route": [[47.0, 8.02, 438], [47.015, 8.02, 538]]},
            {"id": 3, "name": "Park Loop Mile", "activity_type": "Run", "city": "Hillview", "state": "Central",
             "average_grade": 0.2, "climb_category": 0, "route": [[47.03, 8.0, 450], [47.03, 8.0213, 453]]},
            {"id": 4, "name": "Ridge Trail", "activity_type": "Run", "city": "Hillview", "state": "Central",
             "average_grade": 4.5, "climb_category": 0, "route": [[47.03, 8.0213, 453], [47.042, 8.0213, 513]]}
          ],
          "activities": [
            {"id": 101, "athlete": 2, "type": "Ride", "name": "Lake loop", "days_ago": 8, "seconds": 330, "gear_id": "b2",
             "route": [[47.0, 8.0, 430], [47.0, 8.02, 438]]},
            {"id": 102, "athlete": 1, "type": "Run", "name": "Easy run", "days_ago": 5, "seconds": 1200, "gear_id": "g1",
             "route": [[47.03, 8.0, 450], [47.03, 8.0213, 453], [47.042, 8.0213, 513]]},
            {"id": 103, "athlete": 3, "type": "Run", "name": "Park run", "days_ago": 3, "seconds": 1080, "gear_id": "g3",
             "route": [[47.03, 8.0, 450], [47.03, 8.0213, 453], [47.042, 8.0213, 513]]},
            {"id": 104, "athlete": 1, "type": "Ride", "name": "Hill repeats", "days_ago": 2, "seconds": 840, "gear_id": "b1",
             "route": [[47.0, 8.0, 430], [47.0, 8.02, 438], [47.015, 8.02, 538]],
             "photos": [{"ref": "https://images.example/photos/hill.jpg", "caption": "View from the top"}]},
            {"id": 105, "athlete": 2, "type": "Ride", "name": "Morning ride", "days_ago": 1, "seconds": 900, "gear_id": "b2",
             "route": [[47.0, 8.0, 430], [47.0, 8.02, 438], [47.015, 8.02, 538]]}
          ],
          "challenges": [
            {"id": 1, "name": "Ride 100 km", "type": "CumulativeChallenge", "dimension": "distance", "goal": 100000,
             "activity_type": "Ride", "start_days": -10, "end_days": 20, "color": "E34A0F", "measurement_unit": "metric",
             "teaser": "Ride 100 km this month", "mobile_description": "Log 100 km of riding before the end date.",
             "rules": "Only rides between the start and end dates count.", "prizes": "A badge for every finisher.",
             "additional_info": "Indoor rides on a trainer count too.",
             "logo_url": "https://images.example/challenges/ride100.png", "url": "ride-100-km",
             "twitter_hashtag": "ride100", "milestone_count": 4, "members": [1, 2]},
            {"id": 2, "name": "Run 50 km", "type": "CumulativeChallenge", "dimension": "distance", "goal": 50000,
             "activity_type": "Run", "start_days": -10, "end_days": 20, "color": "2A7FBA", "measurement_unit": "metric",
             "teaser": "Run 50 km this month", "mobile_description": "Log 50 km of running before the end date.",
             "rules": "Only runs between the start and end dates count.", "prizes": "A badge for every finisher.",
             "additional_info": "Walks and hikes don't count.",
             "logo_url": "https://images.example/challenges/run50.png", "url": "run-50-km",
             "twitter_hashtag": "run50", "milestone_count": 4, "members": [3]},
            {"id": 3, "name": "Chapel Hill Time Trial", "type": "SegmentChallenge", "dimension": "time", "goal": 0,
             "goal_hidden": true, "segment_id": 2, "activity_type": "Ride", "start_days": -5, "end_days": 9,
             "color": "3C9A3C", "measurement_unit": "metric", "teaser": "Fastest time up Chapel Hill",
             "mobile_description": "Ride the Chapel Hill Climb segment as fast as you can.",
             "rules": "Your best time on the segment between the dates counts.", "prizes": "Bragging rights.",
             "additional_info": "The leaderboard is final a day after the end date.",
             "logo_url": "https://images.example/challenges/chapel.png", "url": "chapel-hill-time-trial",
             "twitter_hashtag": "chapelhill", "milestone_count": 0, "members": [1]}
          ],
          "videos": [
            {"id": 1, "title": "Threshold Intervals", "description": "Four blocks at threshold with short recoveries.",
             "overview": "Builds the power you can hold for an hour.", "tags": "Cycling", "duration": 2700,
             "estimated_distance": 30000, "video_type": 0, "publish_days": -3,
             "still_image_url": "https://images.example/videos/threshold.jpg",
             "badge_image_url": "https://images.example/videos/threshold-badge.png",
             "provider": {"name": "Coach Studio", "logo_url": "https://images.example/videos/coach-studio.png"},
             "additional_metadata": {"type": "cycling", "zones": [300000, 600000, 900000, 600000, 300000]},
             "stream_url": "https://video.example/streams/threshold.m3u8"},
            {"id": 2, "title": "Easy Recovery Run", "description": "A relaxed run at conversation pace.",
             "overview": "Keeps the legs moving between hard days.", "tags": "Running", "duration": 1800,
             "estimated_distance": 5000, "video_type": 1, "publish_days": -30,
             "still_image_url": "https://images.example/videos/recovery.jpg",
             "badge_image_url": "https://images.example/videos/recovery-badge.png",
             "provider": {"name": "Coach Studio", "logo_url": "https://images.example/videos/coach-studio.png"},
             "additional_metadata": {"type": "running", "zones": []},
             "stream_url": "https://video.example/streams/recovery.m3u8"}
          ]
        }
        """;
}
