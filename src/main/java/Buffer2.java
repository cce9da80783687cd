/**
 * The particle system of one model instance: an emitter (ParticleEmitter2) for each emitter
 * triangle of the model, an effector (ComponentLayout) for each effector vertex, and the ring of
 * the particles they emitted (slots). A system made for the scene sits in
 * GlTexture2.pendingBuffer: each frame RenderBatch.flushPending puts its global effectors in
 * EntityModel.pool, and InputController.flushPending places the particles of the systems drawn
 * since then on the scene tiles, or in grid while they stay inside the owner's tiles (drawn with
 * the owner's model, getSource).
 */
final class Buffer2 extends LinkedNode3 {
	boolean finished;
	// Drawn since the particles were last placed on the tiles.
	boolean active;
	int head;
	Projectile[] slots = new Projectile[8192];
	ActorUpdater nodes = new ActorUpdater();
	private NodeList2 emitters = new NodeList2();
	ClipRegion grid = new ClipRegion();
	int defaultLevel;
	int minX;
	int maxX;
	int minY;
	int maxY;
	private long time;
	private Canvas3 canvas;

	static final Buffer2 create(long time, boolean inScene) {
		Buffer2 system = new Buffer2();
		system.time = time;
		if (inScene)
			GlTexture2.pendingBuffer.add(4, system);
		return system;
	}

	/**
	 * Follows the model's current emitters and effectors, whose positions setRenderTarget has just
	 * written, then advances to time. An emitter the model no longer has stops spawning and goes
	 * once its particles are gone; an effector it no longer has goes at once.
	 */
	final void update(Canvas3 canvas, long time, ColorTable[] sources, PathNode[] effectors, boolean flag) {
		if (finished)
			return;
		this.canvas = canvas;
		boolean[] found = new boolean[sources == null ? 0 : sources.length];
		for (ParticleEmitter2 emitter = (ParticleEmitter2) emitters.first((byte) -112); emitter != null; emitter = (ParticleEmitter2) emitters.next((byte) -116)) {
			int i = found.length - 1;
			while (i >= 0 && target(sources[i]) != emitter.source)
				i--;
			if (i < 0)
				emitter.active = true;
			else {
				found[i] = true;
				emitter.updateNormal((byte) -101);
			}
		}
		for (int i = 0; i < found.length; i++) {
			if (!found[i])
				emitters.add(4, new ParticleEmitter2(canvas, target(sources[i]), this, time));
		}
		found = new boolean[effectors == null ? 0 : effectors.length];
		for (CacheNode2 node = nodes.head.next; node != nodes.head;) {
			ComponentLayout layout = (ComponentLayout) node;
			node = node.next;
			int i = found.length - 1;
			while (i >= 0 && (effectors[i].parent != null ? effectors[i].parent : effectors[i]) != layout.source)
				i--;
			if (i < 0)
				layout.unlink(30604);
			else {
				found[i] = true;
				layout.updateLayout(57);
			}
		}
		for (int i = 0; i < found.length; i++) {
			if (!found[i])
				nodes.addLast(new ComponentLayout(effectors[i].parent != null ? effectors[i].parent : effectors[i], this), 0);
		}
		advance(time);
	}

	// A merged model's emitter writes its positions into the one it was copied from.
	private static ColorTable target(ColorTable table) {
		return table.target != null ? table.target : table;
	}

	/** Spawns and moves the particles for the time since the last call. */
	final void advance(long time) {
		if (finished)
			return;
		int delta = (int) (time - this.time);
		this.time = time;
		active = true;
		for (ParticleEmitter2 emitter = (ParticleEmitter2) emitters.first((byte) -112); emitter != null; emitter = (ParticleEmitter2) emitters.next((byte) -116)) {
			emitter.emit(false, true, time, canvas, delta);
			if (emitter.active && emitter.particles.isEmpty(0))
				emitter.unlink(3553);
		}
	}

	/** The tiles the owner covers on level: particles inside them are drawn with its model. */
	final void setBounds(int level, int minY, int maxY, int minX, int maxX) {
		defaultLevel = level;
		this.minY = minY;
		this.maxY = maxY;
		this.minX = minX;
		this.maxX = maxX;
	}

	final ClipRegion getSource() {
		return grid;
	}

	// Global effectors act on the particles of every system, through EntityModel.pool.
	final void process() {
		for (CacheNode2 node = nodes.head.next; node != nodes.head; node = node.next) {
			ComponentLayout layout = (ComponentLayout) node;
			if (layout.renderState.id == 1)
				EntityModel.pool.put(layout, layout.renderState.unitCount);
		}
	}

	// Places each particle on the scene tiles, or in grid.
	final void upload(Canvas3 canvas) {
		active = false;
		for (ParticleEmitter2 emitter = (ParticleEmitter2) emitters.first((byte) -112); emitter != null; emitter = (ParticleEmitter2) emitters.next((byte) -116))
			emitter.renderParticles(53, canvas, time);
	}

	/** Drops every particle, as when the owner jumps to another place. */
	final void reset() {
		for (ParticleEmitter2 emitter = (ParticleEmitter2) emitters.first((byte) -112); emitter != null; emitter = (ParticleEmitter2) emitters.next((byte) -116)) {
			for (Projectile particle = (Projectile) emitter.particles.first((byte) -112); particle != null; particle = (Projectile) emitter.particles.next((byte) -116))
				particle.unlink();
		}
	}

	/** Ends the system with its owner: the particles go, and the scene no longer holds it. */
	final void release() {
		reset();
		finished = true;
		unlink(3553);
	}
}
