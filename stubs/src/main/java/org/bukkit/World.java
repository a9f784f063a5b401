// Stand-in for the Bukkit API (which can't be had here): a world holds the entities the stand-in
// server puts in it, and the chunks they stand in are its loaded chunks.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Entity;

public class World {
	private final String name;
	private final List<Entity> entities = new CopyOnWriteArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public Chunk[] getLoadedChunks() {
		Set<String> chunks = new HashSet<String>();
		for (Entity entity : entities) {
			chunks.add((entity.getLocation().getBlockX() >> 4) + "," + (entity.getLocation().getBlockZ() >> 4));
		}
		Chunk[] loaded = new Chunk[chunks.size()];
		for (int i = 0; i < loaded.length; i++) {
			loaded[i] = new Chunk();
		}
		return loaded;
	}

	public void addEntity(Entity entity) {
		entities.add(entity);
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}
}
