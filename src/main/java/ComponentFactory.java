/**
 * The client's localized texts; each is read with getText(DialogManager.dialogId, ...).
 */
final class ComponentFactory {
	// The window mode the status packet reports (ObjectDefinition4.refreshComponents).
	static final int create(int check) {
		return ViewState.getWindowMode(check);
	}

	/** The selected entry; -1 for none (NoiseGenerator2.resetSceneState clears it). */
	static int selectedIndex = -1;
	// Chat colour prefixes, channels 0 to 11 of a public chat message.
	// Top of the game view (ViewportBase.updateLayout).
	static int viewY;
	// The x the camera focus has reached on its way to its target (CameraScroller and
	// ActionController.updateCamera); its z is WidgetUtil.cameraY.
	static int cameraX;
	static LocalizedText prefix0 = new LocalizedText("yellow:");
	static LocalizedText prefix1 = new LocalizedText("red:");
	static LocalizedText prefix2 = new LocalizedText("green:");
	static LocalizedText prefix3 = new LocalizedText("cyan:");
	static LocalizedText prefix4 = new LocalizedText("purple:");
	static LocalizedText prefix5 = new LocalizedText("white:");
	static LocalizedText prefix6 = new LocalizedText("flash1:");
	static LocalizedText prefix7 = new LocalizedText("flash2:");
	static LocalizedText prefix8 = new LocalizedText("flash3:");
	static LocalizedText prefix9 = new LocalizedText("glow1:");
	static LocalizedText prefix10 = new LocalizedText("glow2:");
	static LocalizedText prefix11 = new LocalizedText("glow3:");
	// Chat effect prefixes, effects 1 to 5.
	static LocalizedText prefix12 = new LocalizedText("wave:");
	static LocalizedText prefix13 = new LocalizedText("wave2:");
	static LocalizedText prefix14 = new LocalizedText("shake:");
	static LocalizedText prefix15 = new LocalizedText("scroll:");
	static LocalizedText prefix16 = new LocalizedText("slide:");
	// Friends and ignores.
	static LocalizedText activeSuffix = new LocalizedText(" has logged in.");
	static LocalizedText inactiveSuffix = new LocalizedText(" has logged out.");
	static LocalizedText listFullText = new LocalizedText("Your friend list is full.");
	static LocalizedText alreadyListedText = new LocalizedText(" is already on your friend list.");
	static LocalizedText ignoredPrefixText = new LocalizedText("Please remove ");
	static LocalizedText ignoredSuffixText = new LocalizedText(" from your ignore list first.");
	static LocalizedText selfNameText = new LocalizedText("You can't add yourself to your own friend list.");
	static LocalizedText listFull = new LocalizedText("Your ignore list is full.");
	/** A second line after listFull; null where a language has none. */
	static LocalizedText listFullHint = new LocalizedText((String) null);
	static LocalizedText alreadyListedSuffix = new LocalizedText(" is already on your ignore list.");
	static LocalizedText onOtherListPrefix = new LocalizedText("Please remove ");
	static LocalizedText onOtherListSuffix = new LocalizedText(" from your friend list first.");
	static LocalizedText addSelf = new LocalizedText("You can't add yourself to your own ignore list.");
	static LocalizedText playerNotFoundText = new LocalizedText("Unable to find ");
	// Menus.
	static LocalizedText strings = new LocalizedText("Choose Option");
	static LocalizedText examineLabel = new LocalizedText("Examine");
	static LocalizedText attackLabel = new LocalizedText("Attack");
	static LocalizedText modeOption = new LocalizedText("Face here");
	static LocalizedText walkOption = new LocalizedText("Walk here");
	static LocalizedText groundOptionText = new LocalizedText("Take");
	static LocalizedText inventoryOptionText = new LocalizedText("Drop");
	static LocalizedText restrictedNameText = new LocalizedText("Members object");
	static LocalizedText nameTag = new LocalizedText("Yourself");
	static LocalizedText modeTag = new LocalizedText("skill: ");
	static LocalizedText levelPrefix = new LocalizedText("level: ");
	static LocalizedText altLevelPrefix = new LocalizedText("rating: ");
	/** Put between a name and its examine text. */
	static LocalizedText textTable = new LocalizedText(" - ");
	// Loading.
	static LocalizedText loading = new LocalizedText("Loading - please wait.");
	static LocalizedText complete = new LocalizedText("Loading - please wait.");
	static LocalizedText overlayMessage = new LocalizedText("Please wait...");
}
