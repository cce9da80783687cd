/** A definition that names one sprite (slot: its id in the sprite archive, -1 for none), shown in text as an <img=n> tag. */
final class SlotDefinition {
	int slot = -1;
}
