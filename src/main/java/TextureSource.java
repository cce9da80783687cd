/**
 * The texture source of the toolkits (Callback2): every texture's definition, read at once from the
 * definitions archive, and its procedural program (TextureProgram), one group per texture id in
 * the program archive, run at the size that the toolkit asks for. The loader also hands in the
 * sprite archive, which no texture operation reads.
 * Definitions (group 0, file 0): an unsigned short count, then per texture id a byte that is 0 when
 * the id has no texture, else flags (1 low detail, 2 opaque, 4 hidden, 8 alpha, 16 float pixels,
 * 32 wrap x, 64 wrap y, 128 smooth) followed by alpha, mipmap levels, signed scroll u and v, the
 * unsigned short average HSL colour, blend amount, blend type and shade level, a byte each.
 */
final class TextureSource implements Callback2 {
	// Set for low detail (StaticElementLoader): every texture is then built at 64 pixels square.
	static boolean lowDetailOnly;
	private TextureDef[] definitions;
	private final TextureDef missing = new TextureDef();
	private GroupCache programs;

	TextureSource(GroupCache definitionArchive, GroupCache programArchive, GroupCache spriteArchive) {
		this.programs = programArchive;
		this.missing.isDefault = true;
		this.missing.hidden = true;
		byte[] data = definitionArchive.getFileDataOf(0, 0, 1);
		ByteStream in = new ByteStream(data != null ? data : new byte[2]);
		this.definitions = new TextureDef[in.readUnsignedShort((byte) -70)];
		for(int id = 0; id < this.definitions.length; ++id) {
			int flags = in.readUnsignedByte((byte) -70);
			if(flags == 0) {
				continue;
			}
			TextureDef definition = this.definitions[id] = new TextureDef();
			definition.lowDetail = (flags & 1) != 0;
			definition.opaque = (flags & 2) != 0;
			definition.hidden = (flags & 4) != 0;
			definition.hasAlpha = (flags & 8) != 0;
			definition.floatPixels = (flags & 16) != 0;
			definition.wrapX = (flags & 32) != 0;
			definition.wrapY = (flags & 64) != 0;
			definition.format = (flags & 128) != 0;
			definition.alpha = in.readUnsignedByte((byte) -70);
			definition.mipmapLevels = in.readUnsignedByte((byte) -70);
			definition.scrollU = (byte)in.readUnsignedByte((byte) -70);
			definition.scrollV = (byte)in.readUnsignedByte((byte) -70);
			definition.averageColor = in.readUnsignedShort((byte) -70);
			definition.blendAmount = (byte)in.readUnsignedByte((byte) -70);
			definition.blendType = in.readUnsignedByte((byte) -70);
			definition.shadeLevel = (byte)in.readUnsignedByte((byte) -70);
		}
	}

	static final void loadLowDetail(int guard) {
		lowDetailOnly = true;
	}

	public final boolean isReady(int textureId, int guard) {
		return this.find(textureId) != null && this.programs.isGroupReady((byte) 127, textureId);
	}

	// Ids without a texture give a hidden default definition.
	public final TextureDef getDefinition(int guard, int textureId) {
		TextureDef definition = this.find(textureId);
		if(definition == null) {
			return this.missing;
		}
		if(lowDetailOnly) {
			definition.lowDetail = true;
		}
		return definition;
	}

	public final int[] getPixels(boolean flipped, float brightness, int guard, int width, int height, int textureId) {
		TextureProgram program = this.program(textureId);
		return program == null ? null : program.render(width, height, brightness, flipped, false);
	}

	public final int[] getAlphaPixels(boolean flipped, int width, float brightness, int height, int textureId, boolean mipmap) {
		TextureProgram program = this.program(textureId);
		return program == null ? null : program.render(width, height, brightness, flipped, true);
	}

	public final float[] getFloatPixels(int textureId, int guard, int width, int height, boolean flipped, float brightness) {
		TextureProgram program = this.program(textureId);
		return program == null ? null : program.renderFloat(width, height, brightness, flipped);
	}

	private final TextureDef find(int textureId) {
		return textureId >= 0 && textureId < this.definitions.length ? this.definitions[textureId] : null;
	}

	// Decoded afresh for each build: the toolkits keep the pixels, not the program.
	private final TextureProgram program(int textureId) {
		if(!this.isReady(textureId, 0)) {
			return null;
		}
		byte[] data = this.programs.getGroupData((byte) 33, textureId);
		return data == null ? null : new TextureProgram(new ByteStream(data));
	}
}
