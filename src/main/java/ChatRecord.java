/**
 * Holds one item's record: id, name, examine text, value, weight, level, price, timestamp and
 * members and tradeable flags, all set once in the constructor, plus a cache node that handle
 * unlinks. Static members count createEntry calls and keep a shared registry list that
 * clearRegistry drops.
 */
final class ChatRecord extends CacheNode2 {

	int itemId;
	String name;
	int value;
	int weight;
	String examine;
	int level;
	long timeStamp;
	boolean members;
	boolean tradeable;
	int price;
	static int createCount;
	static NodeList2 registry = new NodeList2();
	static int activeCount = 0;

	/**
	 * Counts the call, then fetches a ClipBoundsY from EffectFactory for the given id, refreshes
	 * it and stores offset in its intValue.
	 */
	static final void createEntry(int id, int offset, int seed) {
		int unused = -29 % ((-72 - seed) / 54);
		createCount++;
		ClipBoundsY clip = EffectFactory.get(1248116640, id, 16);
		clip.refresh(12142);
		clip.intValue = offset;
	}

	ChatRecord(String recordName, String examineText, int itemIdValue, int levelValue, int priceValue, long timeStampValue, int valueValue, int weightValue, boolean tradeableValue, boolean membersValue) {
		itemId = itemIdValue;
		name = recordName;
		value = valueValue;
		weight = weightValue;
		examine = examineText;
		level = levelValue;
		timeStamp = timeStampValue;
		members = membersValue;
		tradeable = tradeableValue;
		price = priceValue;
	}

	public static void clearRegistry(int code) {
		registry = null;
		if (code != 16)
			createEntry(-8, 64, -16);
	}

	// SceneState.applyAction's name for unlink: the entry taken out of the menu being built.
	final void handle(int check) {
		unlink(check);
	}
}
