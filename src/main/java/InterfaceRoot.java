/** The interface group to show at the root next (client sets it for the login and lobby screens; WaterProgram.reloadPrograms opens it). */
final class InterfaceRoot {
	static int groupId = -1;
}
