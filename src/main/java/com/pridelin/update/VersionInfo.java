/*
 * Holds the update server's answer about the newest release, with helpers to check it. fromJson
 * fills the three fields, compareVersions orders two version names, and streamToString reads a
 * response body into text. The class is Serializable, so it can travel as an Intent or Bundle
 * extra.
 */
package com.pridelin.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

import org.json.JSONObject;

/**
 * The latest version named by the update server: its version name, the package url, and whether
 * the update is forced.
 */
public class VersionInfo implements Serializable {
    public String url;
    public String version;
    public boolean force;

    /**
     * Missing keys give "" and false, so version is never null.
     */
    public static VersionInfo fromJson(JSONObject json) {
        VersionInfo info = new VersionInfo();
        // optString gives "" for a missing key, so url, like version, is never null.
        info.url = json.optString("url");
        info.version = json.optString("version");
        info.force = json.optBoolean("force");
        return info;
    }

    /**
     * Compares two version names part by part between the dots: numbers by their value (1.10 is
     * after 1.9), other parts as text; a missing part counts as 0.
     */
    public static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped; "1.2.3" gives the parts 1, 2 and 3.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The shorter name is padded with "0", so "1.2" and "1.2.0" compare equal and the
            // method returns 0.
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // BigInteger keeps long digit runs from overflowing. In a mixed pair such as "2" and
            // "2b", text order decides, and "2" comes first because it is a prefix.
            int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) {
                // The sign of the first differing part decides: "1.9" against "1.10" returns a
                // negative number.
                return c;
            }
        }
        return 0;
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String streamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
