/**
 * Holds a sprite's rendering settings, read from a stream of one-byte opcodes: decode reads
 * opcodes until a 0 byte and hands each to decodeOpcode, which reads that opcode's operand into
 * one field. When client.flowControl is 0 each known opcode sets just its own field, and an
 * unknown one reads nothing. finish(29424) then packs flagBits into priority and copies texture
 * into secondaryTexture when none was read, so it belongs after decoding.
 */
final class SpriteDefinition {
    /**
     * Defaults below hold for any field whose opcode is absent from the stream.
     */
    boolean occludes = true;
    int lightRadius = 64;
    int colour = 0;
    int altColour = -1;
    ClanSettings target;
    int lightColour;
    int lightIntensity = 127;
    boolean blends = true;
    /**
     * -1 means no texture; opcode 3's value 65535 is also mapped to -1.
     */
    int texture = -1;
    int secondaryTexture = -1;
    boolean shadows = false;
    /**
     * finish shifts this left and ORs flagBits into the low bits.
     */
    int priority = 8;
    int flagBits;
    // A billboard's settings (SpriteDefinitions): texture type, size, offset and whether it turns
    // to face the camera.
    int type;
    int sizeX;
    int sizeY;
    int offsetX;
    int offsetY;
    boolean orientation;

    static float scale = 1024.0F;

    int size = 512;
    static int readCount;
    static int decodeCount;
    static int updateCount;
    static int[] lookupTable = new int[32];
    static ActorUpdater sharedPool = new ActorUpdater();
    static boolean flag = false;

    private final void decodeOpcode(ByteStream stream, byte threshold, int opcode) {
        final int vr = client.flowControl;

        decode: {
            if (opcode == 1) {
                // Opcode 1 reads an int and stores it through ValueMapper.map; opcode 7 does the
                // same for altColour.
                this.colour = ValueMapper.map(116, stream.readInt(117));
                if (vr == 0)
                    break decode;
            }
            // ~opcode != -3 means opcode != 2; opcode 2 takes the else branch and reads texture as
            // a single byte.
            if (~opcode != -3) {
                if (opcode == 3) {
                    this.texture = stream.readUShort((byte) -113);
                    if (this.texture != 65535)
                        break decode;
                    this.texture = -1;
                    if (vr == 0)
                        break decode;
                }
                if (opcode == 5) {
                    this.occludes = false;
                    if (vr == 0)
                        break decode;
                }
                if (opcode == 7) {
                    this.altColour = ValueMapper.map(121, stream.readInt(125));
                    if (vr == 0)
                        break decode;
                }
                if (opcode == 8) {
                    // Opcode 8 reads nothing: it copies flagBits into the target's
                    // backgroundIndex.
                    this.target.backgroundIndex = this.flagBits;
                    if (vr == 0)
                        break decode;
                }
                // The nested tests send opcode 9 to size, 10 to blends, 12 to shadows, 13 to
                // lightColour and 14 to lightRadius; 11, 15 and 16 are handled in the innermost
                // block.
                if (opcode != 9) {
                    if (opcode != 10) {
                        if (opcode == 11) {
                            this.priority = stream.readUByte((byte) -104);
                            if (vr == 0)
                                break decode;
                        }
                        if (~opcode != -13) {
                            if (opcode != 13) {
                                if (~opcode != -15) {
                                    if (opcode == 15) {
                                        this.secondaryTexture = stream.readUShort((byte) -118);
                                        if (this.secondaryTexture != 65535)
                                            break decode;
                                        this.secondaryTexture = -1;
                                        if (vr == 0)
                                            break decode;
                                    }
                                    // ~opcode != -17 means opcode != 16; any opcode not matched by
                                    // now ends decoding of this byte with no operand read.
                                    if (~opcode != -17)
                                        break decode;
                                    this.lightIntensity = stream.readUByte((byte) -94);
                                    if (vr == 0)
                                        break decode;
                                }
                                // Opcode 14 reads one byte and stores it shifted left as the light
                                // radius.
                                this.lightRadius = stream.readUByte((byte) -85) << 1500315234;
                                if (vr == 0)
                                    break decode;
                            }
                            this.lightColour = stream.readInt(121);
                            if (vr == 0)
                                break decode;
                        }
                        this.shadows = true;
                        if (vr == 0)
                            break decode;
                    }
                    this.blends = false;
                    if (vr == 0)
                        break decode;
                }
                // Opcode 9 reads a 16-bit value and stores it shifted left as size.
                this.size = stream.readUShort((byte) -117) << 1163422946;
                if (vr != 0)
                    this.texture = stream.readUByte((byte) -88);
            } else
                this.texture = stream.readUByte((byte) -88);
        }
        readCount++;
        // finish only acts on token 29424, so this call changes nothing.
        if (threshold <= 26)
            finish(-50);
    }

    final void decode(byte variant, ByteStream stream) {
        final int vr = client.flowControl;
        for (; ; ) {
            int opcode = stream.readUByte((byte) -64);
            // ~opcode == -1 means opcode == 0, the end marker.
            if (~opcode == -1) {
                break;
            }
            decodeOpcode(stream, (byte) 123, opcode);
            // When client.flowControl is nonzero only one opcode is decoded.
            if (vr != 0) {
                break;
            }
        }
        decodeCount++;
        if (variant != -63)
            this.lightIntensity = -98;
    }

    public SpriteDefinition() {
        this.lightColour = 1190717;
    }

    final void finish(int token) {
        // Any other token returns at once, so repeated calls with other values have no effect.
        if (token != 29424)
            return;
        this.priority = this.flagBits | this.priority << 1970158344;
        // With no secondary texture decoded, the primary one is used for both.
        if (this.secondaryTexture == -1)
            this.secondaryTexture = this.texture;
        updateCount++;
    }

    public static void release(int mode) {
        sharedPool = null;
        if (mode != -1)
            return;
        // sharedPool is always cleared; lookupTable only when mode is -1.
        lookupTable = null;
    }

}
