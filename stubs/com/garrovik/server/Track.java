// Part of the stand-in for the app's server API (see ApiServer): a recorded GPS track with the
// sums the server works out from it (distance, times, climbing, splits), encoded polylines and
// segment matching.
package com.garrovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Track {
    /** Time (epoch seconds), position, elevation, speed and cumulative distance per point. */
    final double[] t, lat, lng, ele, speed, cum;
    double[] hrT = new double[0], hrV = new double[0];

    Track(double[] t, double[] lat, double[] lng, double[] ele, double[] speed) {
        this.t = t; this.lat = lat; this.lng = lng; this.ele = ele; this.speed = speed;
        cum = new double[t.length];
        for (int i = 1; i < t.length; i++) {
            cum[i] = cum[i - 1] + meters(lat[i - 1], lng[i - 1], lat[i], lng[i]);
        }
    }

    int size() { return t.length; }

    double distance() { return size() == 0 ? 0 : cum[size() - 1]; }

    double elapsed() { return elapsed(0, size() - 1); }

    double elapsed(int i, int j) { return j > i ? t[j] - t[i] : 0; }

    /** Time spent moving faster than 0.5 m/s between points i and j. */
    double moving(int i, int j) {
        double m = 0;
        for (int k = i + 1; k <= j; k++) {
            double dt = t[k] - t[k - 1];
            if (dt > 0 && (cum[k] - cum[k - 1]) / dt >= 0.5) m += dt;
        }
        return m;
    }

    double climb(int i, int j) {
        double g = 0;
        for (int k = i + 1; k <= j; k++) g += Math.max(0, ele[k] - ele[k - 1]);
        return g;
    }

    double maxSpeed() {
        double m = 0;
        for (int k = 0; k < size(); k++) {
            double v = speed[k];
            if (k > 0 && t[k] > t[k - 1]) v = Math.max(v, (cum[k] - cum[k - 1]) / (t[k] - t[k - 1]));
            m = Math.max(m, v);
        }
        return m;
    }

    /** Heart rate at each point (nearest sample in time), or null without heart-rate data. */
    double[] heartRates() {
        if (hrT.length == 0) return null;
        double[] out = new double[size()];
        int h = 0;
        for (int k = 0; k < size(); k++) {
            while (h + 1 < hrT.length && Math.abs(hrT[h + 1] - t[k]) <= Math.abs(hrT[h] - t[k])) h++;
            out[k] = hrV[h];
        }
        return out;
    }

    double averageHeartRate(int i, int j) {
        double[] hr = heartRates();
        if (hr == null || j < i) return 0;
        double s = 0;
        for (int k = i; k <= j; k++) s += hr[k];
        return s / (j - i + 1);
    }

    /** Splits every {@code size} metres (the last one may be shorter). */
    JsonArray splits(double size) {
        JsonArray out = new JsonArray();
        int from = 0;
        for (int k = 1; k < size(); k++) {
            boolean last = k == size() - 1;
            if (cum[k] - cum[from] >= size || (last && cum[k] > cum[from])) {
                JsonObject s = new JsonObject();
                s.addProperty("split", out.size() + 1);
                s.addProperty("distance", cum[k] - cum[from]);
                s.addProperty("elapsed_time", elapsed(from, k));
                s.addProperty("moving_time", moving(from, k));
                s.addProperty("elevation_difference", ele[k] - ele[from]);
                if (hrT.length > 0) s.addProperty("average_heartrate", averageHeartRate(from, k));
                out.add(s);
                from = k;
            }
        }
        return out;
    }

    /** Shortest time over any stretch of at least {@code d} metres: {elapsed, startIndex}, or null. */
    double[] fastest(double d) {
        double[] best = null;
        int i = 0;
        for (int j = 1; j < size(); j++) {
            while (i + 1 < j && cum[j] - cum[i + 1] >= d) i++;
            if (cum[j] - cum[i] >= d && (best == null || t[j] - t[i] < best[0])) best = new double[] {t[j] - t[i], i};
        }
        return best;
    }

    /**
     * Index pairs (start, end) where the track rides a segment: it passes within 40 m of the
     * segment's start, then within 40 m of its end, having covered about the segment's length.
     */
    List<int[]> matches(double[][] route, double length) {
        List<int[]> out = new ArrayList<>();
        double[] a = route[0], b = route[route.length - 1];
        for (int i = 0; i < size(); i++) {
            if (meters(lat[i], lng[i], a[0], a[1]) > 40) continue;
            for (int j = i + 1; j < size(); j++) {
                double covered = cum[j] - cum[i];
                if (covered > length * 1.3) break;
                if (covered >= length * 0.8 && meters(lat[j], lng[j], b[0], b[1]) <= 40) {
                    out.add(new int[] {i, j});
                    i = j;
                    break;
                }
            }
        }
        return out;
    }

    /** Reads the app's upload "data": a points object and optionally a heart-rate object. */
    static Track fromUpload(JsonArray data) {
        Track track = null;
        JsonObject hr = null;
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            List<String> f = new ArrayList<>();
            for (JsonElement n : o.getAsJsonArray("fields")) f.add(n.getAsString());
            JsonArray rows = o.getAsJsonArray("values");
            if (f.contains("latlng")) {
                int n = rows.size();
                double[] t = new double[n], la = new double[n], lo = new double[n], el = new double[n], sp = new double[n];
                for (int k = 0; k < n; k++) {
                    JsonArray r = rows.get(k).getAsJsonArray();
                    JsonArray ll = r.get(f.indexOf("latlng")).getAsJsonArray();
                    t[k] = num(r, f.indexOf("time"));
                    la[k] = num(ll, 0);
                    lo[k] = num(ll, 1);
                    el[k] = num(r, f.indexOf("elevation"));
                    sp[k] = num(r, f.indexOf("speed"));
                }
                track = new Track(t, la, lo, el, sp);
            } else if (f.contains("heartrate")) {
                hr = o;
            }
        }
        if (track == null) throw new IllegalArgumentException("no points");
        if (hr != null) {
            JsonArray rows = hr.getAsJsonArray("values");
            track.hrT = new double[rows.size()];
            track.hrV = new double[rows.size()];
            for (int k = 0; k < rows.size(); k++) {
                track.hrT[k] = num(rows.get(k).getAsJsonArray(), 0);
                track.hrV[k] = num(rows.get(k).getAsJsonArray(), 1);
            }
        }
        return track;
    }

    /** A track along a route of [lat, lng, elevation] points at even speed, one point every 5 s. */
    static Track along(double[][] route, long start, double seconds) {
        double[] legs = new double[route.length];
        for (int k = 1; k < route.length; k++) {
            legs[k] = legs[k - 1] + meters(route[k - 1][0], route[k - 1][1], route[k][0], route[k][1]);
        }
        double total = legs[route.length - 1], v = total / seconds;
        int n = (int) (seconds / 5) + 1;
        double[] t = new double[n], la = new double[n], lo = new double[n], el = new double[n], sp = new double[n];
        for (int k = 0; k < n; k++) {
            double d = Math.min(total, k * 5 * v);
            int leg = 1;
            while (leg < route.length - 1 && legs[leg] < d) leg++;
            double f = legs[leg] == legs[leg - 1] ? 0 : (d - legs[leg - 1]) / (legs[leg] - legs[leg - 1]);
            t[k] = start + k * 5;
            la[k] = route[leg - 1][0] + f * (route[leg][0] - route[leg - 1][0]);
            lo[k] = route[leg - 1][1] + f * (route[leg][1] - route[leg - 1][1]);
            el[k] = route[leg - 1][2] + f * (route[leg][2] - route[leg - 1][2]);
            sp[k] = v;
        }
        return new Track(t, la, lo, el, sp);
    }

    private static double num(JsonArray r, int i) {
        if (i < 0 || i >= r.size() || r.get(i).isJsonNull()) return 0;
        double d = r.get(i).getAsDouble();
        return Double.isNaN(d) ? 0 : d;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Encoded polyline (the usual 1e-5 degree format) of every {@code step}-th point and the last. */
    static String encode(double[] lat, double[] lng, int step) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (int k = 0; k < lat.length; k = k + step < lat.length || k == lat.length - 1 ? k + step : lat.length - 1) {
            long a = Math.round(lat[k] * 1e5), b = Math.round(lng[k] * 1e5);
            encodeValue(a - pLat, sb);
            encodeValue(b - pLng, sb);
            pLat = a;
            pLng = b;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
