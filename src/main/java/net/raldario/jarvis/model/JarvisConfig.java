/*
 * Keeps the plugin's settings in fields backed by the config from
 * Jarvis.getInstance().getConfig(). Each getter reads its key with a default on first use and
 * hands the result to its setter, which caches it in the field and writes it back, so missing keys
 * get filled in. Two caching schemes coexist: some getters return the field once the initialized
 * flag is set, while others treat 0 or null as "not loaded" and re-read until the field holds
 * something else. reloadConfigFromFile resets both kinds of state and then runs the getters, and
 * the constructor calls it. Severity keys go through getSeverity, which falls back to a per-rule
 * default.
 */
package net.raldario.jarvis.model;

import java.util.UUID;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.api.model.Severity;

public class JarvisConfig {
    /**
     * Null means not loaded yet. reloadConfigFromFile never clears it, so the first value read
     * stays in use for the life of the instance.
     */
    private String serverUUID;
    /**
     * Read from the config only while initialized is false; afterwards only setReportingFrequency
     * changes it.
     */
    private int reportingFrequency;
    /**
     * 0 means not loaded. Like serverUUID, reloadConfigFromFile never clears it.
     */
    private int jarvisPort;

    /**
     * These enable flags are gated by initialized rather than by a sentinel, so a false value is
     * cached like any other value.
     */
    private boolean lowTPSEnabled;
    private boolean lowMemEnabled;
    private boolean tntEnabled;
    private boolean spamChatEnabled;
    private boolean spamHostEnabled;

    private boolean connectionJoinEnabled;
    private boolean connectionDropEnabled;

    /**
     * 0 means not loaded for this field and for every duration and quantity field through the spam
     * host ones. A real 0 in the config can therefore never be cached.
     */
    private double lowTPSThreshold;
    private int lowTPSDurationThreshold;
    private int lowTPSQuantityThreshold;

    private double lowMemThreshold;
    private int lowMemDurationThreshold;
    private int lowMemQuantityThreshold;

    private int tntQuantityThreshold;
    private int tntDurationThreshold;

    private int spamChatQuantityThreshold;
    private int spamChatDurationThreshold;

    private int spamHostQuantityThreshold;
    private int spamHostDurationThreshold;

    /**
     * These connection thresholds are gated by initialized instead of a zero sentinel. That is why
     * reloadConfigFromFile leaves them alone: clearing initialized alone makes their getters read
     * the config again.
     */
    private int connectionJoinDurationThreshold;
    private int connectionJoinQuantityThreshold;

    private int connectionDropDurationThreshold;
    private int connectionDropQuantityThreshold;

    /**
     * Null means not loaded. getSeverity never returns null, so after one getter call each of
     * these fields is set.
     */
    private Severity lowTPSSeverity;
    private Severity lowMemSeverity;
    private Severity tntSeverity;
    private Severity spamChatSeverity;
    private Severity spamHostSeverity;

    /**
     * These are gated by initialized, like the connection thresholds, and are not nulled on
     * reload.
     */
    private Severity connectionJoinSeverity;
    private Severity connectionDropSeverity;

    /**
     * Null means not loaded. It is not cleared on reload, so it keeps the first value read or
     * generated.
     */
    private String aesPassword;

    /**
     * Cleared at the start of reloadConfigFromFile and set at its end. Getters that test it return
     * the cached field once it is true, without touching the config.
     */
    private boolean initialized = false;

    /**
     * Runs a full load at once, so Jarvis.getInstance() and its config must already be available
     * when this object is built.
     */
    public JarvisConfig() {
        reloadConfigFromFile();
    }

    /**
     * Clears initialized and the cached thresholds and severities, then calls each getter once, so
     * values are read and missing keys get their defaults written back. The port is not loaded
     * here; getJarvisPort reads it on first use.
     */
    public void reloadConfigFromFile() {
        // This has to come first: while initialized is true, the flag-gated getters called below
        // would return their old fields instead of reading the config.
        initialized = false;
        // The sentinel-based fields are reset because their getters ignore initialized. Without
        // this reset they would keep serving the values from before the reload.
        lowTPSThreshold = lowMemThreshold = 0;
        lowTPSDurationThreshold = lowTPSQuantityThreshold = lowMemDurationThreshold = lowMemQuantityThreshold = 0;
        tntQuantityThreshold = tntDurationThreshold = spamChatQuantityThreshold = spamChatDurationThreshold = 0;
        spamHostQuantityThreshold = spamHostDurationThreshold = 0;
        lowTPSSeverity = lowMemSeverity = tntSeverity = spamChatSeverity = spamHostSeverity = null;
        // serverUUID and aesPassword are not reset above, so after the first load these two calls
        // return the cached values without reading the config.
        getServerUUID();
        getReportingFrequency();
        getAESPassword();

        isLowTPSEnabled();
        getLowTPSThreshold();
        getLowTPSDurationThreshold();
        getLowTPSQuantityThreshold();
        getLowTPSSeverity();

        isLowMemEnabled();
        getLowMemThreshold();
        getLowMemDurationThreshold();
        getLowMemQuantityThreshold();
        getLowMemSeverity();

        isTntEnabled();
        getTntDurationThreshold();
        getTntQuantityThreshold();
        getTntSeverity();

        isSpamChatEnabled();
        getSpamChatDurationThreshold();
        getSpamChatQuantityThreshold();
        getSpamChatSeverity();

        isSpamHostEnabled();
        getSpamHostDurationThreshold();
        getSpamHostQuantityThreshold();
        getSpamHostSeverity();

        isConnectionDropEnabled();
        getConnectionDropDurationThreshold();
        getConnectionDropQuantityThreshold();
        getConnectionDropSeverity();

        isConnectionJoinEnabled();
        getConnectionJoinDurationThreshold();
        getConnectionJoinQuantityThreshold();
        getConnectionJoinSeverity();

        // This is set only after every getter has run. If it were set earlier, the flag-gated
        // getters still to come would return default field values (false, 0, null) instead of
        // reading the config.
        initialized = true;
    }

    public int getReportingFrequency() {
        if (initialized) {
            return reportingFrequency;
        }
        // A missing key yields 300. The setter then writes that value back, so the key exists in
        // the config from this call on.
        setReportingFrequency(Jarvis.getInstance().getConfig().getInt("Jarvis.frequency", 300));
        return reportingFrequency;
    }

    public void setReportingFrequency(int reportingFrequency) {
        this.reportingFrequency = reportingFrequency;
        Jarvis.getInstance().getConfig().set("Jarvis.frequency", reportingFrequency);
    }

    public String getServerUUID() {
        if (serverUUID != null) {
            return serverUUID;
        }
        // A random UUID is generated as the fallback on every call that reaches this line, but it
        // is used only when the key is missing. Writing it back makes later reads of the config
        // return the same identifier.
        setServerUUID(Jarvis.getInstance().getConfig().getString("Jarvis.UUID", UUID.randomUUID().toString()));
        return serverUUID;
    }

    public void setServerUUID(String serverUUID) {
        this.serverUUID = serverUUID;
        Jarvis.getInstance().getConfig().set("Jarvis.UUID", serverUUID);
    }

    public int getJarvisPort() {
        // If the config holds 0, each call reads the config again and returns 0, because 0 cannot
        // be told apart from "not loaded".
        if (jarvisPort != 0) {
            return jarvisPort;
        }
        setJarvisPort(Jarvis.getInstance().getConfig().getInt("Jarvis.port", 31948));
        return jarvisPort;
    }

    public void setJarvisPort(int jarvisPort) {
        this.jarvisPort = jarvisPort;
        Jarvis.getInstance().getConfig().set("Jarvis.port", jarvisPort);
    }

    public boolean isLowTPSEnabled() {
        if (initialized) {
            return lowTPSEnabled;
        }
        // The setter also writes the value back when the key was already present, which simply
        // rewrites the same value.
        setLowTPSEnabled(Jarvis.getInstance().getConfig().getBoolean("rules.stats.lowTPS.enable", true));
        return lowTPSEnabled;
    }

    public void setLowTPSEnabled(boolean lowTPSEnabled) {
        this.lowTPSEnabled = lowTPSEnabled;
        Jarvis.getInstance().getConfig().set("rules.stats.lowTPS.enable", lowTPSEnabled);
    }

    public boolean isLowMemEnabled() {
        if (initialized) {
            return lowMemEnabled;
        }
        // Unlike the other rule flags, this one defaults to false, so low memory checks stay off
        // unless the config enables them.
        setLowMemEnabled(Jarvis.getInstance().getConfig().getBoolean("rules.stats.lowMem.enable", false));
        return lowMemEnabled;
    }

    public void setLowMemEnabled(boolean lowMemEnabled) {
        this.lowMemEnabled = lowMemEnabled;
        Jarvis.getInstance().getConfig().set("rules.stats.lowMem.enable", lowMemEnabled);
    }

    public boolean isTntEnabled() {
        if (initialized) {
            return tntEnabled;
        }
        setTntEnabled(Jarvis.getInstance().getConfig().getBoolean("rules.world.TNT.enable", true));
        return tntEnabled;
    }

    public void setTntEnabled(boolean tntEnabled) {
        this.tntEnabled = tntEnabled;
        Jarvis.getInstance().getConfig().set("rules.world.TNT.enable", tntEnabled);
    }

    public boolean isSpamChatEnabled() {
        if (initialized) {
            return spamChatEnabled;
        }
        setSpamChatEnabled(Jarvis.getInstance().getConfig().getBoolean("rules.spam.chat.enable", true));
        return spamChatEnabled;
    }

    public void setSpamChatEnabled(boolean spamChatEnabled) {
        this.spamChatEnabled = spamChatEnabled;
        Jarvis.getInstance().getConfig().set("rules.spam.chat.enable", spamChatEnabled);
    }

    public boolean isSpamHostEnabled() {
        if (initialized) {
            return spamHostEnabled;
        }
        setSpamHostEnabled(Jarvis.getInstance().getConfig().getBoolean("rules.spam.host.enable", true));
        return spamHostEnabled;
    }

    public void setSpamHostEnabled(boolean spamHostEnabled) {
        this.spamHostEnabled = spamHostEnabled;
        Jarvis.getInstance().getConfig().set("rules.spam.host.enable", spamHostEnabled);
    }

    public double getLowTPSThreshold() {
        // Worked case: with threshold 0 in the config, getDouble returns 0, the setter stores 0,
        // and the next call sees 0 and reads the config again. The returned value is still 0.
        if (lowTPSThreshold != 0) {
            return lowTPSThreshold;
        }
        // 16.0 is used when the key is missing.
        setLowTPSThreshold(Jarvis.getInstance().getConfig().getDouble("rules.stats.lowTPS.threshold", 16d));
        return lowTPSThreshold;
    }

    public void setLowTPSThreshold(double lowTPSThreshold) {
        this.lowTPSThreshold = lowTPSThreshold;
        Jarvis.getInstance().getConfig().set("rules.stats.lowTPS.threshold", lowTPSThreshold);
    }

    public double getLowMemThreshold() {
        if (lowMemThreshold != 0) {
            return lowMemThreshold;
        }
        // 20.0 is used when the key is missing.
        setLowMemThreshold(Jarvis.getInstance().getConfig().getDouble("rules.stats.lowMem.threshold", 20d));
        return lowMemThreshold;
    }

    public void setLowMemThreshold(double lowMemThreshold) {
        this.lowMemThreshold = lowMemThreshold;
        Jarvis.getInstance().getConfig().set("rules.stats.lowMem.threshold", lowMemThreshold);
    }

    public int getLowMemDurationThreshold() {
        if (lowMemDurationThreshold != 0) {
            return lowMemDurationThreshold;
        }
        // Durations and quantities in this group default to 60 and 30 when their keys are missing.
        // A 0 in the config is re-read on each call, as with the thresholds.
        setLowMemDurationThreshold(Jarvis.getInstance().getConfig().getInt("rules.stats.lowMem.duration", 60));
        return lowMemDurationThreshold;
    }

    public void setLowMemDurationThreshold(int lowMemDurationThreshold) {
        this.lowMemDurationThreshold = lowMemDurationThreshold;
        Jarvis.getInstance().getConfig().set("rules.stats.lowMem.duration", lowMemDurationThreshold);
    }

    public int getLowTPSDurationThreshold() {
        if (lowTPSDurationThreshold != 0) {
            return lowTPSDurationThreshold;
        }
        setLowTPSDurationThreshold(Jarvis.getInstance().getConfig().getInt("rules.stats.lowTPS.duration", 60));
        return lowTPSDurationThreshold;
    }

    public void setLowTPSDurationThreshold(int lowTPSDurationThreshold) {
        this.lowTPSDurationThreshold = lowTPSDurationThreshold;
        Jarvis.getInstance().getConfig().set("rules.stats.lowTPS.duration", lowTPSDurationThreshold);
    }

    public int getLowMemQuantityThreshold() {
        if (lowMemQuantityThreshold != 0) {
            return lowMemQuantityThreshold;
        }
        setLowMemQuantityThreshold(Jarvis.getInstance().getConfig().getInt("rules.stats.lowMem.quantity", 30));
        return lowMemQuantityThreshold;
    }

    public void setLowMemQuantityThreshold(int lowMemQuantityThreshold) {
        this.lowMemQuantityThreshold = lowMemQuantityThreshold;
        Jarvis.getInstance().getConfig().set("rules.stats.lowMem.quantity", lowMemQuantityThreshold);
    }

    public int getLowTPSQuantityThreshold() {
        if (lowTPSQuantityThreshold != 0) {
            return lowTPSQuantityThreshold;
        }
        setLowTPSQuantityThreshold(Jarvis.getInstance().getConfig().getInt("rules.stats.lowTPS.quantity", 30));
        return lowTPSQuantityThreshold;
    }

    public void setLowTPSQuantityThreshold(int lowTPSQuantityThreshold) {
        this.lowTPSQuantityThreshold = lowTPSQuantityThreshold;
        Jarvis.getInstance().getConfig().set("rules.stats.lowTPS.quantity", lowTPSQuantityThreshold);
    }

    /**
     * Passing null stores null, so the next getAESPassword call reads the config key again.
     */
    public void setAESPassword(String password) {
        aesPassword = password;
        Jarvis.getInstance().getConfig().set("Jarvis.encryption.AESPassword", password);
    }

    public String getAESPassword() {
        if (aesPassword != null) {
            return aesPassword;
        }
        // A missing password gets a random one, written back like the server UUID.
        setAESPassword(Jarvis.getInstance().getConfig().getString("Jarvis.encryption.AESPassword", UUID.randomUUID().toString().replace("-", "")));
        return aesPassword;
    }

    /**
     * Does a linear scan for the constant whose toString() equals name. It returns null when the
     * class is not an enum, when name is null (equals(null) is false), or when nothing matches.
     * Matching is case-sensitive: "HIGH" finds HIGH, but "high" gets null.
     */
    private Enum getEnum(Class clazz, String name) {
        if (! clazz.isEnum()) {
            return null;
        }

        // getEnumConstants returns the constants in declaration order, so if two constants had the
        // same toString(), the first one would win.
        for (Object enumObj : clazz.getEnumConstants()) {
            if (((Enum)enumObj).toString().equals(name)) {
                return (Enum)enumObj;
            }
        }

        return null;
    }

    public int getTntQuantityThreshold() {
        if (tntQuantityThreshold != 0) {
            return tntQuantityThreshold;
        }
        // Both TNT thresholds default to 10 when their keys are missing.
        setTntQuantityThreshold(Jarvis.getInstance().getConfig().getInt("rules.world.TNT.quantity", 10));
        return tntQuantityThreshold;
    }

    public void setTntQuantityThreshold(int tntQuantityThreshold) {
        this.tntQuantityThreshold = tntQuantityThreshold;
        Jarvis.getInstance().getConfig().set("rules.world.TNT.quantity", tntQuantityThreshold);
    }

    public int getTntDurationThreshold() {
        if (tntDurationThreshold != 0) {
            return tntDurationThreshold;
        }
        setTntDurationThreshold(Jarvis.getInstance().getConfig().getInt("rules.world.TNT.duration", 10));
        return tntDurationThreshold;
    }

    public void setTntDurationThreshold(int tntDurationThreshold) {
        this.tntDurationThreshold = tntDurationThreshold;
        Jarvis.getInstance().getConfig().set("rules.world.TNT.duration", tntDurationThreshold);
    }

    public int getSpamChatQuantityThreshold() {
        if (spamChatQuantityThreshold != 0) {
            return spamChatQuantityThreshold;
        }
        // Chat spam defaults to 5 occurrences within a duration of 10.
        setSpamChatQuantityThreshold(Jarvis.getInstance().getConfig().getInt("rules.spam.chat.quantity", 5));
        return spamChatQuantityThreshold;
    }

    public void setSpamChatQuantityThreshold(int spamChatQuantityThreshold) {
        this.spamChatQuantityThreshold = spamChatQuantityThreshold;
        Jarvis.getInstance().getConfig().set("rules.spam.chat.quantity", spamChatQuantityThreshold);
    }

    public int getSpamChatDurationThreshold() {
        if (spamChatDurationThreshold != 0) {
            return spamChatDurationThreshold;
        }
        setSpamChatDurationThreshold(Jarvis.getInstance().getConfig().getInt("rules.spam.chat.duration", 10));
        return spamChatDurationThreshold;
    }

    public void setSpamChatDurationThreshold(int spamChatDurationThreshold) {
        this.spamChatDurationThreshold = spamChatDurationThreshold;
        Jarvis.getInstance().getConfig().set("rules.spam.chat.duration", spamChatDurationThreshold);
    }

    public int getSpamHostQuantityThreshold() {
        if (spamHostQuantityThreshold != 0) {
            return spamHostQuantityThreshold;
        }
        setSpamHostQuantityThreshold(Jarvis.getInstance().getConfig().getInt("rules.spam.host.quantity", 5));
        return spamHostQuantityThreshold;
    }

    public void setSpamHostQuantityThreshold(int spamHostQuantityThreshold) {
        this.spamHostQuantityThreshold = spamHostQuantityThreshold;
        Jarvis.getInstance().getConfig().set("rules.spam.host.quantity", spamHostQuantityThreshold);
    }

    public int getSpamHostDurationThreshold() {
        if (spamHostDurationThreshold != 0) {
            return spamHostDurationThreshold;
        }
        // Host spam defaults to 5 occurrences within 300, a much longer duration than chat spam's
        // 10.
        setSpamHostDurationThreshold(Jarvis.getInstance().getConfig().getInt("rules.spam.host.duration", 300));
        return spamHostDurationThreshold;
    }

    public void setSpamHostDurationThreshold(int spamHostDurationThreshold) {
        this.spamHostDurationThreshold = spamHostDurationThreshold;
        Jarvis.getInstance().getConfig().set("rules.spam.host.duration", spamHostDurationThreshold);
    }

    public Severity getLowTPSSeverity() {
        if (lowTPSSeverity != null) {
            return lowTPSSeverity;
        }
        // Falls back to MEDIUM when the key is missing or unmatched. The setter then writes that
        // fallback's name back into the config.
        setLowTPSSeverity(getSeverity("rules.stats.lowTPS.severity", Severity.MEDIUM));
        return lowTPSSeverity;
    }

    public void setLowTPSSeverity(Severity lowTPSSeverity) {
        this.lowTPSSeverity = lowTPSSeverity;
        // Expects a non-null severity, since name() is called on it after the field has already
        // been assigned.
        Jarvis.getInstance().getConfig().set("rules.stats.lowTPS.severity", lowTPSSeverity.name());
    }

    public Severity getLowMemSeverity() {
        if (lowMemSeverity != null) {
            return lowMemSeverity;
        }
        setLowMemSeverity(getSeverity("rules.stats.lowMem.severity", Severity.MEDIUM));
        return lowMemSeverity;
    }

    public void setLowMemSeverity(Severity lowMemSeverity) {
        this.lowMemSeverity = lowMemSeverity;
        Jarvis.getInstance().getConfig().set("rules.stats.lowMem.severity", lowMemSeverity.name());
    }

    public Severity getTntSeverity() {
        if (tntSeverity != null) {
            return tntSeverity;
        }
        setTntSeverity(getSeverity("rules.world.TNT.severity", Severity.HIGH));
        return tntSeverity;
    }

    public void setTntSeverity(Severity tntSeverity) {
        this.tntSeverity = tntSeverity;
        Jarvis.getInstance().getConfig().set("rules.world.TNT.severity", tntSeverity.name());
    }

    public Severity getSpamChatSeverity() {
        if (spamChatSeverity != null) {
            return spamChatSeverity;
        }
        setSpamChatSeverity(getSeverity("rules.spam.chat.severity", Severity.LOW));
        return spamChatSeverity;
    }

    public void setSpamChatSeverity(Severity spamChatSeverity) {
        this.spamChatSeverity = spamChatSeverity;
        Jarvis.getInstance().getConfig().set("rules.spam.chat.severity", spamChatSeverity.name());
    }

    public Severity getSpamHostSeverity() {
        if (spamHostSeverity != null) {
            return spamHostSeverity;
        }
        setSpamHostSeverity(getSeverity("rules.spam.host.severity", Severity.LOW));
        return spamHostSeverity;
    }

    public void setSpamHostSeverity(Severity spamHostSeverity) {
        this.spamHostSeverity = spamHostSeverity;
        Jarvis.getInstance().getConfig().set("rules.spam.host.severity", spamHostSeverity.name());
    }

    /**
     * Severities are written with name() but looked up by toString() in getEnum, so a written
     * value reads back only when the two agree for that constant.
     */
    private Severity getSeverity(String path, Severity failsafe) {
        // No default is passed here, so a missing key can give null. The null reaches getEnum and
        // ends in the fallback below.
        final String data = Jarvis.getInstance().getConfig().getString(path);
        Severity severity;

        try {
            // When getEnum returns null, calling ordinal() throws. Otherwise values()[ordinal] is
            // the same constant getEnum found, because both come from Severity's own constants.
            severity = Severity.values()[getEnum(Severity.class, data).ordinal()];
        } catch (Exception ex) {
            severity = null;
        }

        // The failsafe is returned but not written here. The caller's setter writes it back.
        if (severity == null) {
            severity = failsafe;
        }

        return severity;
    }

    public boolean isConnectionJoinEnabled() {
        if (initialized) {
            return connectionJoinEnabled;
        }
        // The connection rules use the key suffix "enabled", while the other rules use "enable".
        // Edit the config with the exact key each getter reads.
        setConnectionJoinEnabled(Jarvis.getInstance().getConfig().getBoolean("rules.connection.join.enabled", true));
        return connectionJoinEnabled;
    }

    public void setConnectionJoinEnabled(boolean connectionJoinEnabled) {
        this.connectionJoinEnabled = connectionJoinEnabled;
        Jarvis.getInstance().getConfig().set("rules.connection.join.enabled", connectionJoinEnabled);
    }

    public boolean isConnectionDropEnabled() {
        if (initialized) {
            return connectionDropEnabled;
        }
        setConnectionDropEnabled(Jarvis.getInstance().getConfig().getBoolean("rules.connection.drop.enabled", true));
        return connectionDropEnabled;
    }

    public void setConnectionDropEnabled(boolean connectionDropEnabled) {
        this.connectionDropEnabled = connectionDropEnabled;
        Jarvis.getInstance().getConfig().set("rules.connection.drop.enabled", connectionDropEnabled);
    }

    public int getConnectionJoinDurationThreshold() {
        // Because this getter is gated by initialized, a 0 read from the config is cached after
        // reload, unlike the sentinel-based thresholds above.
        if (initialized) {
            return connectionJoinDurationThreshold;
        }
        setConnectionJoinDurationThreshold(Jarvis.getInstance().getConfig().getInt("rules.connection.join.duration", 60));
        return connectionJoinDurationThreshold;
    }

    public void setConnectionJoinDurationThreshold(int connectionJoinDurationThreshold) {
        this.connectionJoinDurationThreshold = connectionJoinDurationThreshold;
        Jarvis.getInstance().getConfig().set("rules.connection.join.duration", connectionJoinDurationThreshold);
    }

    public int getConnectionJoinQuantityThreshold() {
        if (initialized) {
            return connectionJoinQuantityThreshold;
        }
        // Join and drop thresholds both default to a duration of 60 and a quantity of 30.
        setConnectionJoinQuantityThreshold(Jarvis.getInstance().getConfig().getInt("rules.connection.join.quantity", 30));
        return connectionJoinQuantityThreshold;
    }

    public void setConnectionJoinQuantityThreshold(int connectionJoinQuantityThreshold) {
        this.connectionJoinQuantityThreshold = connectionJoinQuantityThreshold;
        Jarvis.getInstance().getConfig().set("rules.connection.join.quantity", connectionJoinQuantityThreshold);
    }

    public int getConnectionDropDurationThreshold() {
        if (initialized) {
            return connectionDropDurationThreshold;
        }
        setConnectionDropDurationThreshold(Jarvis.getInstance().getConfig().getInt("rules.connection.drop.duration", 60));
        return connectionDropDurationThreshold;
    }

    public void setConnectionDropDurationThreshold(int connectionDropDurationThreshold) {
        this.connectionDropDurationThreshold = connectionDropDurationThreshold;
        Jarvis.getInstance().getConfig().set("rules.connection.drop.duration", connectionDropDurationThreshold);
    }

    public int getConnectionDropQuantityThreshold() {
        if (initialized) {
            return connectionDropQuantityThreshold;
        }
        setConnectionDropQuantityThreshold(Jarvis.getInstance().getConfig().getInt("rules.connection.drop.quantity", 30));
        return connectionDropQuantityThreshold;
    }

    public void setConnectionDropQuantityThreshold(int connectionDropQuantityThreshold) {
        this.connectionDropQuantityThreshold = connectionDropQuantityThreshold;
        Jarvis.getInstance().getConfig().set("rules.connection.drop.quantity", connectionDropQuantityThreshold);
    }

    public Severity getConnectionJoinSeverity() {
        // Once initialized is set, this returns the field directly. Setting it to null through the
        // setter is not possible, because name() would throw first.
        if (initialized) {
            return connectionJoinSeverity;
        }
        setConnectionJoinSeverity(getSeverity("rules.connection.join.severity", Severity.LOW));
        return connectionJoinSeverity;
    }

    public void setConnectionJoinSeverity(Severity connectionJoinSeverity) {
        this.connectionJoinSeverity = connectionJoinSeverity;
        Jarvis.getInstance().getConfig().set("rules.connection.join.severity", connectionJoinSeverity.name());
    }

    public Severity getConnectionDropSeverity() {
        if (initialized) {
            return connectionDropSeverity;
        }
        // Drops default to HIGH, while joins default to LOW.
        setConnectionDropSeverity(getSeverity("rules.connection.drop.severity", Severity.HIGH));
        return connectionDropSeverity;
    }

    public void setConnectionDropSeverity(Severity connectionDropSeverity) {
        this.connectionDropSeverity = connectionDropSeverity;
        Jarvis.getInstance().getConfig().set("rules.connection.drop.severity", connectionDropSeverity.name());
    }
}
