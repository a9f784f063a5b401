/*
 * Wraps one queue of stat event packages in a public final field fixed at construction.
 */
package net.raldario.jarvis.model.bundle;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.model.EventPackage;

public class StatEventBundle {
	
	public final LinkedBlockingQueue<EventPackage> lbqStatRecord;
	
	public StatEventBundle(LinkedBlockingQueue<EventPackage> lbqStatRecord) {
		this.lbqStatRecord = lbqStatRecord;
	}
	
}
