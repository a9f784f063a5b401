/*
 * Runs an embedded Jetty HTTP server on the configured port, with CallBackHandler answering every
 * request; if start or join throws, it logs a severe message and disables the plugin.
 */
package net.raldario.jarvis.server;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.server.handler.CallBackHandler;

import org.eclipse.jetty.server.Server;

public class JarvisCallBackServer {

	Server server;
	
	public JarvisCallBackServer() {
		this.server = new Server(Jarvis.getInstance().config.getJarvisPort());
		this.server.setHandler(new CallBackHandler());
		try {
			this.server.start();
			// join blocks this thread until the server stops, so the constructor returns only
			// after the server has stopped or failed.
			this.server.join();
		} catch(Exception e) {
			Jarvis.getInstance().logSevere("Cannot bind call back server port, please check your config and firewall settings. Plugin disabling!");
			Jarvis.getInstance().disable();
		}
	}

	public void shutdown() {
		try {
			this.server.stop();
			this.server.destroy();
		} catch(Exception e) {
			Jarvis.getInstance().logInfo("Call back server stop failed; if you are using a plugin enabler/disabler, it may have done something funny. No guarantee re-enabling the plugin will work, server restart may be required!");
		}
	}

}
