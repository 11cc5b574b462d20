// Stand-in for the SDK backend's app configuration (part of the server stand-in); not the vendor's code.
package com.valrovan.standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * The apps' settings, read from one properties file (UTF-8). An app's settings are
 * {@code app.<id>.<key>=value}; an app exists when it has {@code app.<id>.key}. Other keys are global.
 */
final class Settings {

    /** One reward of the rebate activity: {@code app.<id>.reward.<type>.<n>=<threshold>|<desc>}. */
    static final class Reward {
        final String type;
        final String id;
        final long threshold;
        final String desc;

        Reward(String type, String id, long threshold, String desc) {
            this.type = type;
            this.id = id;
            this.threshold = threshold;
            this.desc = desc;
        }
    }

    private final Properties props = new Properties();
    private final File file;

    Settings(File file) throws IOException {
        this.file = file;
        reload();
    }

    /** Reads the file again, dropping changes made with set. */
    void reload() throws IOException {
        props.clear();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            props.load(in);
        }
    }

    boolean hasApp(String appId) {
        return appId != null && props.containsKey("app." + appId + ".key");
    }

    /** The app's setting, or "" when it has none. */
    String get(String appId, String key) {
        return props.getProperty("app." + appId + "." + key, "").trim();
    }

    /** The app's setting as a number, or 0 when it has none or it is not a number. */
    long getLong(String appId, String key) {
        try {
            return Long.parseLong(get(appId, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int getInt(String appId, String key) {
        return (int) getLong(appId, key);
    }

    /** Sets one of the app's settings; a null value removes it. */
    void set(String appId, String key, String value) {
        if (value == null) {
            props.remove("app." + appId + "." + key);
        } else {
            props.setProperty("app." + appId + "." + key, value);
        }
    }

    String global(String key) {
        return props.getProperty(key, "").trim();
    }

    /** The app's rewards of one type, lowest threshold first; malformed entries are skipped. */
    List<Reward> rewards(String appId, String type) {
        String prefix = "app." + appId + ".reward." + type + ".";
        List<Reward> rewards = new ArrayList<>();
        for (String name : props.stringPropertyNames()) {
            if (!name.startsWith(prefix)) {
                continue;
            }
            String value = props.getProperty(name);
            int bar = value.indexOf('|');
            try {
                long threshold = Long.parseLong(value.substring(0, bar < 0 ? value.length() : bar).trim());
                String desc = bar < 0 ? "" : value.substring(bar + 1).trim();
                rewards.add(new Reward(type, name.substring(prefix.length()), threshold, desc));
            } catch (NumberFormatException e) {
                // not a reward entry
            }
        }
        rewards.sort(Comparator.comparingLong((Reward r) -> r.threshold).thenComparing(r -> r.id));
        return rewards;
    }
}
