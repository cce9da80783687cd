/**
 * One extra animation layer of an actor: its sequence, the current and next frame indices and
 * the cycle within the current frame, the ticks left before it starts and how often it looped.
 * Slot i animates the model parts under mask bit 1 << i.
 */
final class AnimationSlot {
	int sequenceId;
	int frame;
	int nextFrame;
	int cycle;
	int delay;
	int loops;
}
