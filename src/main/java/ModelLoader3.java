/**
 * Decodes a model id and face and vertex counts from an opcode stream, and loads the IndexedSprite
 * with that id through a ResourceCache. readFromStream hands each opcode to readFlags until a 0
 * ends the list. getCachedModel then looks modelId up in the hard cache before reading the
 * archive. transformVertex is a separate static step: it rotates a point about an origin by a 3x3
 * matrix, projects it by mode and turns it by rot, leaving the result in ViewAngles.horizontal and
 * ViewScale.scaleFactor.
 */
final class ModelLoader3 {
	
	
	static int callCountA;
	static int callCountB;
	static int callCountC;
	int faceCount;
	int vertexCount;
	static ChatRecord record;
	static byte[][] dataBlocks;
	ResourceCache resources;
	private int modelId;
	static int callCountD;
	
	/**
	 * A hit is returned as is. On a miss, flag true returns null without touching the archive,
	 * while flag false loads frame 0 of group modelId and caches it unless it is null.
	 */
	final synchronized IndexedSprite getCachedModel(boolean flag) {
		callCountA++;
		IndexedSprite cached = (IndexedSprite) resources.hardCache.get((long) modelId, -20);

		if (cached != null) {
			return cached;
		}

		if (flag) {
			return null;
		}
		IndexedSprite loaded = IndexedSprite.loadFrameFromGroup(resources.archive, modelId, 0);

		if (loaded != null) {
			resources.hardCache.put(modelId, !flag, loaded);
		}

		return loaded;
	}

	public static void clearStatics(int arg0) {
		if (arg0 != -23712) {
			record = null;
		}
		record = null;
		dataBlocks = null;
	}

	final void readFromStream(ByteStream src, byte unused) {
		int branch = client.branchFlag;
		
		int opcode;
		do {
			opcode = src.readUnsignedByte((byte) -69);
			// ~opcode == -1 means opcode 0; the loop goes on only while client.branchFlag is 0.
			if (~opcode == -1)
				break;
			readFlags(src, -2, opcode);
		} while (branch == 0);
		
		callCountD++;
		if (unused != -45)
		    readFlags(null, 25, 40);
	}
	
	  /**
	   * Matrix rows are applied to the (z, y, x) offsets from the origin. With client.branchFlag
	   * 0, mode 0 gives (centerX + rx, centerY - rz), 1 gives (centerX + rx, centerY + rz), 2
	   * gives (centerX - rx, scaleX - ry), 3 gives (centerX + rx, scaleX - ry), 4 gives (centerY +
	   * rz, scaleX - ry), and any other mode gives (centerY - rz, scaleX - ry), each plus 0.5. rot
	   * 1 maps (x, y) to (-y, x), 2 to (-x, -y) and 3 to (y, -x).
	   */
	  static final void transformVertex(int ox, float scaleX, float[] matrix, int oy, float centerX, int mode, float centerY, int py, int spare, int pz, int rot, int px, int oz) {
	        
	        int branch = client.branchFlag;
	        callCountB++;
	        float outX = 0;
	        float outY = 0;
	        float pxF, pyF, pzF, rx, ry, rz;
	        pzF = pz - oz;
	        pyF = py - oy;
	        pxF = px - ox;
	        rx = (pzF * matrix[0]) + (pyF * matrix[1]) + (pxF * matrix[2]);
	        ry = (pzF * matrix[3]) + (pyF * matrix[4]) + (pxF * matrix[5]);
	        int guard = -87 % ((0x2e - spare) / 34);
	        rz = (pzF * matrix[6]) + (pyF * matrix[7]) + (pxF * matrix[8]);
	        label59: {
	            if (~mode != -1) {
	                if (~mode != -2) {
	                    if (mode == 2) {
	                        outX = centerX + -rx + 0.5F;
	                        outY = (0.5F + (-ry + scaleX));
	                        if (branch == 0)
	                            break label59;
	                    }

	                    if (mode != 3) {
	                        if (mode != 4) {
	                            outX = centerY + -rz + 0.5F;
	                            outY = (0.5F + (scaleX + -ry));
	                            if (branch == 0)
	                                break label59;
	                        }
	                        outX = centerY + rz + 0.5F;
	                        outY = (0.5F + (scaleX + -ry));
	                        if (branch == 0)
	                            break label59;
	                    }
	                    outX = rx + centerX + 0.5F;
	                    outY = (0.5F + (scaleX + -ry));
	                    if (branch == 0)
	                        break label59;
	                }
	                outX = (0.5F + (centerX + rx));
	                outY = centerY + rz + 0.5F;
	                if (branch != 0) {
	                    outX = (0.5F + (rx + centerX));
	                    outY = -rz + centerY + 0.5F;
	                }
	            } else {
	                outX = (0.5F + (rx + centerX));
	                outY = -rz + centerY + 0.5F;
	            }
	        }
	        label46: {
	            if (~rot == -2) {
	                float tmpF = outX;
	                outX = -outY;
	                outY = tmpF;
	                if (branch == 0)
	                    break label46;
	            }
	            if (~rot == -3) {
	                outX = -outX;
	                outY = -outY;
	                if (branch == 0)
	                    break label46;
	            }
	            if (~rot == -4) {
	                float tmpF = outX;
	                outX = outY;
	                outY = -tmpF;
	                if (branch != 0) {
	                    float swapF = outX;
	                    outX = -outY;
	                    outY = swapF;
	                }
	            }
	        }
	        ViewAngles.horizontal = outX;
	        ViewScale.scaleFactor = outY;
	    }
	
	/**
	 * Opcode 1 reads modelId; opcode 2 reads the face count and then the vertex count, one
	 * unsigned byte each (0-255); any other opcode reads nothing.
	 */
	private final void readFlags(ByteStream src, int unused, int flag) {
		callCountC++;
		if (~flag == -2) {
			this.modelId = src.readId((byte) -124);
			if (client.branchFlag == 0) {
			    int probe = -69 % ((-71 - unused) / 45);
	            
				return;
			}
		}
		if (flag == 2) {
			faceCount = src.readUnsignedByte((byte) -123);
			vertexCount = src.readUnsignedByte((byte) -101);
		}
		
		int probe = -69 % ((-71 - unused) / 45);
	}

}
