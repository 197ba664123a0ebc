package com.pridelin.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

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
        info.url = json.optString("url");
        info.version = json.optString("version");
        info.force = json.optBoolean("force");
        return info;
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
