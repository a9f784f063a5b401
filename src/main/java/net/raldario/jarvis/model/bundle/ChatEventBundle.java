/*
 * Pairs a queue of chat event packages with one player; both are public final references set once
 * by the constructor.
 */
package net.raldario.jarvis.model.bundle;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.model.EventPackage;

import org.bukkit.entity.Player;

public class ChatEventBundle {
	
	public final LinkedBlockingQueue<EventPackage> lbqChatRecord;
	public final Player player;
	
	public ChatEventBundle(LinkedBlockingQueue<EventPackage> lbqChatRecord, Player player) {
		this.lbqChatRecord = lbqChatRecord;
		this.player = player;
	}
	
}
