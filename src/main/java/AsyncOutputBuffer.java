import java.io.IOException;
import java.io.OutputStream;

/**
 * Ring buffer that a daemon worker drains to the stream, so write never blocks on I/O. readPos is
 * where writers add bytes and writePos is where the worker takes them.
 */
final class AsyncOutputBuffer implements Runnable {

   private int writePos = 0;
   private OutputStream output;
   private int capacity;
   private int readPos = 0;
   private byte[] buffer;
   private IOException error;
   private Thread worker;
   static int callCount;
   static int writeCount;
   static int openCount;
   static int writeCalls;
   static int flushCount;
   static int closeCount;
   static int[] pool = new int[5];
   static int runCount;

   /**
    * Setting error makes the worker stop before its next chunk, so queued bytes it has not taken
    * are not written. Later writes throw.
    */
   final void shutdown(int guard) {
	   closeCount++;
      synchronized (this) {
    	  if (guard != -1)
    		  shutdown(122);

         if (error == null) {
            error = new IOException("");
         }

         this.notifyAll();
      }

      try {
         worker.join();
      } catch (InterruptedException e) {
    	  return;
      }

   }

   static final void clearSlots(byte guard) {
	   flushCount++;
      for (int i = 0; i < 100; ++i) {
         ChannelMembers.entries[i] = null;
      }

      int unused = 72 / ((-38 - guard) / 39);
      ChannelMembers.count = 0;
   }

   final void resetOutput(byte guard) {
      output = new NullOutputStream();
      int unused = -117 / ((74 - guard) / 45);
      openCount++;
   }

   public static void releasePool(int guard) {
      pool = null;
      int unused = 25 / ((-3 - guard) / 37);
   }

   final void write(byte[] data, int length, byte guard, int offset) throws IOException {
	   writeCalls++;
      // Rejects a negative length or offset, or a range that runs past data.
      if (~length > -1 || ~offset > -1 || data.length < length + offset) {
         throw new IOException();
      }

      synchronized (this) {
         int unused = -104 / ((-73 - guard) / 38);
         if (error != null) {
            throw new IOException(error.toString());
         }

         // Free space in the ring buffer; one slot always stays empty.
         int free;
         // For example, capacity 9, readPos 5 and writePos 2 leave 9 - 5 + 2 - 1 = 5 free.
         if (writePos > readPos) {
            free = -readPos + writePos - 1;
         } else {
            free = -readPos + capacity - (-writePos - -1);
         }

         // Throws when length exceeds free space instead of waiting for room.
         if (~length < ~free) {
            throw new IOException("");
         }

         if (capacity >= length + readPos) {
            ArrayUtil2.copy(data, offset, buffer, readPos, length);
         } else {
            // The copy wraps past the end of the buffer to index 0.
            free = capacity - readPos;
            ArrayUtil2.copy(data, offset, buffer, readPos, free);
            ArrayUtil2.copy(data, offset + free, buffer, 0, length - free);
         }

         readPos = (length + readPos) % capacity;
         this.notifyAll();
      }

   }

   public final void run() {
	   runCount++;
      while (true) {
         int available;
         int firstPart;
         synchronized (this) {
            while (true) {
               if (error != null) {
                  return;
               }

               if (writePos > readPos) {
                  available = readPos + capacity - writePos;
               } else {
                  available = readPos + -writePos;
               }

               // Same as available > 0. Otherwise the worker waits for write or shutdown to notify
               // it.
               if (~available < -1) {
                  break;
               }

               try {
                  this.wait();
               } catch (InterruptedException e) {
               }
            }
         }

         // The stream is written outside the lock, so writers can keep adding bytes during slow
         // I/O.
         try {
            if (capacity >= available + writePos) {
               output.write(buffer, writePos, available);
            } else {
               firstPart = capacity - writePos;
               output.write(buffer, writePos, firstPart);
               output.write(buffer, 0, available + -firstPart);
            }
         } catch (IOException e) {
            synchronized (this) {
               // The stored failure is rethrown by the next write.
               error = e;
            }
            return;
         }

         synchronized (this) {
            writePos = (available - -writePos) % capacity;
         }
      }
   }

   /** Throws the failure the worker met while writing, if any. */
   final void checkError() throws IOException {
      synchronized (this) {
         if (error != null) {
            throw new IOException(error.toString());
         }
      }
   }

   AsyncOutputBuffer(OutputStream stream, int size) {
      output = stream;
      // One extra slot keeps a full buffer distinguishable from an empty one.
      capacity = size + 1;
      buffer = new byte[capacity];
      worker = new Thread(this);
      worker.setDaemon(true);
      this.worker.start();
   }

   static final int shiftUnsigned(int guard, int value) {
      int unused = 57 / ((75 - guard) / 50);
      callCount++;
      // The shift count is masked to 10, so 4096 gives 4.
      return value >>> 465856650;
   }

   static final void requestRoute(int sentinel, int id, int extra, int amount) {
	   writeCount++;
      // The shift count is masked to 8. For example, amount 100 with scale 128 gives 12800 >> 8 =
      // 50.
      amount = amount * Preferences.instance.soundtrackVolume >> 849271528;

      if(~id != sentinel || RouteFlags.blocked) {
          if(~id != 0 && (id != Music.currentTrack || !LinkState.checkLinked(-1799947892)) && amount != 0 && !RouteFlags.blocked) {
              RenderContext.dispatch(false, id, amount, 0, extra, false, LastModelHolder.lastModel);
              if(client.flowFlag != 0) {
                  ColorBlurFilter.reset(-128);
              }
          }
      } else {
          ColorBlurFilter.reset(-128);
      }

      Music.currentTrack = id;
   }

   /**
    * The login screen's theme (ActionEvent2.title, "scape main") by the game state, each tick
    * (client.doLogic): while the login screen shows, it is asked for until it plays (its song may
    * still be on its way from the server), and as the game begins (entered: the game's login
    * done, before the game's first packets are read, among them the game screen, whose song
    * (3201, submit) the fade would drop) it fades out. The files give requestRoute no caller;
    * these two are this project's, one for each of its branches (the theme at the title volume,
    * and -1 for none).
    */
   static final void routeTitle(int state, boolean entered) {
      if (state == 3) {
         requestRoute(0, ActionEvent2.title, 2, 255);
      } else if (state == 10 && entered) {
         requestRoute(0, -1, 2, 0);
      }
   }

   /**
    * Switches the music to group id (3201, 3204): the playing track fades out by fadeStep a tick,
    * then the new one starts at volume (0..255) of the music volume. A music volume of 0 only
    * records the track.
    */
   static final void submit(int check, int id, int fadeStep, int volume) {
      Music.currentTrack = id;
      if (Preferences.instance.musicVolume == 0 || id == -1) {
         return;
      }
      MidiSequence sequence = MidiSequence.load(LastModelHolder.lastModel, id, 0);
      if (sequence == null) {
         return;
      }
      MusicFadeSettings.step = fadeStep;
      MusicStream.current = LastModelHolder.lastModel;
      MusicQueue.next = sequence;
      MusicQueue.volume = volume * Preferences.instance.musicVolume / 255;
      MusicFader.state = MusicTrackData.current != null ? 1 : 2;
      if (MusicFader.state == 2) {
         MusicPlayer.setVolume(volume * Preferences.instance.musicVolume / 255, -1);
      }
   }
}
