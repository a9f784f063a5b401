/*
 * Sends one encrypted report to a remote API over HTTP and returns an EmitterResult for the
 * outcome. A shared static queue of recent emissions suppresses repeats of a report type within
 * the configured reporting window. A report passes through three steps in order: throttle check,
 * then serialization and AES encryption into a form field, then a blocking POST on a fresh async
 * client that is shut down afterwards. Each failure point maps to its own result value rather than
 * throwing.
 */
package net.raldario.jarvis.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.api.model.EmitterResult;
import net.raldario.jarvis.api.model.Severity;
import net.raldario.jarvis.model.EmitPackage;
import net.raldario.security.AESEncryption;
import net.raldario.security.PayloadSerializer;
import net.raldario.security.model.AESMessagePackage;
import net.raldario.xlibs.org.apache.http.HttpResponse;
import net.raldario.xlibs.org.apache.http.NameValuePair;
import net.raldario.xlibs.org.apache.http.client.entity.UrlEncodedFormEntity;
import net.raldario.xlibs.org.apache.http.client.methods.HttpPost;
import net.raldario.xlibs.org.apache.http.impl.nio.client.DefaultHttpAsyncClient;
import net.raldario.xlibs.org.apache.http.message.BasicNameValuePair;
import net.raldario.xlibs.org.apache.http.nio.client.HttpAsyncClient;

public class Emitter {
	/**
	 * Holds one EmitPackage per report type sent within the window; shared by all callers and
	 * pruned lazily during later emit calls.
	 */
	private static LinkedBlockingQueue<EmitPackage> lbqEmitRecord = new LinkedBlockingQueue<EmitPackage>();

	/**
	 * The single text fills the short, medium and long report fields.
	 */
	public static EmitterResult emit(Severity severity, String type, String report) {
		return emit(severity, type, report, report, report);
	}
    
    /**
     * The long report repeats the medium text.
     */
    public static EmitterResult emit(Severity severity, String type, String reportShort, String reportMedium) {
    	return emit(severity, type, reportShort, reportMedium, reportMedium);
    }

    public static EmitterResult emit(Severity severity, String type, String reportShort, String reportMedium, String reportLong) {
    	// Suppress repeated reports of the same type within the reporting window
    	if(!type.equals("")) {
			// Cutoff is now in seconds minus the reporting frequency; with now 1000 and frequency
			// 300, the cutoff is 700, so a record at 650 is dropped while a same-type record at
			// 800 returns SENT_RECENTLY.
			long timestampCutoffFrequency = System.currentTimeMillis()/1000 - Jarvis.getInstance().config.getReportingFrequency();
			for(EmitPackage ep : lbqEmitRecord) {
				if(ep.timestamp < timestampCutoffFrequency) {
					// LinkedBlockingQueue's iterator is weakly consistent, so removing during this
					// loop does not throw ConcurrentModificationException.
					lbqEmitRecord.remove(ep);
				} else if(ep.type.equals(type)) {
					return EmitterResult.SENT_RECENTLY;
				}
			}
			// Recorded only after no recent match was found; an empty type skips throttling
			// entirely and is never recorded.
			EmitPackage ep = new EmitPackage(type);
			lbqEmitRecord.add(ep);
    	}
    	
    	AESEncryption aes = AESEncryption.getInstance();

        HashMap<String, String> toSerialize = new HashMap<String, String>();
        toSerialize.put("type", type);
        toSerialize.put("severity", severity.name());
        toSerialize.put("report-short", reportShort);
        toSerialize.put("report-medium", reportMedium);
        toSerialize.put("report-long", reportLong);

        // The map is serialized once as plaintext, then the encrypted package is serialized again
        // for transport.
        String data = PayloadSerializer.serialize(toSerialize);

        AESMessagePackage encrypted = aes.encrypt(data);
        // A null from encryption or from the second serialization is reported as
        // ENCRYPTION_NOT_AVAILABLE before any network work starts.
        if(encrypted == null) {
        	return EmitterResult.ENCRYPTION_NOT_AVAILABLE;
        }
        String encryptedData = PayloadSerializer.serialize(encrypted);
        if(encryptedData == null) {
        	return EmitterResult.ENCRYPTION_NOT_AVAILABLE;
        }

        String apiCommand = "http://www.service-host.example/api20130401/emit";
        
        HttpAsyncClient client;
        try {
        	client = new DefaultHttpAsyncClient();
        } catch (Exception ex) {
        	Jarvis.getInstance().logSevere("Failed to create HTTP client. Is there security setting prohibiting Http Client?");
        	return EmitterResult.NETWORK_ERROR;
        }
        
        try {
        	client.start();

            HttpPost request = new HttpPost(apiCommand);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The form carries the server UUID from config as id and the encrypted payload as
            // message.
            params.add(new BasicNameValuePair("id", Jarvis.getInstance().config.getServerUUID()));
            params.add(new BasicNameValuePair("message", encryptedData));
            request.setEntity(new UrlEncodedFormEntity(params));

            Future<HttpResponse> future = client.execute(request, null);
            // get() blocks the calling thread until the response arrives, so emit is synchronous
            // despite the async client.
            HttpResponse response = future.get();
            // Only 4xx and 5xx count as failure; any lower status falls through to SUCCESS.
            if(response.getStatusLine().getStatusCode() >= 400) {
            	return EmitterResult.NETWORK_ERROR;
            }
        } catch (Exception ex) {
        	Jarvis.getInstance().logInfo("Failed to talk to API server. Perhaps API server is unavailable right now.");
            return EmitterResult.NETWORK_ERROR;
        } finally {
            try {
                // Runs on every path once the client exists, including the early returns above.
                client.shutdown();
            } catch (Exception ex) {
                // We tried our best; client may not even be running before @_@!
            }
        }

        return EmitterResult.SUCCESS;
    }
}
