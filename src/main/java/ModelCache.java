/**
 * Caches ItemType definitions and the sprites rendered from them in three maps, each locked by
 * synchronizing on the map itself. On a miss, getSprite decodes a definition from the group
 * archive, merges its templates, rewrites restricted entries when lowDetail is off, and stores the
 * result in spriteMap. loadModel first probes softCache through buildRequest with a ModelKey
 * holding every render parameter. On a miss it renders through the definition, switching to a
 * stack variant by amount, and caches canvas sprites under a fresh key. clearAll, remove, pause
 * and release flush or sweep the caches, and setIndex and setLowDetail can call clearAll so that
 * definitions decoded under old settings are dropped.
 */
final class ModelCache {
	/** Dropped by TileKey.clearReferences; no file reads it. */
	static Object table;
    /** The billboard definitions (SpriteDefinitions.get). */
    static SpriteDefinitions spriteLoader;
    /** Model colours lit by the scene lighting; null until rebuilt (5424). */
    static int[] lit;

    /** Drops the lit colours with the scene (TileSceneRenderer.clearSceneData). */
    static final void clear(byte check) {
        lit = null;
    }
    /**
     * Upper bound on definition ids, set once by the constructor from the archive layout; zero
     * without an archive.
     */
    int sizeHint;
    /**
     * Call counters: for example, loadCount rises once per loadModel call and getCount once per
     * getSprite call, recursive template lookups included.
     */
    static int loadCount = 0;
    static int getCount = 0;
    static int releaseCount = 0;
    static int cacheCount = 0;
    static int removeCount = 0;
    static int pauseCount = 0;
    static int setCount = 0;
    static int sortCount = 0;
    static int requestCount = 0;
    static int toggleCount = 0;
    static int resetCount = 0;
    static int flushCount = 0;
    /**
     * When false, getSprite gives restricted definitions a placeholder name, actions and params;
     * toggling it goes through setLowDetail.
     */
    private boolean lowDetail;
    private ResourceCache7 indexStore;
    /**
     * Scratch key rewritten by every buildRequest so lookups allocate nothing; entries stored in
     * softCache get their own ModelKey instead, since this one changes on the next request.
     */
    private ModelKey requestKey = new ModelKey();
    /**
     * Ground actions handed to restricted definitions, with the default ground option in slot 2;
     * every restricted definition shares this one array.
     */
    private String[] namesLow;
    /**
     * Inventory actions for restricted definitions, with the default inventory option in slot 4;
     * shared the same way as namesLow.
     */
    private String[] namesHigh;
    private LruCache spriteMap = new LruCache(64);
    int sequence;
    /**
     * Rendered sprites keyed by ModelKey, filled by loadModel and probed by buildRequest.
     */
    ResourceLoader softCache = new ResourceLoader(250);
    /**
     * Passed to every getText lookup for option and name strings.
     */
    int archiveId;
    private GroupCache archive;
    GroupCache fallbackArchive;
    LruCache modelMap = new LruCache(50);

    /**
     * Writes every parameter that changes a rendered sprite into the shared requestKey and returns
     * the softCache entry for it, or null on a miss; the key records only whether a modifier
     * exists, not which one.
     */
    ColorTexture buildRequest(int itemId, int amount, Canvas3 canvas, int outline, int shadow, int check, int style, ModelBuilder2 modifier) {
        this.requestKey.hasModifier = modifier != null;
        this.requestKey.amount = amount;
        check = -94 / ((25 - check) / 39);
        this.requestKey.itemId = itemId;
        this.requestKey.shadow = shadow;
        this.requestKey.style = style;
        this.requestKey.canvasId = canvas.id;
        ++requestCount;
        this.requestKey.outline = outline;
        return (ColorTexture) this.softCache.fetchObject(100, this.requestKey);
    }

    /**
     * Stores i in sequence and clears modelMap under its lock, first flushing every cache through
     * clearAll when b >= -15; Java monitors are reentrant, so clearAll locking modelMap again
     * inside this block does not block.
     */
    void setIndex(byte b, int i) {
        ++setCount;
        this.sequence = i;
        synchronized (this.modelMap) {
            if (b >= -15) {
                this.clearAll((byte) 78);
            }
            this.modelMap.clear(false);
        }
    }

    /**
     * Does nothing when the flag is unchanged. Otherwise the new flag is kept, but caches are
     * flushed only when tick > 59; clearAll then gets -77, which is not above -64, so
     * fallbackArchive survives.
     */
    void setLowDetail(boolean enabled, byte tick) {
        ++toggleCount;
        if (enabled == this.lowDetail) {
            return;
        }

        this.lowDetail = enabled;
        if(tick<=59) {
        	return;
        }
        this.clearAll((byte) -77);
    }

    /**
     * Returns the cached definition for id or builds it; emptyId is the template id meaning no
     * template, -1 in every call made here except the alt-template data lookup, which forwards the
     * caller's emptyId.
     */
    ItemType getSprite(int emptyId, int id) {
        ++getCount;
        ItemType definition;
        synchronized (this.spriteMap) {
            definition = (ItemType) this.spriteMap.get((long) id, -124);
        }
        if (definition != null) {
            return definition;
        } else {
            byte[] data;
            synchronized (this.archive) {
                data = this.archive.getFileDataOf(SpriteTile.shiftRight(id, 0), BitAnd.apply(255, id), 1);
            }

            definition = new ItemType();
            definition.cache = this;
            definition.id = id;
            // Defaults are set before decoding, so a definition with no file data still offers the
            // default ground option in slot 2 and inventory option in slot 4.
            definition.groundActions = new String[]{null, null, ComponentFactory.groundOptionText.getText(this.archiveId, (byte) 126), null, null};
            definition.inventoryActions = new String[]{null, null, null, null, ComponentFactory.inventoryOptionText.getText(this.archiveId, (byte) 126)};
            if (data != null) {
                definition.decode(true, new ByteStream(data));
            }

            definition.postDecode(108);
            // Template lookups recurse through getSprite, so templates are decoded and cached in
            // spriteMap before being merged; applyTemplate receives the template and the linkedId
            // definition.
            if (definition.templateId != emptyId) {
                definition.applyTemplate(-78, this.getSprite(-1, definition.templateId), this.getSprite(-1, definition.linkedId));
            }

            if (definition.altTemplateId != -1) {
                definition.applyAltTemplate(this.getSprite(emptyId, definition.altTemplateDataId), this.getSprite(-1, definition.altTemplateId), (byte) 126);
            }

            // Restricted definitions are rewritten only when lowDetail is off: placeholder name,
            // no alt text, disabled, value 0 and the shared action arrays.
            if (!this.lowDetail && definition.restricted) {
                definition.name = ComponentFactory.restrictedNameText.getText(this.archiveId, (byte) 125);
                definition.altText = null;
                definition.enabled = false;
                definition.inventoryActions = this.namesHigh;
                definition.groundActions = this.namesLow;
                definition.value = 0;
                if (definition.params != null) {
                    boolean keptParam = false;
                    CacheNode2 node = definition.params.first(-15);

                    // Each param whose indexStore entry is visible is unlinked; keptParam becomes
                    // true once any hidden entry remains (or when client.controlFlag is nonzero),
                    // otherwise params becomes null rather than an empty list.
                    while (node != null) {
                        if (this.indexStore.get((int) node.key, -3934).visible) {
                            node.unlink(30604);
                            if (client.controlFlag != 0) {
                                keptParam = true;
                            }
                        } else {
                            keptParam = true;
                        }

                        node = definition.params.next(0);
                    }

                    if (!keptParam) {
                        definition.params = null;
                    }
                }
            }

            synchronized (this.spriteMap) {
                this.spriteMap.put(id, true, definition);
                return definition;
            }
        }
    }

    /**
     * Evicts id from all three caches, but only for code 256; any other code returns before
     * touching anything. With 256, code ^ 14839 equals 14583, the same argument spriteMap.remove
     * receives.
     */
    void remove(int code, int id) {
        synchronized (this.spriteMap) {
            if (code != 256)
                return;
            this.spriteMap.remove(id, 14583);
        }

        ++removeCount;
        synchronized (this.modelMap) {
            this.modelMap.remove(id, code ^ 14839);
        }

        synchronized (this.softCache) {
            this.softCache.remove(id, 0);
        }
    }

    /**
     * Resets softCache's budget; a nonzero check first loads definition 17 through getSprite with
     * 13 as the empty-template id, while softCache's lock is held.
     */
    void clearSoftCache(int check) {
        synchronized (this.softCache) {
        	if (check != 0)
                this.getSprite(13, 17);
            this.softCache.resetBudget(-1);
        }

        ++resetCount;
    }

    /**
     * fallbackArchive is dropped only when check > -64 (setIndex passes 78, setLowDetail -77). The
     * three caches are then cleared in turn, each under its own lock, so no two of these locks are
     * held together.
     */
    void clearAll(byte check) {
        synchronized (this.spriteMap) {
            if (check > -64) {
                this.fallbackArchive = null;
            }

            this.spriteMap.clear(false);
        }

        ++flushCount;
        synchronized (this.modelMap) {
            this.modelMap.clear(false);
        }

        synchronized (this.softCache) {
            this.softCache.resetBudget(-1);
        }
    }

    /**
     * Sorts keys[low..high] ascending, both ends inclusive, swapping values in step so each value
     * stays beside its key; ranges of zero or one element return at once. The middle key is the
     * pivot, parked at high during a Lomuto partition. Example: keys {3,1,2}, low 0, high 2: the
     * pivot 1 moves to the end giving {3,2,1}, no key falls below the bound, store stays 0, and
     * the final swap gives {1,2,3}.
     */
    static final void quickSort(Object[] values, int[] keys, int check, int high, int low) {
        ++sortCount;
        check = -10 / ((check - 12) / 61);
        if (low < high) {
            int middle = (high + low) / 2;
            int store = low;
            int pivot = keys[middle];
            keys[middle] = keys[high];
            keys[high] = pivot;
            Object pivotValue = values[middle];
            values[middle] = values[high];
            values[high] = pivotValue;
            // alternates ties between both sides unless the pivot is the largest int
            int tieBreak = pivot == Integer.MAX_VALUE ? 0 : 1;

            for (int index = low; index < high; ++index) {
                // Adding 1 at odd indexes sends keys equal to the pivot left there; for a pivot of
                // MAX_VALUE that +1 would wrap to MIN_VALUE, hence tieBreak 0.
                if (keys[index] < pivot + (index & tieBreak)) {
                    int key = keys[index];
                    keys[index] = keys[store];
                    keys[store] = key;
                    Object value = values[index];
                    values[index] = values[store];
                    values[store++] = value;
                }
            }

            keys[high] = keys[store];
            keys[store] = pivot;
            values[high] = values[store];
            values[store] = pivotValue;
            quickSort(values, keys, -118, store - 1, low);
            quickSort(values, keys, -56, high, store + 1);
        }
    }

    /**
     * spriteMap is always swept; modelMap's sweep and softCache's drainQueue run only for check
     * -42, the early return happening while modelMap's lock is held.
     */
    void pause(byte check) {
        synchronized (this.spriteMap) {
            this.spriteMap.sweep(true);
        }

        ++pauseCount;
        synchronized (this.modelMap) {
            if (check != -42) {
                return;
            }

            this.modelMap.sweep(true);
        }

        synchronized (this.softCache) {
            this.softCache.drainQueue(true);
        }
    }

    /**
     * Clears only modelMap, and only for check -12; releaseCount counts only those calls.
     */
    void release(byte check) {
        if (check != -12) {
            return;
        }

        synchronized (this.modelMap) {
            this.modelMap.clear(false);
        }

        ++releaseCount;
    }

    /**
     * Returns the cached sprite when buildRequest hits; otherwise renders one from the definition,
     * or returns null when renderSprite yields no pixels, and that null is not cached.
     */
    ColorTexture loadModel(BaseRenderer renderer, ModelBuilder2 modifier, Canvas3 canvas, Canvas3 altCanvas, int itemId, boolean useAltCanvas, int outline, boolean discardKey, boolean drawFlag, int shadow, int amount, int style) {
        ++loadCount;
        ColorTexture sprite = this.buildRequest(itemId, amount, canvas, outline, shadow, -18, style, modifier);
        if (discardKey) {
            this.requestKey = null;
        }

        if (sprite != null) {
            return sprite;
        } else {
            ItemType definition = this.getSprite(-1, itemId);
            // The last of the ten slots whose nonzero amount is at most amount wins. Example:
            // amounts {2, 5, 10, 0, ...} with amount 7 match slots 0 and 1, so stackVariantIds[1]
            // is drawn. Both arrays must hold at least ten entries.
            if (amount > 1 && definition.stackVariantIds != null) {
                int variantId = -1;

                for (int index = 0; index < 10; ++index) {
                    if (definition.stackVariantAmounts[index] <= amount && definition.stackVariantAmounts[index] != 0) {
                        variantId = definition.stackVariantIds[index];
                    }
                }

                if (variantId != -1) {
                    definition = this.getSprite(-1, variantId);
                }
            }

            int[] pixels = definition.renderSprite(canvas, modifier, drawFlag, shadow, style, renderer, outline, amount, 20269, altCanvas);
            if (pixels == null) {
                return null;
            } else {
                // The alt canvas is used when useAltCanvas is set, and also when
                // client.controlFlag is nonzero.
                if (!useAltCanvas) {
                    sprite = canvas.createSprite(pixels, 0, 36, 36, 32);
                    if (client.controlFlag != 0) {
                        sprite = altCanvas.createSprite(pixels, 0, 36, 36, 32);
                    }
                } else {
                    sprite = altCanvas.createSprite(pixels, 0, 36, 36, 32);
                }
                // Only sprites requested for canvas are cached, under a fresh key matching what
                // buildRequest builds, since the key holds canvas.id; alt-canvas sprites are
                // rendered again on each call.
                if (!useAltCanvas) {
                    ModelKey key = new ModelKey();
                    key.style = style;
                    key.canvasId = canvas.id;
                    key.outline = outline;
                    key.shadow = shadow;
                    key.itemId = itemId;
                    key.hasModifier = modifier != null;
                    key.amount = amount;
                    synchronized (this.softCache) {
                        this.softCache.storeObject(sprite, -17079, key);
                    }
                }

                return sprite;
            }
        }
    }

    ModelCache(GameUtil util, int archiveId, boolean lowDetail, ResourceCache7 indexStore, GroupCache archive, GroupCache fallbackArchive) {
        this.indexStore = indexStore;
        this.archiveId = archiveId;
        this.lowDetail = lowDetail;
        this.fallbackArchive = fallbackArchive;
        this.archive = archive;
        if (this.archive != null) {
            int groupCount = this.archive.getGroupCount((byte) 89);
            int lastGroup = groupCount - 1;
            // File count of the last group plus 256 per earlier group; for example, 40 groups with
            // 17 files in the last give 39 * 256 + 17 = 10001.
            this.sizeHint = this.archive.getFileCount(lastGroup, 0) + lastGroup * 256;
            if (client.controlFlag != 0) {
                this.sizeHint = 0;
            }
        } else {
            this.sizeHint = 0;
        }

        // The shared restricted-action arrays are built once, here.
        this.namesLow = new String[]{null, null, ComponentFactory.groundOptionText.getText(this.archiveId, (byte) 125), null, null};
        this.namesHigh = new String[]{null, null, null, null, ComponentFactory.inventoryOptionText.getText(this.archiveId, (byte) 125)};
    }
}
