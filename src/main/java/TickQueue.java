/**
 * Counts down the pending sprite draws held as RsaKeyHolder entries in VboBuffer.sharedPool, one
 * step per tickEntries call. selectedIndex leads to a first draw, after which the entry is
 * unlinked. offsetIndex, counted only while selectedIndex is nonzero, leads to a second draw that
 * may come before the first. Each draw waits for its asset through AssetLoader.isReady unless its
 * id is negative.
 */
abstract class TickQueue extends CacheNode2 {
	
	static int callCountL;
	static int callCountM;
	static int callCountK;
	static float defaultScale = 0.25F;
	
	/**
	 * Levels below 93 get 13; others get BuildInfo.version.
	 */
	static final int getVersion(byte level) {
		if(level < 93)
			return 13;
		else {
			callCountM++;
			return BuildInfo.version;
		}
	}

	static final void tickEntries(byte level) {
	    int branch = client.branchFlag;
	    callCountL++;
	    if (level < 93)
	        tickEntries((byte) -35);
	
	    for (RsaKeyHolder pendingDraw = (RsaKeyHolder) VboBuffer.sharedPool.getFirst((byte) 51); pendingDraw != null; pendingDraw = (RsaKeyHolder) VboBuffer.sharedPool.getNext(-20740)) {
	        if (~pendingDraw.selectedIndex < -1)
	            pendingDraw.selectedIndex--;

	        if (pendingDraw.selectedIndex == 0) {
	            // The decrement and this check happen in the same call, so selectedIndex 3 draws
	            // on the third call. An entry whose asset isn't ready stays at 0 and is tried
	            // again on the next call.
	            if (~pendingDraw.originY > -1 || AssetLoader.isReady(pendingDraw.originY, pendingDraw.spanX, -12)) {
	                SpriteRenderer.drawSprite(pendingDraw.startX, pendingDraw.startY, -1, pendingDraw.tickCount, (byte) -95, pendingDraw.originY, pendingDraw.spanX, pendingDraw.endX, pendingDraw.endY);
	                pendingDraw.unlink(30604);
	            }
	        } else {
	            if (~pendingDraw.offsetIndex < -1)
	                pendingDraw.offsetIndex--;

	            // The second sprite is drawn only when offsetIndex reaches zero, startX is in
	            // 1..areaWidth-2 and tickCount is in 1..areaLength-2. Setting offsetIndex to -1
	            // stops it from drawing again.
	            if (pendingDraw.offsetIndex == 0 && ~pendingDraw.startX <= -2 && pendingDraw.tickCount >= 1 && ~(-2 + MapSize.areaWidth) <= ~pendingDraw.startX && ~(-2 + SpriteData.areaLength) <= ~pendingDraw.tickCount
	                    && (~pendingDraw.frameTime > -1 || AssetLoader.isReady(pendingDraw.frameTime, pendingDraw.spanY, -12))) {
	                SpriteRenderer.drawSprite(pendingDraw.startX, pendingDraw.startY, -1, pendingDraw.tickCount, (byte) -57, pendingDraw.frameTime, pendingDraw.spanY, pendingDraw.originX, pendingDraw.endY);
	                pendingDraw.offsetIndex = -1;
	                // After the second draw, the entry is unlinked when originY and frameTime are
	                // both -1, or when frameTime, originX and spanY match originY, endX and spanX,
	                // which would repeat the first draw. Otherwise it stays for its selectedIndex
	                // draw.
	                if (pendingDraw.originY != pendingDraw.frameTime || pendingDraw.originY != -1) {
	                    if (~pendingDraw.originY != ~pendingDraw.frameTime || pendingDraw.originX != pendingDraw.endX || pendingDraw.spanX != pendingDraw.spanY)
	                        continue;
	                }
	                pendingDraw.unlink(30604);
	            }
	        }
	    }
	}
	
	public TickQueue()
	 {   
	  
	 } 
	
	/**
	 * Returns a new six-element array on each call. When check is false it also sets defaultScale.
	 */
	static final ResourceFile[] getDefaultLayers(boolean check) {
		if(!check)
			defaultScale = 0.39732155F;
		callCountK++;
		return (new ResourceFile[] {
			HudResources.baseFile, StaticCaches.trace, OverlayHandler.config, GuiResources.frameFile, SharedState.overlayFile, FailingOutputStream.nameTable
		});
	}
}
