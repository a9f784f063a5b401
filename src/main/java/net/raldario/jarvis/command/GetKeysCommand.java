/*
 * Validates a server against the remote key API and installs the returned key pair. It takes the
 * server id and validation key, sends them with the configured server UUID in a blocking HTTPS
 * GET, and parses the JSON body as a string map. On a success response it writes the public and
 * private keys into the plugin data folder, reloads the RSA keys from those files, and then moves
 * the plugin to its ready state. JarvisCommand calls it with the subcommand name already stripped.
 */
package net.raldario.jarvis.command;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Future;

import net.raldario.jarvis.Jarvis;
import net.raldario.security.RSAEncryption;
import net.raldario.xlibs.org.apache.http.HttpResponse;
import net.raldario.xlibs.org.apache.http.client.methods.HttpGet;
import net.raldario.xlibs.org.apache.http.client.utils.URIBuilder;
import net.raldario.xlibs.org.apache.http.impl.nio.client.DefaultHttpAsyncClient;
import net.raldario.xlibs.org.apache.http.nio.client.HttpAsyncClient;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class GetKeysCommand implements CommandExecutor {
    @Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Returning true here means Bukkit shows only this message and not the command's usage
		// text.
		if(args.length != 2) {
			sender.sendMessage("You must enter the getkeys command exactly as shown!");
			return true;
		}

		String serverID = args[0];
        String serverValidationKey = args[1];
        
        HttpAsyncClient client;
        try {
        	client = new DefaultHttpAsyncClient();
        } catch (Exception ex) {
        	sender.sendMessage("Failed to create HTTP client. Is there security setting prohibiting Http Client?");
        	// Returning false lets Bukkit print the command's usage text.
        	return false;
        }
        
        try {
        	client.start();

            URIBuilder builder = new URIBuilder();
            // URIBuilder encodes the user-supplied id and validation key as query parameters.
            builder.setScheme("https").setHost("www.service-host.example").setPath("/api20130401/key")
                	.setParameter("id", serverID)
		        	.setParameter("validation_key", serverValidationKey)
		        	.setParameter("uuid", Jarvis.getInstance().config.getServerUUID());
            URI apiCommand = builder.build();
            
            HttpGet request = new HttpGet(apiCommand);
            Future<HttpResponse> future = client.execute(request, null);
            HttpResponse response = future.get();
                
            InputStream responseStream = response.getEntity().getContent();
            // The "\A" delimiter makes Scanner read the whole stream as one token; an empty body
            // yields the fallback string instead.
            Scanner s = new Scanner(responseStream).useDelimiter("\\A");
            String responseString = s.hasNext() ? s.next() : "Could not parse response";
                
            Gson json = new Gson();
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String, String> responseMap = json.fromJson(responseString, type);

            // Only the presence of the "success" key matters, not its value.
            if(responseMap.containsKey("success")) {
            	String strPrivateKey = responseMap.get("private_key");
                String strPublicKey = responseMap.get("public_key");

                // FileWriter truncates existing files, so earlier keys are replaced.
                File filePublicKey = new File(Jarvis.getInstance().getDataFolder(), "public.key");
                File filePrivateKey = new File(Jarvis.getInstance().getDataFolder(), "private.cert");

                FileWriter writer = new FileWriter(filePublicKey);
                BufferedWriter buffer = new BufferedWriter(writer);
                try {
                    buffer.write(strPublicKey);
                } finally {
                    // Closing the BufferedWriter flushes the buffered key text to the file.
                    buffer.close();
                    writer.close();
                }

                writer = new FileWriter(filePrivateKey);
                buffer = new BufferedWriter(writer);
                try {
                    buffer.write(strPrivateKey);
                } finally {
                    buffer.close();
                    writer.close();
                }

                sender.sendMessage("Success! You are now ready to use Jarvis!");

                // Keys are read only after both files are written, so readKeys sees the new pair;
                // standbyReady follows only once the keys have loaded.
                RSAEncryption rsa = RSAEncryption.getInstance();
                rsa.readKeys();

                Jarvis.getInstance().standbyReady();
            } else {
            	// Relays the server's "error" text to the sender.
            	sender.sendMessage(responseMap.get("error"));
            }
        } catch (Exception ex) {
        	sender.sendMessage("Failed to talk to API server. Perhaps API server is unavailable right now.");
            ex.printStackTrace();
            // Network, parsing and file-write failures all end here and return false.
            return false;
        } finally {
            try {
                client.shutdown();
            } catch (Exception ex) {
                // We tried our best; client may not even be running before @_@!
            }
        }
		
		return true;
	}
}
