/**
 * Item definition, decoded by ModelCache.getSprite from the opcode stream of its archive file:
 * name, value, actions on the ground and in the inventory, the icon model and its view, worn
 * models, stack variants, note and lend templates, and params (opcode 249).
 */
final class ItemType {
	// Sprite ids of the icons shown after the item's name in the menu (RenderPipeline.drawPanel); the decoder here reads none, so it stays null.
	int[] tags;
	ModelCache cache;
	int id;
	String name = "null";
	String altText;
	int value = 1;
	int stackMode;
	boolean restricted;
	boolean enabled;
	int moveSpeed;
	String[] groundActions;
	String[] inventoryActions;
	NodeCache params;
	int[] stackVariantIds;
	int[] stackVariantAmounts;
	int templateId = -1;
	int linkedId = -1;
	int altTemplateId = -1;
	int altTemplateDataId = -1;
	// Cursors for one ground option each (primary, secondary) and one inventory option each
	// (first, second): the option index and the cursor id.
	int primaryOption = -1;
	int primaryColor = -1;
	int secondaryOption = -1;
	int secondaryColor = -1;
	int firstKey = -1;
	int firstValue = -1;
	int secondKey = -1;
	int secondValue = -1;
	// The icon view: zoom, the three angles and the two offsets, as the component fields that
	// ScriptInterpreter copies them into are named.
	int viewRange = 2000;
	int depthValue;
	int sizeY;
	int heightOffset;
	int clipFlags;
	int seqIndex2;
	private int modelId;
	private int scaleX = 128;
	private int scaleY = 128;
	private int scaleZ = 128;
	private int ambient;
	private int contrast;
	private short[] recolorFrom;
	private short[] recolorTo;
	private short[] retextureFrom;
	private short[] retextureTo;
	private int[] maleModels = {-1, -1, -1};
	private int[] femaleModels = {-1, -1, -1};
	private int[] maleHeads = {-1, -1};
	private int[] femaleHeads = {-1, -1};
	private int[] maleOffset = new int[3];
	private int[] femaleOffset = new int[3];
	static int decodeCount;
	static int modelCount;
	static int spriteCount;

	final void decode(boolean check, ByteStream stream) {
		++decodeCount;
		while (true) {
			int opcode = stream.readUnsignedByte((byte) -82);
			if (opcode == 0) {
				return;
			}
			this.decodeOpcode(opcode, stream);
		}
	}

	private void decodeOpcode(int opcode, ByteStream stream) {
		if (opcode == 1) {
			this.modelId = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 2) {
			this.name = stream.readString(false);
		} else if (opcode == 4) {
			this.viewRange = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 5) {
			this.depthValue = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 6) {
			this.sizeY = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 7) {
			this.clipFlags = stream.readShort(2);
		} else if (opcode == 8) {
			this.seqIndex2 = stream.readShort(2);
		} else if (opcode == 11) {
			this.stackMode = 1;
		} else if (opcode == 12) {
			this.value = stream.readInt(-83);
		} else if (opcode == 16) {
			this.restricted = true;
		} else if (opcode == 23 || opcode == 24 || opcode == 78) {
			this.maleModels[opcode == 78 ? 2 : opcode - 23] = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 25 || opcode == 26 || opcode == 79) {
			this.femaleModels[opcode == 79 ? 2 : opcode - 25] = stream.readUnsignedShort((byte) -116);
		} else if (opcode >= 30 && opcode < 35) {
			this.groundActions[opcode - 30] = stream.readString(false);
			if (this.groundActions[opcode - 30].equalsIgnoreCase("hidden")) {
				this.groundActions[opcode - 30] = null;
			}
		} else if (opcode >= 35 && opcode < 40) {
			this.inventoryActions[opcode - 35] = stream.readString(false);
		} else if (opcode == 40 || opcode == 41) {
			int count = stream.readUnsignedByte((byte) -82);
			short[] from = new short[count];
			short[] to = new short[count];
			for (int index = 0; index < count; ++index) {
				from[index] = (short) stream.readUnsignedShort((byte) -116);
				to[index] = (short) stream.readUnsignedShort((byte) -116);
			}
			if (opcode == 40) {
				this.recolorFrom = from;
				this.recolorTo = to;
			} else {
				this.retextureFrom = from;
				this.retextureTo = to;
			}
		} else if (opcode == 65) {
			this.enabled = true;
		} else if (opcode >= 90 && opcode <= 93) {
			int[] heads = (opcode & 1) == 0 ? this.maleHeads : this.femaleHeads;
			heads[(opcode - 90) >> 1] = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 95) {
			this.heightOffset = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 96) {
			this.altText = stream.readString(false);
		} else if (opcode == 97) {
			this.linkedId = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 98) {
			this.templateId = stream.readUnsignedShort((byte) -116);
		} else if (opcode >= 100 && opcode < 110) {
			if (this.stackVariantIds == null) {
				this.stackVariantIds = new int[10];
				this.stackVariantAmounts = new int[10];
			}
			this.stackVariantIds[opcode - 100] = stream.readUnsignedShort((byte) -116);
			this.stackVariantAmounts[opcode - 100] = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 110) {
			this.scaleX = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 111) {
			this.scaleY = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 112) {
			this.scaleZ = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 113) {
			this.ambient = stream.readSignedByte(0);
		} else if (opcode == 114) {
			this.contrast = stream.readSignedByte(0) * 5;
		} else if (opcode == 115) {
			this.moveSpeed = stream.readUnsignedByte((byte) -82);
		} else if (opcode == 121) {
			this.altTemplateDataId = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 122) {
			this.altTemplateId = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 125 || opcode == 126) {
			int[] offset = opcode == 125 ? this.maleOffset : this.femaleOffset;
			offset[0] = stream.readSignedByte(0);
			offset[1] = stream.readSignedByte(0);
			offset[2] = stream.readSignedByte(0);
		} else if (opcode == 127) {
			this.primaryOption = stream.readUnsignedByte((byte) -82);
			this.primaryColor = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 128) {
			this.secondaryOption = stream.readUnsignedByte((byte) -82);
			this.secondaryColor = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 129) {
			this.firstKey = stream.readUnsignedByte((byte) -82);
			this.firstValue = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 130) {
			this.secondKey = stream.readUnsignedByte((byte) -82);
			this.secondValue = stream.readUnsignedShort((byte) -116);
		} else if (opcode == 249) {
			int count = stream.readUnsignedByte((byte) -82);
			if (this.params == null) {
				this.params = new NodeCache(PingWorker.nextPowerOfTwo((byte) -122, count));
			}
			for (int index = 0; index < count; ++index) {
				boolean isString = stream.readUnsignedByte((byte) -82) == 1;
				int key = stream.readMedium(127);
				this.params.put(key, -53, isString ? new StringEntry(stream.readString(false)) : new IntEntry(stream.readInt(-83)));
			}
		}
	}

	/** Every item field is complete once decoded; templates are applied by the loader after this. */
	final void postDecode(int check) {
	}

	/** A note: the template's look, the linked item's name, value and membership. */
	final void applyTemplate(int check, ItemType template, ItemType linked) {
		this.copyView(template);
		this.name = linked.name;
		this.value = linked.value;
		this.restricted = linked.restricted;
		this.stackMode = 1;
	}

	/** A lent item: the template's look, the lent item's name, worn models, actions and params. */
	final void applyAltTemplate(ItemType data, ItemType template, byte check) {
		this.copyView(template);
		this.name = data.name;
		this.restricted = data.restricted;
		this.value = 0;
		this.stackMode = data.stackMode;
		this.maleModels = data.maleModels;
		this.femaleModels = data.femaleModels;
		this.maleHeads = data.maleHeads;
		this.femaleHeads = data.femaleHeads;
		this.maleOffset = data.maleOffset;
		this.femaleOffset = data.femaleOffset;
		this.moveSpeed = data.moveSpeed;
		this.groundActions = data.groundActions;
		this.params = data.params;
		this.inventoryActions = new String[5];
		if (data.inventoryActions != null) {
			System.arraycopy(data.inventoryActions, 0, this.inventoryActions, 0, 4);
		}
		this.inventoryActions[4] = template.inventoryActions[4];
	}

	private void copyView(ItemType template) {
		this.modelId = template.modelId;
		this.viewRange = template.viewRange;
		this.depthValue = template.depthValue;
		this.sizeY = template.sizeY;
		this.heightOffset = template.heightOffset;
		this.clipFlags = template.clipFlags;
		this.seqIndex2 = template.seqIndex2;
		this.recolorFrom = template.recolorFrom;
		this.recolorTo = template.recolorTo;
		this.retextureFrom = template.retextureFrom;
		this.retextureTo = template.retextureTo;
	}

	final int getIntParam(int key, int check, int defaultValue) {
		if (this.params == null) {
			return defaultValue;
		}
		IntEntry entry = (IntEntry) this.params.get(101, key);
		return entry == null ? defaultValue : entry.value;
	}

	final String getStringParam(int check, int key, String defaultValue) {
		if (this.params == null) {
			return defaultValue;
		}
		StringEntry entry = (StringEntry) this.params.get(126, key);
		return entry == null ? defaultValue : entry.value;
	}

	final boolean isBodyReady(boolean female, int check) {
		return this.modelsReady(female ? this.femaleModels : this.maleModels);
	}

	final boolean isHeadReady(int check, boolean female) {
		return this.modelsReady(female ? this.femaleHeads : this.maleHeads);
	}

	final ModelData2 getBodyModel(int check, boolean female) {
		ModelData2 model = this.merge(female ? this.femaleModels : this.maleModels);
		int[] offset = female ? this.femaleOffset : this.maleOffset;
		if (model != null && (offset[0] != 0 || offset[1] != 0 || offset[2] != 0)) {
			// translateVertices adds its first argument to y and its third to x.
			model.translateVertices(offset[1], (byte) 23, offset[0], offset[2]);
		}
		return model;
	}

	final ModelData2 getHeadModel(int check, boolean female) {
		return this.merge(female ? this.femaleHeads : this.maleHeads);
	}

	private boolean modelsReady(int[] ids) {
		boolean ready = true;
		synchronized (this.cache.fallbackArchive) {
			for (int index = 0; index < ids.length; ++index) {
				if (ids[index] != -1 && !this.cache.fallbackArchive.isFileReady((byte) 103, ids[index], 0)) {
					ready = false;
				}
			}
		}
		return ready;
	}

	/** Merges the set models of ids and recolours them; null when none is set. */
	private ModelData2 merge(int[] ids) {
		ModelData2[] parts = new ModelData2[ids.length];
		int count = 0;
		synchronized (this.cache.fallbackArchive) {
			for (int index = 0; index < ids.length; ++index) {
				if (ids[index] != -1) {
					parts[count++] = this.loadModel(ids[index]);
				}
			}
		}
		if (count == 0) {
			return null;
		}
		ModelData2 model = count == 1 ? parts[0] : new ModelData2(parts, count);
		if (model == null) {
			return null;
		}
		if (this.recolorFrom != null) {
			for (int index = 0; index < this.recolorFrom.length; ++index) {
				model.recolorFaces(this.recolorTo[index], (byte) -62, this.recolorFrom[index]);
			}
		}
		if (this.retextureFrom != null) {
			for (int index = 0; index < this.retextureFrom.length; ++index) {
				model.replaceTextureId(this.retextureFrom[index], this.retextureTo[index], true);
			}
		}
		return model;
	}

	private ModelData2 loadModel(int modelId) {
		ModelData2 model = ModelLoader4.load(this.cache.fallbackArchive, modelId, 0, 0);
		if (model != null && model.modelVersion < 13) {
			model.scaleVertices(2, (byte) 69);
		}
		return model;
	}

	/**
	 * The icon and ground model for a stack of amount, animated by sequence at frame and
	 * nextFrame when one is given; null while the model file is missing.
	 */
	final SceneRenderer getModel(int flags, Canvas3 canvas, int amount, int frame, int nextFrame, int check, int tick, ModelBuilder2 appearance, TileDefinition sequence) {
		++modelCount;
		if (this.stackVariantIds != null && amount > 1) {
			int variantId = -1;
			for (int index = 0; index < 10; ++index) {
				if (this.stackVariantAmounts[index] <= amount && this.stackVariantAmounts[index] != 0) {
					variantId = this.stackVariantIds[index];
				}
			}
			if (variantId != -1) {
				return this.cache.getSprite(-1, variantId).getModel(flags, canvas, 1, frame, nextFrame, check, tick, appearance, sequence);
			}
		}
		int wanted = flags;
		if (sequence != null) {
			wanted |= sequence.getFlags(-51, nextFrame, true, frame);
		}
		if (this.scaleX != 128 || this.scaleY != 128 || this.scaleZ != 128) {
			wanted |= 0x7;
		}
		long key = this.id | (long) canvas.id << 29;
		SceneRenderer model;
		synchronized (this.cache.modelMap) {
			model = (SceneRenderer) this.cache.modelMap.get(key, -32);
		}
		if (model == null || canvas.missingFlags(model.getFlags(), wanted) != 0) {
			if (model != null) {
				wanted = canvas.mergeFlags(wanted, model.getFlags());
			}
			ModelData2 data;
			synchronized (this.cache.fallbackArchive) {
				data = this.loadModel(this.modelId);
			}
			if (data == null) {
				return null;
			}
			int buildFlags = wanted;
			if (this.recolorFrom != null) {
				buildFlags |= 0x4000;
			}
			if (this.retextureFrom != null) {
				buildFlags |= 0x8000;
			}
			model = canvas.createModel(data, buildFlags, MenuManager.pendingCount, 64 + this.ambient, 768 + this.contrast);
			if (this.recolorFrom != null) {
				for (int index = 0; index < this.recolorFrom.length; ++index) {
					model.setOffset(this.recolorFrom[index], this.recolorTo[index]);
				}
			}
			if (this.retextureFrom != null) {
				for (int index = 0; index < this.retextureFrom.length; ++index) {
					model.setScale(this.retextureFrom[index], this.retextureTo[index]);
				}
			}
			model.setFogDepth(wanted);
			synchronized (this.cache.modelMap) {
				this.cache.modelMap.put(key, true, model);
			}
		}
		SceneRenderer result = sequence != null ? sequence.buildSpriteAt((byte) -123, model, nextFrame, tick, wanted, frame) : model.createCopy((byte) 1, wanted, true);
		if (this.scaleX != 128 || this.scaleY != 128 || this.scaleZ != 128) {
			result.setTranslation(this.scaleX, this.scaleY, this.scaleZ);
		}
		return result;
	}

	/**
	 * The 36 by 32 icon pixels of a stack of amount, drawn by the software toolkit altCanvas into
	 * a buffer of its own: the model turned to the icon view, a 1-pixel outline in outline's
	 * colour when it is nonzero and a shadow down and right in shadow's colour. Null while the
	 * model is not loaded, so that nothing is cached.
	 */
	final int[] renderSprite(Canvas3 canvas, ModelBuilder2 appearance, boolean drawFlag, int shadow, int style, BaseRenderer font, int outline, int amount, int check, Canvas3 altCanvas) {
		++spriteCount;
		// the icon view moves the model on all three axes (rotateView), so it is asked for with their bits (1, 2, 4)
		SceneRenderer model = this.getModel(2048 | 7, altCanvas, amount, -1, -1, check, 0, appearance, null);
		if (model == null || !(altCanvas instanceof SoftwareRenderer2)) {
			return null;
		}
		SoftwareRenderer2 target = (SoftwareRenderer2) altCanvas;
		int[] savedPixels = target.pixels;
		int savedWidth = target.width;
		int savedHeight = target.height;
		TileSettings savedCamera = target.camera;
		int[] pixels = new int[36 * 32];
		target.pixels = pixels;
		target.width = 36;
		target.height = 32;
		try {
			// the toolkit's triangle passes take the icon's buffer, its depths all far
			target.resetClip();
			if (target instanceof PixelRenderer) {
				((PixelRenderer) target).clearPixelBuffer();
			}
			target.setProjection(16, 16, 512, 512);
			// the icon's own view: the model turned by its angles (depthValue, sizeY, heightOffset:
			// about x, y and z, 16384 a turn) and set viewRange straight ahead of the eye
			target.camera = new TileSettings();
			TileSettings view = new TileSettings();
			view.pa(0, 0, 0, this.depthValue, this.sizeY, this.heightOffset);
			view.tz = this.viewRange;
			model.setModel(view, null, 0);
		} finally {
			target.pixels = savedPixels;
			target.width = savedWidth;
			target.height = savedHeight;
			target.camera = savedCamera;
			target.resetClip();
		}
		// the toolkit writes colours without alpha: what the model covered is opaque, the rest clear
		for (int index = 0; index < pixels.length; index++) {
			if (pixels[index] != 0) {
				pixels[index] |= 0xff000000;
			}
		}
		if (outline != 0) {
			this.outline(pixels, 0xff000000 | outline);
		}
		if (shadow != 0) {
			for (int y = 31; y > 0; --y) {
				for (int x = 35; x > 0; --x) {
					if (pixels[y * 36 + x] == 0 && pixels[(y - 1) * 36 + x - 1] != 0) {
						pixels[y * 36 + x] = 0xff000000 | shadow;
					}
				}
			}
		}
		return pixels;
	}

	/** Colours every empty pixel that touches a drawn one. */
	private void outline(int[] pixels, int colour) {
		int[] source = pixels.clone();
		for (int y = 0; y < 32; ++y) {
			for (int x = 0; x < 36; ++x) {
				int index = y * 36 + x;
				if (source[index] == 0 && (x > 0 && source[index - 1] != 0 || x < 35 && source[index + 1] != 0
						|| y > 0 && source[index - 36] != 0 || y < 31 && source[index + 36] != 0)) {
					pixels[index] = colour;
				}
			}
		}
	}
}
