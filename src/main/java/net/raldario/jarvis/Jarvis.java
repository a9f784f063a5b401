package net.raldario.jarvis;

import java.io.IOException;
import java.util.logging.Level;

import net.raldario.jarvis.analytics.AnalyticsConsumer;
import net.raldario.jarvis.command.JarvisCommand;
import net.raldario.jarvis.listener.EntityEventListener;
import net.raldario.jarvis.listener.JarvisStatListener;
import net.raldario.jarvis.listener.PlayerEventsListener;
import net.raldario.jarvis.model.JarvisConfig;
import net.raldario.jarvis.server.JarvisCallBackServer;
import net.raldario.jarvis.task.JarvisMonitorTask;
import net.raldario.security.AESEncryption;
import net.raldario.security.RSAEncryption;
import net.raldario.xlibs.org.mcstats.Metrics;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Other classes reach the config and the log helpers through getInstance().
 */
public class Jarvis extends JavaPlugin {

    /**
     * Set by onEnable. getInstance() builds a new object only when it is read before that.
     */
    private static Jarvis instance;
    public JarvisConfig config;
    /**
     * True when the RSA keys could not be read. onEnable then skips _initJarvis, so no listeners,
     * analytics or monitor task run until standbyReady().
     */
    private boolean standby = false;
    private int statsMonitoringTaskID;

    public static Jarvis getInstance()
    {
        if (instance == null) {
            instance = new Jarvis();
        }
        return instance;
    }

    @Override
    public void onDisable() {}

    @Override
    public void onEnable() {
        // Assigned before anything else so that getInstance() calls made during enabling return
        // this plugin.
        instance = this;
        // Config must exist before the AES password and thresholds are read in _initJarvis.
        config = new JarvisConfig();
        saveConfig();

        // Hook up metrics
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            // Silently fail metrics
        }

        RSAEncryption rsa = RSAEncryption.getInstance();
        // A failed key read only puts the plugin in standby; enabling continues.
        if(!rsa.readKeys()) {
            this.standby = true;
        }

        // Registered in both modes, so the command is available before _initJarvis has run.
        getCommand("jarvis").setExecutor(new JarvisCommand());
        if(!this.standby) {
            _initJarvis();
        }
    }

    /**
     * Starts the parts that onEnable skipped; out of standby it does nothing.
     */
    public void standbyReady()
    {
        if(!this.standby) return;
        this.standby = false;
        _initJarvis();
    }

    /**
     * Each call registers another set of listeners and schedules another monitor task every tick
     * (delay 0, period 1), overwriting the stored task id, and starts another call back server.
     * The AES password is set first, before any listener is registered.
     */
    private void _initJarvis()
    {
        AESEncryption aes = AESEncryption.getInstance();
        aes.setPassword(config.getAESPassword());

        // Initialize Listeners
        getServer().getPluginManager().registerEvents(new PlayerEventsListener(), this);
        getServer().getPluginManager().registerEvents(new EntityEventListener(), this);
        getServer().getPluginManager().registerEvents(new JarvisStatListener(), this);

        // Initialize and start the analytics consumer
        AnalyticsConsumer.getInstance();

        // Start JarvisMonitorTask
        this.statsMonitoringTaskID = getServer().getScheduler().scheduleSyncRepeatingTask(this, new JarvisMonitorTask(config.getLowTPSThreshold(), config.getLowMemThreshold()), 0L, 1L);

        // Start the call back server last, in its own thread: its constructor blocks in join(),
        // and a failed bind disables the plugin, cancelling the task above.
        new Thread(new Runnable() {
            public void run() {
                new JarvisCallBackServer();
            }
        }).start();
    }

    /**
     * stopConsumer only clears a flag, so the consumer thread ends after it finishes its current
     * event.
     */
    public void disable()
    {
        getServer().getScheduler().cancelTask(this.statsMonitoringTaskID);
        AnalyticsConsumer.getInstance().stopConsumer();
        getServer().getPluginManager().disablePlugin(this);
        this.setEnabled(false);
    }

    public void logSevere(String log)
    {
        getLogger().log(Level.SEVERE, log);
    }

    public void logInfo(String log)
    {
        getLogger().log(Level.INFO, log);
    }

}
