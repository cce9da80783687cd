/**
 * Publishes examine chat records and routes a selection value. openDialog builds a ChatRecord
 * whose text comes from examineLabel for the current dialogId and installs it as both
 * ActiveChat.current and PlayerState.current. setSelection sends its value to
 * MusicPlayer.setVolume while MusicFader.state is 0 and to HostMode.selection otherwise.
 * setWidgetHandlers stores two handlers on a scene tile.
 */
final class DialogManager {
	// The content type of the world map's main view (client.drawInterface), beside the overview's 1401 (LocationSpawn.seedValue).
	static int defaultWidth = 1400;

	static TypeFactory dialogHandler;
	static int dialogId = 0;


	static int openCount;
	static int setCount;
	static int selectCount;
	static int createCount;

	static {
		dialogHandler = new TypeFactory(67, -1);
	}

	public static void releaseHandler(byte check) {
	
		dialogHandler = null;
		if (check != 72)
			releaseHandler((byte) -11);
	}

	static final void setWidgetHandlers(int groupId, int x, int y, ObjectEntry handler, ObjectEntry altHandler) {
	
		// The tile is made when it has none.
		ChainNode node = SceneGraph.ensureTile(groupId, x, y);
		if (node != null) {
			node.slot = handler;
			node.altSlot = altHandler;
		}
	}

	static final void openDialog(int param) {
	
		ActiveChat.current = new ChatRecord(ComponentFactory.examineLabel.getText(dialogId, (byte) 125), "", Cursors.examine, 1002, -1, 0L,
				param, 0, true, false);
		PlayerState.current = ActiveChat.current;
	
		openCount++;
	}

	static final void setSelection(int value, int check) {
	
		selectCount++;
		
		if (check != -1)
			openDialog(-103);
		
		if (MusicFader.state == 0)
			MusicPlayer.setVolume(value, -1);
		else
			HostMode.selection = value;
	}
}
