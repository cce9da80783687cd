final class InputState {
	static int displayNameCount;

	static final boolean isValidKey(byte arg0, int keyCode) {
		if(arg0 != 107) {
			isValidKey((byte)-97, -26);
		}

		checkCount++;
		// True only for key codes 10, 11 and 12. ~keyCode == -11 means 10.
		return ~keyCode == -11 || keyCode == 11 || keyCode == 12;
	}

	public InputState() {
	}

	static int checkCount = 0;
	// The least camera pitch, in 1/256 units (SceneRenderer3 shifts it down by 8).
	static int zoomFloor;
	static int loopCount = 0;
	int fifthIndex;
	int firstIndex;
	int secondIndex;
	int sixthIndex;
	int thirdIndex;
	int fourthIndex;
	int marker = -1;
	int extraH;
	int extraI;
	static int extraJ;
	// As a hint arrow (HintArrowList): type 1 follows NPC targetIndex, 2 points at scene
	// position x, y within range tiles, 10 follows player targetIndex; style picks the icon.
	int type;
	int targetIndex;
	int x;
	int y;
	int range;
	int style;
}
