/*
 * Estimates ticks per second and heap headroom. Each call to run counts as one tick. When the
 * wall-clock second changes, it folds that second's count into a running TPS average and fires a
 * memory stat event and a TPS stat event through the Bukkit plugin manager, each carrying its low
 * threshold.
 */
package net.raldario.jarvis.task;

import net.raldario.jarvis.event.JarvisStatMemEvent;
import net.raldario.jarvis.event.JarvisStatTPSEvent;

import org.bukkit.Bukkit;

public class JarvisMonitorTask implements Runnable {

	private long sec;
	private long currentSec;
	private int ticks;
	private double tps;
	private double lowTPSThreshold;
	private double lowMemoryThreshold;

	public JarvisMonitorTask() {
		this.lowTPSThreshold = 17.5D;
		this.lowMemoryThreshold = 20D;
	}
	
	public JarvisMonitorTask(double lowTPSThreshold, double lowMemoryThreshold) {
		// Each threshold is kept only if strictly inside its range, 0 to 20 TPS or 0 to 100
		// percent; otherwise the default applies, so 20 becomes 17.5 and 0 becomes 20.
		if(lowTPSThreshold < 20D && lowTPSThreshold > 0) {
			this.lowTPSThreshold = lowTPSThreshold;
		} else {
			this.lowTPSThreshold = 17.5D;
		}
		
		if(lowMemoryThreshold < 100D && lowMemoryThreshold > 0D) {
			this.lowMemoryThreshold = lowMemoryThreshold;
		} else {
			this.lowMemoryThreshold = 20D;
		}
	}
	
	// Counts ticks; on each new second, averages them into the TPS figure and reports memory and TPS stats
	@Override
	public void run() {
		this.sec = (System.currentTimeMillis() / 1000);
		
		if(this.currentSec == this.sec) {
			this.ticks++;
		} else {
			this.currentSec = this.sec;
			// The first run finds no counted ticks and stores 0. While tps is 0 the next count is
			// taken as is; after that each count is averaged with the previous figure, so 18 then
			// 20 gives 19.
			this.tps = (this.tps == 0 ? this.ticks : (this.tps + this.ticks) / 2);
			// Set to 1 because this run is already the first tick of the new second.
			this.ticks = 1;
			
			Runtime rt = Runtime.getRuntime();
			double allocation = rt.maxMemory();
			// Free memory is the unallocated headroom up to maxMemory plus the free space inside
			// the current heap, e.g. max 1000, total 600 and free 100 give 500, or 50 percent.
			double free = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
			// Percentage rounded to two decimals
			double percent = StrictMath.round(((free/allocation)*10000D)) / 100D;

			JarvisStatMemEvent statMemEvent = new JarvisStatMemEvent(allocation, free, lowMemoryThreshold, percent);
			Bukkit.getServer().getPluginManager().callEvent(statMemEvent);
			
			JarvisStatTPSEvent statTPSEvent = new JarvisStatTPSEvent(tps, lowTPSThreshold);
			Bukkit.getServer().getPluginManager().callEvent(statTPSEvent);
		}
	}
	
}
