/** The interface group to show at the root next (client sets it for the login and lobby screens; WaterProgram.reloadPrograms opens it). */
final class InterfaceRoot {
	static int groupId = -1;
	/** The root component of the open interface; ArchiveLoader.updateFocus goes down its child chain. */
	static ObjectDefinition root;
}
