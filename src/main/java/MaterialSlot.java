/** Script writes to a component's item slots. */
final class MaterialSlot {
	/** How long the pointer has stayed over Canvas2.hoveredWidget; 0 when over none. */
	static int hoverTicks;
	/** Puts item id into slot of the component's item slots and redraws it (3108, 3109). */
	static final void assign(ObjectDefinition component, int slot, int id, int check) {
		if (component == null) {
			return;
		}
		component.setArrayValue(slot, id, 1);
		CollisionBox.markVisible(component, 0);
	}
}
