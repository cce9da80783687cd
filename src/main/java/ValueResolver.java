/**
 * Picks the colour shown for a sprite definition. It uses altColour when that is not -1; otherwise
 * the average colour of its texture when the texture id isn't -1 and the definition isn't a
 * default one; otherwise colour. On a canvas without tint support, secondaryTexture is looked up
 * in place of texture.
 */
final class ValueResolver {
	/** How many window-state packets the game tick has sent. */
	static int statePacketCount;
	static int callCountA;
	static int callCountC;
	static ChainNode[][][] levelData;
	static int callCountD;
	static GroupCache sourceStore;
	
	public static void clearData(int arg0) {
		int unused = -89 % ((arg0 - 67) / 55);
		sourceStore = null;
		levelData = null;
	}
	
	   static final int resolveValue(boolean recurse, Canvas3 canvas, SpriteDefinition sprite) {
	        callCountC++;

	        if (~sprite.altColour == 0) {
	            if (sprite.texture != -1) {
	                TextureDef texture = canvas.textureSource.getDefinition(-96, !canvas.hasTintSupport() ? sprite.secondaryTexture : sprite.texture);
	                if (!texture.isDefault)
	                    return texture.averageColor;
	            }
	            if (recurse)
	                resolveValue(false, null, null);
	            return sprite.colour;
	        }
	        return sprite.altColour;
	    }
	
	
}
