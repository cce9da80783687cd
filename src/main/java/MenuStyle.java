/** Whether the menu uses the older layout, whose rows sit 2 pixels lower (MenuManager). */
final class MenuStyle {
	static boolean legacy;
}
