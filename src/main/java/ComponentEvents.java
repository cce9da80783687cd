/**
 * Starts the targeting mode of a component (WidgetRenderer2.flagged while it lasts): the entity
 * kinds its settings target, the param an entity must differ in, and the verb and name the menu
 * shows. MenuEntry.handleSelection ends it.
 */
final class ComponentEvents {

	static final void trigger(ObjectDefinition component, int targetMask, byte check, int targetParam) {
		WidgetRenderer2.flagged = true;
		ValueTable.pendingCount = component.modelKey;
		ActorUpdater.selectedId = component.heightClass;
		InputState2.targetFlags = targetMask;
		InputState2.targetParam = targetParam;
		PingWorker.hostName = component.menuAction;
		Projectile2.currentName = component.name;
		// The targeting entries show the default cursor.
		FrameArchive.instanceCount = -1;
		CollisionBox.markVisible(component, 0);
	}
}
