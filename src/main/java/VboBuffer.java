/*
 * Manages one OpenGL buffer object, falling back to a native heap buffer when the owning context
 * lacks buffer-object support. The buffer name is generated lazily on the first resize, upload or
 * map. resize and upload grow the storage and keep the owner's bufferMemoryUsed total in step.
 * mapBuffer and flushMapped bracket a direct write through the owner's staging buffer, a mapped
 * range or the heap buffer, and finalize deletes the name through the owner. The static
 * loadModelTable builds renderers for the ids in DataTables.modelIds and publishes them for lookup
 * by index.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Source;
import jaclib.memory.heap.NativeHeapBuffer;

import jaggl.MapBuffer;
import jaggl.OpenGL;

abstract class VboBuffer implements GlBufferHandle {
   /**
    * -1 means no name has been generated yet, 0 means buffer objects are unsupported and
    * heapBuffer holds the data, and any value above 0 is the name in use.
    */
   private int bufferName = -1;
   private RenderContext owner;
   private int bufferTarget;
   /**
    * Chooses between the usage hints 35040 and 35044 whenever storage is allocated.
    */
   private boolean dynamicUsage;
   // mapState: 0 = idle, 1 = staging copy pending upload, 2 = mapped or heap-backed
   Buffer mapBuffer(boolean orphan, byte code) {
      ++mapCount;
      if(this.mapState == 0) {
         this.ensureBufferName((byte)-101);
         if(this.bufferName <= 0) {
            this.mapState = 2;
            return this.heapBuffer;
         }

         OpenGL.glBindBufferARB(this.bufferTarget, this.bufferName);
         if(orphan) {
            OpenGL.glBufferDataARBub(this.bufferTarget, this.capacity, null, 0, this.dynamicUsage?35040:35044);
            if(~this.owner.stagingBuffer.d <= ~this.lastSize) {
               this.mapState = 1;
               return this.owner.stagingBuffer;
            }
         }

         MapBuffer mapper = this.owner.mappedBuffer;
         if(!mapper.a() && mapper.a(this.bufferTarget, this.lastSize, 35001)) {
            this.mapState = 2;
            return mapper;
         }
      }

      if(code != 67) {
         this.resize(-37, -39);
      }

      return null;
   }

   /**
    * ~bufferName > -1 is bufferName < 0, so a name is generated only once. The shown callers all
    * pass codes below -60, so the target is never replaced. The generated name comes back through
    * CacheHolder2.sampleBuffer[0].
    */
   private final void ensureBufferName(byte code) {
      ++genCount;
      if(~this.bufferName > -1) {
         if(code >= -60) {
            this.bufferTarget = 29;
         }

         if(this.owner.vboSupported) {
            OpenGL.glGenBuffersARB(1, CacheHolder2.sampleBuffer, 0);
            this.bufferName = CacheHolder2.sampleBuffer[0];
            OpenGL.glBindBufferARB(this.bufferTarget, this.bufferName);
         } else {
            this.bufferName = 0;
         }

      }
   }

   VboBuffer(RenderContext parent, int target, boolean dynamic) {
      this.owner = parent;
      this.bufferTarget = target;
      this.dynamicUsage = dynamic;
   }

   private int capacity;
   /**
    * State 1 uploads capacity bytes from the staging buffer. State 2 with a real name calls the
    * mapper's b() and returns its result. Heap-backed buffers just return to idle, and when
    * nothing is mapped defaultResult comes back unchanged.
    */
   boolean flushMapped(boolean defaultResult) {
      ++flushCount;
      boolean result = defaultResult;
      if(this.mapState != 0) {
         if(this.bufferName > 0) {
            OpenGL.glBindBufferARB(this.bufferTarget, this.bufferName);
            if(this.mapState != 1) {
               result = this.owner.mappedBuffer.b();
               if(client.controlFlag != 0) {
                  OpenGL.glBufferSubDataARBa(this.bufferTarget, 0, this.capacity, this.owner.stagingBuffer.getAddress());
               }
            } else {
               OpenGL.glBufferSubDataARBa(this.bufferTarget, 0, this.capacity, this.owner.stagingBuffer.getAddress());
            }
         }

         this.mapState = 0;
      }

      return result;
   }

   private NativeHeapBuffer heapBuffer;
   public int getSize(byte code) {
      if(code != 54) {
         this.resize(17, -48);
      }

      ++getSizeCount;
      return this.lastSize;
   }

   static ActorUpdater sharedPool = new ActorUpdater();
   /**
    * Only code 33 deletes. lastSize goes to the owner along with the name, and resetting the name
    * to -1 lets a later resize or upload generate a new one.
    */
   void releaseBuffer(byte code) {
      if(code != 33) {
         return;
      }

      if(this.bufferName > 0) {
         this.owner.deleteBuffer(this.bufferName, (byte)-127, this.lastSize);
         this.bufferName = -1;
      }

      ++releaseCount;
   }

   public static void releaseStatics(int code) {
      if(code <= 74) {
         loadModelTable(false, null);
      }

      keyTable = null;
      sharedPool = null;
   }

   private int mapState = 0;
   static int genCount;
   static int uploadCount;
   static int addressCount;
   static int flushCount;
   public static short[] keyTable = new short[]{(short)6798, (short)8741, (short)25238, (short)4626, (short)4550};
   /**
    * Passes 33, the one code releaseBuffer acts on, so a collected buffer deletes its name.
    */
   protected final void finalize() throws Throwable {
      ++finalizeCount;
      this.releaseBuffer((byte)33);
      super.finalize();
   }

   /**
    * Each slot index matches the id's position in DataTables.modelIds. Each id loads its entry
    * from the font metrics archive and its frames from the sprite archive, and the canvas builds a
    * renderer from both.
    */
   static final void loadModelTable(boolean clear, Canvas3 canvas) {
      int check = client.controlFlag;
      ++initCount;
      RenderSlot.slots = new PendingName[DataTables.modelIds.length];

      for(int index = 0; (check != 0 && index == 0) || index < DataTables.modelIds.length; ++index) {
         int id = DataTables.modelIds[index];
         LoginFlags flags = ArchiveReader.loadEntry(id, 0, -29213, Archives.fontMetrics);
         BaseRenderer renderer = canvas.createRenderer(flags, IndexedSprite.loadFrames(Archives.spriteArchive, id), true);
         RenderSlot.slots[index] = new PendingName(renderer, flags);
      }
      // FileCache.loadModelCached looks the fonts up under these names.
      ModelOverrides.ids = DataTables.modelIds;
      OverrideModels.models = RenderSlot.slots;

      if(clear) {
         keyTable = null;
      }

   }

   static int setSizeCount;
   /**
    * ~capacity > ~size is capacity < size, so storage only grows. With a real name, the GL storage
    * is reallocated empty and the owner's total rises by the difference: growing from 1024 to 4096
    * adds 3072. Without buffer-object support, a heap buffer of the new size replaces the old one.
    * lastSize becomes size even when no growth happens.
    */
   void resize(int size, int mode) {
      if(~this.capacity > ~size) {
         this.ensureBufferName((byte)-67);
         if(this.bufferName > 0) {
            OpenGL.glBindBufferARB(this.bufferTarget, this.bufferName);
            OpenGL.glBufferDataARBub(this.bufferTarget, size, null, 0, this.dynamicUsage?35040:35044);
            this.owner.bufferMemoryUsed += -this.capacity + size;
            if(client.controlFlag != 0) {
               this.heapBuffer = this.owner.allocateHeapBuffer(false, size, 1);
            }
         } else {
            this.heapBuffer = this.owner.allocateHeapBuffer(false, size, 1);
         }

         this.capacity = size;
      }

      if(mode != 30419) {
         this.resize(-1, -96);
      }

      ++setSizeCount;
      this.lastSize = size;
   }

   /**
    * A size above capacity reallocates the storage and copies the source in one call; a smaller
    * size overwrites from offset 0. Unlike resize, the owner's total moves here by size minus
    * lastSize, and lastSize then becomes size. It throws when there is no real buffer name.
    */
   final boolean upload(int size, Source source, byte code) {
      int check = client.controlFlag;
      ++uploadCount;
      if(code >= -79) {
         this.getSize((byte)98);
      }

      if(this.capacity < size) {
         this.ensureBufferName((byte)-120);
         if(this.bufferName <= 0) {
            throw new RuntimeException("ARGH!");
         }

         OpenGL.glBindBufferARB(this.bufferTarget, this.bufferName);
         OpenGL.glBufferDataARBa(this.bufferTarget, size, source.getAddress(), this.dynamicUsage?35040:35044);
         this.owner.bufferMemoryUsed += -this.lastSize + size;
         this.capacity = size;
         if(check == 0) {
            this.lastSize = size;
            return true;
         }
      }

      if(this.bufferName > 0) {
         OpenGL.glBindBufferARB(this.bufferTarget, this.bufferName);
         OpenGL.glBufferSubDataARBa(this.bufferTarget, 0, size, source.getAddress());
         this.owner.bufferMemoryUsed += -this.lastSize + size;
         if(check == 0) {
            this.lastSize = size;
            return true;
         }
      }

      throw new RuntimeException("ARGH!");
   }

   final long getBufferAddress(int code) {
      ++addressCount;
      if(code != 18456) {
         this.releaseBuffer((byte)-9);
      }

      // ~bufferName != -1 is bufferName != 0, so a real or not-yet-generated name yields 0, and
      // only heap-backed buffers return their native address.
      return ~this.bufferName != -1?0L:this.heapBuffer.getAddress();
   }

   final void bind(int code) {
      if(code > -114) {
         this.dynamicUsage = true;
      }

      // Without buffer-object support, nothing is bound.
      if(this.owner.vboSupported) {
         OpenGL.glBindBufferARB(this.bufferTarget, this.bufferName);
      }

      ++bindCount;
   }

   static int bindCount;
   static int finalizeCount;
   private int lastSize;
   static int getSizeCount;
   static int releaseCount;
   static int mapCount;
   static int initCount;
}
