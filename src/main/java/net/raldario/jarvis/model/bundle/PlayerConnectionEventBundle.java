/*
 * Wraps a single queue of player connection event packages in a public final field that the
 * constructor sets once.
 */
package net.raldario.jarvis.model.bundle;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.model.EventPackage;

public class PlayerConnectionEventBundle {
	
	public final LinkedBlockingQueue<EventPackage> lbqPlayerConnectionRecord;
	
	public PlayerConnectionEventBundle(LinkedBlockingQueue<EventPackage> lbqPlayerConnectionRecord) {
		this.lbqPlayerConnectionRecord = lbqPlayerConnectionRecord;
	}

}
