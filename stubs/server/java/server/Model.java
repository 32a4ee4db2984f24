// Records kept by the backend stand-in (see BackendServer). Field names are the JSON names the
// app's Gson models read, so these serialize straight into replies.
package server;

final class Model {
    private Model() {}

    static class User {
        long id;
        String name = "", email = "", team = "", password = "", image = "", provider = "";
        long total_distance, total_step, total_duration, total_calories;
        transient String resetCode;
        transient boolean stravaLinked;
    }

    /** A stored run; the app posts it as Running and reads it back as History. */
    static class Run {
        long id, user_app_id;
        String created_at, updated_at, type = "RUN", challenge_name, image = "";
        Long challenge_id, strava_activity_id;
        long distance, step, duration, calories;
        double avg_speed;
        int finish;
    }

    static class Challenge {
        long id, target_distance;
        String name, description, image, created_at, start_date, end_date;
        int active;
        UserChallenge user_challenge;
    }

    static class UserChallenge {
        long id = -1, user_app_id = -1, challenge_id = -1, distance;
        int finish;
    }

    static class NewsEvent {
        long id;
        String type, label_type, name, excerpt, description, cta_link, image, start_date, end_date;
        int featured;
    }

    static class Gallery {
        long id;
        String name, label_type, image, description, location, event_date, created_at, updated_at;
        int featured;
    }

    static class Image {
        long id, listing;
        String name, label;
        int position;
    }

    static class Strava {
        long id, moving_time, elapsed_time;
        String name, type, start_date_local;
        double distance, calories, average_speed;
        Map map;

        static class Map {
            String id, summary_polyline;
        }
    }

    static class Leaderboard {
        long id, total_distance, total_step, total_duration, total_calories;
        String name, image, team;
    }

    static class Progress {
        String challenge_name;
        long challenge_id, target, progress;
    }

    static class Report {
        String label;
        long distance;

        Report(String label, long distance) {
            this.label = label;
            this.distance = distance;
        }
    }
}
