/*
 * Pairs a queue of entity event packages with one player; both are public final references set
 * once by the constructor.
 */
package net.raldario.jarvis.model.bundle;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.model.EventPackage;

import org.bukkit.entity.Player;

public class EntityEventBundle {
	
	public final LinkedBlockingQueue<EventPackage> lbqEntityRecord;
	public final Player player;
	
	public EntityEventBundle(LinkedBlockingQueue<EventPackage> lbqEntityRecord, Player player) {
		this.lbqEntityRecord = lbqEntityRecord;
		this.player = player;
	}
	
}
