final class FrameState {
	// the index of the actor this one faces; -1 for none (LinkedNode2.resetState clears it)
	int targetIndex = -1;
}
