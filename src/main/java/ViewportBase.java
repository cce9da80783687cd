/*
 * Holds a scene position and hint fields for subclasses, plus static helpers around the shared
 * SceneState in cache. generatePermutation builds a 512-byte table from a seed and keeps it in
 * ResourceHelper.cache. updateLayout sizes the view to the active display mode, and shiftUnsigned
 * shifts right without sign. Several helpers set cache to null for certain argument values, so
 * cache can be null after they run.
 */
import java.util.Random;

/**
 * isVisible returns false for arg0 0; copyRegion and applyState throw IllegalStateException for
 * any argument that gets past their early return.
 */
abstract class ViewportBase extends AbstractScene {
	
	int sizeHint;
	int offsetHint;
	boolean dirty;
	int modeHint;
	// Position in fine units: x, height, and (in sizeHint) z (ServerConnection.computeBounds).
	int offsetY;
	int offsetX;

	static SceneState cache = new SceneState();
	static int callCountN;
	static int callCountK2;
	static int callCountL2;
	static int callCountI;
	static int callCountG;
	static int callCountJ;
	static int callCountO;
	
    final boolean isVisible(int arg0) {
    	callCountK2++;
    	if(arg0 != 0)
    		isVisible(121);
    	return false;
    }
    
    /**
     * Only arg0 21918 clears cache.
     */
    public static void clearCache(int arg0) {
    	if(arg0 != 21918)
    		return;
    	
    	cache = null;
    }
    
    static final void resetAndNotify(int arg0) {
    	if(arg0 != 30787)
    		cache = null;
    	callCountI++;
		EntryTable.lookup(1248116640, 0, 15).refresh(10);
    }
    
	// Builds a seeded shuffle of 0..255 and mirrors it into the upper 256 bytes
	static final byte[] generatePermutation(int seed, int arg1) {	    
	    int branch = client.branchFlag;
	    callCountO++;
	    // A seed already built is returned from ResourceHelper.cache without a rebuild;
	    // java.util.Random seeded the same way gives the same sequence each time.
	    SpriteData spriteData = (SpriteData) ResourceHelper.cache.lookup(-124, seed);
	    if (spriteData == null) {
	        byte[] bytes = new byte[512];
	        Random random = new Random(seed);

	        int index = 0;
	        boolean loopFlag;
	        if (branch != 0)
	            loopFlag = false;
	        else
	            loopFlag = true;

	        while (true) {
	            if (loopFlag) {
	                // Bytes 0..254 are filled with 0..254 before shuffling; byte 255 keeps 0.
	                for (; ~index > -256; index++)
	                    bytes[index] = (byte) index;

	                int swapIndex = 0;
	                boolean loopFlag2;

	                if (branch != 0)
	                    loopFlag2 = false;
	                else
	                    loopFlag2 = true;

	                // The loop runs 255 times, with pivot walking from 255 down to 1. Each step
	                // writes its chosen value both at pivot and at 511 - swapIndex; for example,
	                // step 0 writes bytes 255 and 511. Byte 256 is never written and stays 0.
	                while (true) {
	                    if (loopFlag2) {
	                        if (~swapIndex > -256) {
	                            loopFlag2 = false;
	                            continue;
	                        }
	                        break;
	                    }

	                    int pivot = 255 + -swapIndex;
	                    int rolled = NodeResolver.rollRandomInt((byte) 113, pivot, random);
	                    byte tmp = bytes[rolled];
	                    bytes[rolled] = bytes[pivot];
	                    // 511 - swapIndex equals 256 + pivot, so the value placed at pivot is
	                    // copied 256 bytes higher.
	                    bytes[511 + -swapIndex] = tmp;
	                    bytes[pivot] = tmp;
	                    swapIndex++;
	                    loopFlag2 = true;
	                }
	                spriteData = new SpriteData(bytes);
	                ResourceHelper.cache.store(seed, spriteData, (byte) 111);
	                break;
	            } else {
	                loopFlag = true;
	                continue;
	            }
	        }
	    }
	    // arg1 below 35 also clears cache, after the table is made.
	    if (arg1 < 35)
	        cache = null;
	    return spriteData.data;
	}
    
    final void copyRegion(AbstractScene arg0, int arg1, Canvas3 arg2, int arg3, int arg4, int arg5, boolean arg6) {
    	if(arg4 != -8763)
    		return;
    	callCountN++;
    	throw new IllegalStateException();
    }
    
    /**
     * Java uses the low five bits of a shift count, so this is >>> 8: 0x12345678 gives 0x123456
     * and -1 gives 0xFFFFFF. arg0 below 15 also clears cache.
     */
    static final int shiftUnsigned(int arg0, int arg1) {
    	if(arg0 < 15)
    		cache = null;
    	callCountL2++;
    	return arg1 >>> 443124872;
    }
    
    final void applyState(int arg0) {
    	if(arg0 < 118)
    		return;
    	callCountG++;
    	throw new IllegalStateException();
    }
    
	/**
	 * Mode 2 caps the view at 800 by 600 and mode 1 at 1024 by 768, centring it horizontally by
	 * half the spare width. Any other mode, including 0 when ModeSelector.active is null, uses the
	 * whole canvas. With cullMode 1280, mode 2 gives viewWidth 800 and progressFlag 240.
	 */
	static final void updateLayout(int arg0) {
		callCountJ++;
		int mode = 0;
		if (arg0 < 65)
			cache = null;
		if (ModeSelector.active != null) {
			mode = ModeSelector.active.select(Preferences.instance, true);
		}
		if (mode != 2) {
			if (mode == 1) {
				int width = TileRenderer3.cullMode > 1024 ? 1024 : TileRenderer3.cullMode;
				int height = ~CanvasHeight.height >= -769 ? CanvasHeight.height : 768;
				GameStateUpdater.progressFlag = (TileRenderer3.cullMode - width) / 2;
				TileRenderer3.viewWidth = width;
				ComponentFactory.viewY = 0;
				ViewportInfo.viewHeight = height;
			} else {
				TileRenderer3.viewWidth = TileRenderer3.cullMode;
				GameStateUpdater.progressFlag = 0;
				ComponentFactory.viewY = 0;
				ViewportInfo.viewHeight = CanvasHeight.height;
			}
		} else {
			int width = ~TileRenderer3.cullMode >= -801 ? TileRenderer3.cullMode : 800;
			TileRenderer3.viewWidth = width;
			int height = ~CanvasHeight.height >= -601 ? CanvasHeight.height : 600;
			GameStateUpdater.progressFlag = (TileRenderer3.cullMode + -width) / 2;
			ComponentFactory.viewY = 0;
			ViewportInfo.viewHeight = height;
		}
	}

	
}
