/** The outgoing game buffer under the name ObjectDefinition4.refreshComponents writes to (Output.stream, never replaced). */
final class ComponentManager {
	static PacketBuffer instance = Output.stream;
}
