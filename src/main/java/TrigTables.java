final class TrigTables {

	static int callCountA;
	/** The world map's 17 px label font, made by LoadingScreen.advanceLoadingState. */
	static FileLoader mediumLoader;
	static int callCountB;
	static int stateCode = 0;
	static int callCountD;
	static int callCountE;
	
	static int[] sinTable;    

	static int[] cosTable;   

	// Where ParticleEmitter2 takes the next particle from ProjectilePool.pool.
	static int poolCursor;
	
	static boolean ready = false;
	
	static RenderContext cachedContext;
	
	/**
	 * Returns true only when level is above 2 and flags has bit 1 or bit 5 set (34 is 0x22). The
	 * third argument is ignored.
	 */
	static final boolean hasFlagInRange(int flags, int level, int unused) {
		if (level <= 2) {
			return false;
		} else {
		   callCountE++;
			if ((flags & 34) != 0)
				return true;
		}

		return false;
	}
	
	/**
	 * The tables are built only in the static initializer, so after this they stay null. stateCode
	 * becomes 111 only when arg0 is false.
	 */
	public static void reset(boolean arg0) {
		sinTable = null;
		cosTable = null;
		if(!arg0)
			stateCode = 111;
		cachedContext = null;
	}
	
	/**
	 * The lookup runs on every call, but coordinates are written only when flag is -1, and prepare
	 * runs before them.
	 */
	static final void applyPosition(int flag, int x, int z, int y, int id) {
	    callCountD++;
		
		ClipBoundsY bounds = EntryTable.lookup(1248116640, id, 8);
		if (flag != -1)
			return;
		bounds.prepare(12142);
		bounds.intValue = x;
		bounds.secondValue = y;
		bounds.thirdValue = z;
	}
	
	/**
	 * The vertical result goes to lightLevel (script op 1501) and the horizontal one to
	 * previewIndex (1500); parentWidth is the parent's height and parentHeight its width, as
	 * EntityBatch.updateActors passes them. Fractional modes use 1/16384 units: every shift count
	 * here keeps only its low five bits, which is 14. So parentWidth 512 with mapSceneId 8192 gives 256.
	 */
	static final void layoutWidget(int parentWidth, int parentHeight, ObjectDefinition widget, byte unused) {
        int branch = client.branchFlag;

	    label90: {
	        // wallShape is the vertical mode: 0 is absolute and 1 is centered plus offset. 2 is an
	        // offset from the bottom edge and 3 is a fraction of the height. 4 is a fraction plus
	        // centering, and any other value is a fraction measured from the bottom.
	        if (~widget.wallShape != -1) {
	            if (~widget.wallShape == -2) {
	                widget.lightLevel = (-widget.brightness + parentWidth) / 2 - -widget.mapSceneId;
	                if (branch == 0)
	                    break label90;
	            }

	            if (~widget.wallShape != -3) {
	                if (widget.wallShape != 3) {
	                    if (~widget.wallShape != -5) {
	                        widget.lightLevel = parentWidth + -widget.brightness - (widget.mapSceneId * parentWidth >> 986357774);
	                        if (branch == 0)
	                            break label90;
	                    }
	                    widget.lightLevel = (parentWidth * widget.mapSceneId >> -1089096210) + (parentWidth - widget.brightness) / 2;
	                    if (branch == 0)
	                        break label90;
	                }
	                widget.lightLevel = widget.mapSceneId * parentWidth >> 964933198;
	                if (branch == 0)
	                    break label90;
	            }
	            widget.lightLevel = -widget.mapSceneId + (parentWidth - widget.brightness);
	            if (branch != 0)
	                widget.lightLevel = widget.mapSceneId;
	        } else {
	            widget.lightLevel = widget.mapSceneId;
	        }

	    }

	    label82: {
	        // wallType follows the same scheme horizontally, with ruleIndex (the width) as the
	        // widget size and groupId (x) as the offset.
	        if (widget.wallType == 0) {
	            widget.previewIndex = widget.groupId;
	            if (branch == 0)
	                break label82;
	        }

	        if (widget.wallType == 1) {
	            widget.previewIndex = (-widget.ruleIndex + parentHeight) / 2 - -widget.groupId;
	            if (branch == 0)
	                break label82;
	        }

	        if (widget.wallType != 2) {
	            if (~widget.wallType == -4) {
	                widget.previewIndex = parentHeight * widget.groupId >> 1713108750;
	                if (branch == 0)
	                    break label82;
	            }

	            if (~widget.wallType == -5) {
	                widget.previewIndex = (widget.groupId * parentHeight >> 1988143182) + (parentHeight + -widget.ruleIndex) / 2;
	                if (branch == 0)
	                    break label82;
	            }

	            widget.previewIndex = parentHeight + -widget.ruleIndex - (widget.groupId * parentHeight >> 614597966);
	            if (branch != 0)
	                widget.previewIndex = parentHeight - widget.ruleIndex + -widget.groupId;

	        } else {
	            widget.previewIndex = parentHeight - widget.ruleIndex + -widget.groupId;
	        }
	    }

		callCountB++;
		// Positions are clamped into 0 .. parent size minus widget size. This happens only when
		// sound tables are enabled and either clickMask is nonzero or flags is zero.
		if(SoundTables.enabled && (~client.getComponentSettings(widget).getShape(true) != -1 || ~widget.flags == -1)){
			if(~widget.lightLevel <= -1){
				if(widget.lightLevel + widget.brightness > parentWidth){
					widget.lightLevel = -widget.brightness + parentWidth;
					if(branch != 0)
						widget.lightLevel = 0;
				}
			}else
				widget.lightLevel = 0;
			if (widget.previewIndex >= 0){
				if((widget.previewIndex + widget.ruleIndex) > parentHeight){
					widget.previewIndex = -widget.ruleIndex + parentHeight;
					if(branch != 0)
						widget.previewIndex = 0;
				}
			}else
				widget.previewIndex = 0;
		}
		if(unused > -94)
		    stateCode = 93;
	}
	
	// 16384-step sine and cosine tables over a full turn, scaled by 16384
	static {
		callCountA=0;
		sinTable = new int[16384];
		cosTable = new int[16384];
		// This is 2π/16384, so index 4096 is a quarter turn and sinTable[4096] is 16384. The int
		// cast truncates toward zero.
		double d = 0.00038349519697141029D;
		// ~i > -16385 means i < 16384, which covers every slot once.
		for (int i = 0; ~i > -16385; i++) {
			sinTable[i] = (int) (16384D * Math.sin((double) i * d));
			cosTable[i] = (int) (16384D * Math.cos((double) i * d));
		}

	}

}
