/**
 * Decodes a channel layout from SceneNode's bit reader, in fixed read order: skipped fields, a
 * channel count of 1 to 16, a 4-bit syncMode only for several channels, then an 8-bit type and an
 * 8-bit volume per channel.
 */
final class ChannelInfo {

	int channelCount;

	int[] channelVolumes;

	int syncMode;

	int[] channelTypes;

	ChannelInfo() {
		SceneNode.readBits(16);
		channelCount = SceneNode.readBit() != 0 ? SceneNode.readBits(4) + 1 : 1;
		if (SceneNode.readBit() != 0)
			SceneNode.readBits(8);
		SceneNode.readBits(2);
		if (channelCount > 1)
			syncMode = SceneNode.readBits(4);
		channelTypes = new int[channelCount];
		channelVolumes = new int[channelCount];
		for (int i = 0; i < channelCount; i++) {
			SceneNode.readBits(8);
			channelTypes[i] = SceneNode.readBits(8);
			channelVolumes[i] = SceneNode.readBits(8);
		}
	}
}
