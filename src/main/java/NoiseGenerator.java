/*
 * Builds a cell pattern over a 4096-unit texture square: generate splits the height into cellCount
 * bands with jittered edges, splits each band into gridSize pieces with jittered edges, and gives
 * each piece a random weight. sampleRow returns, per texel, the weight of the piece under it, with
 * odd and even bands shifted in opposite directions, and 0 within a margin of extent/2 of any
 * edge. decode sets the parameters and finish rebuilds the tables that sampleRow reads.
 */
import java.util.Random;

final class NoiseGenerator extends BaseTerrain {
   private int margin;
   private int offset = 0;
   static int markCount = 0;
   private int[][] weights;
   private int extent;
   private int cellCount = 8;
   private int amplitude = 204;
   private int frequencyScale;
   private int[][] levels;
   private int maxValue;
   private int stepY;
   private int stepX;
   private int gridSize;
   private int scale;
   private int[] thresholds;
   static GroupCache pool;
   static int checkCount = 0;
   static int sizeCount = 0;
   static int initCount = 0;
   static int applyCount = 0;
   static int cycleCount = 0;
   static int sampleCount = 0;

   public NoiseGenerator() {
      super(0, true);
      this.frequencyScale = 409;
      this.gridSize = 4;
      this.extent = 81;
      this.maxValue = 1024;
      this.scale = 1024;
   }

   /**
    * Calls generate with keepOffset true, so a decoded offset survives; it must run after decode
    * and before sampleRow, which reads the tables built there.
    */
   final void finish(byte check) {
      ++cycleCount;
      if(check >= -51) {
         this.sampleRow((byte) -76, -116);
      }

      this.generate(true);
   }

   final int[] sampleRow(byte check, int row) {
      // While the flow flag is set, every loop skips its first bound check.
      boolean flowFlag = client.flowFlag != 0;
      ++sampleCount;
      // The row buffer is shared; when monoRows is not dirty, the row computed earlier is returned
      // unchanged.
      int[] output = monoRows.getRow(row, (byte)26);
      int guard = -75 % ((check - 56) / 41);
      if(monoRows.dirty) {
         int cell = 0;
         int position = this.offset + TextureSize.rowPositions[row];
         // Wrap the position into 0..4096.
         if(flowFlag) {
            position += 4096;
         }

         while(position < 0) {
            position += 4096;
         }

         if(flowFlag) {
            position -= 4096;
         }

         while(position > 4096) {
            position -= 4096;
         }

         boolean skipCellCheck = flowFlag;
         // thresholds[0] is 0 and the wrapped position is at least 0, so cell ends at 1 or more
         // and previousCell is the band holding the row.
         while((skipCellCheck || cell < this.cellCount) && position >= this.thresholds[cell]) {
            ++cell;
            skipCellCheck = false;
         }

         int previousCell = cell - 1;
         boolean evenCell = (1 & cell) == 0;
         int upper = this.thresholds[cell];
         // A row closer than margin to either edge of its band falls through to filling the whole
         // row with 0.
         if(this.thresholds[cell - 1] + this.margin < position && position < upper - this.margin) {
            int column = 0;
            boolean skipColumnCheck = flowFlag;

            while(true) {
               if(!skipColumnCheck && column >= TextureSize.width) {
                  if(flowFlag) {
                     break;
                  }

                  return output;
               }

               skipColumnCheck = false;
               int level = 0;
               int shift = evenCell?this.scale:-this.scale;
               // Every shift count in this class reduces to 12, since Java uses only the low five
               // bits, so this adds stepX*shift/4096: with the defaults 1024*1024 >> 12 = 256,
               // moving odd-indexed bands by +256 and even ones by -256.
               int sample = TextureSize.columnPositions[column] - -(this.stepX * shift >> 1423691660);
               if(flowFlag) {
                  sample += 4096;
               }

               while(sample < 0) {
                  sample += 4096;
               }

               if(flowFlag) {
                  sample -= 4096;
               }

               while(sample > 4096) {
                  sample -= 4096;
               }

               boolean skipLevelCheck = flowFlag;
               while((skipLevelCheck || level < this.gridSize) && sample >= this.levels[previousCell][level]) {
                  ++level;
                  skipLevelCheck = false;
               }

               int previousLevel = level - 1;
               int nextLevel = this.levels[previousCell][level];
               // Within margin of a piece edge the texel is 0, otherwise it takes that piece's
               // weight; with extent 81 the margin is 40.
               if(this.levels[previousCell][previousLevel] + this.margin >= sample || sample >= -this.margin + nextLevel) {
                  output[column] = 0;
                  if(flowFlag) {
                     output[column] = this.weights[previousCell][previousLevel];
                  }
               } else {
                  output[column] = this.weights[previousCell][previousLevel];
               }

               ++column;
            }
         }

         ArrayUtil2.fill(output, 0, TextureSize.width, 0);
         return output;
      }

      return output;
   }

   static final boolean isSolid(int x, int y, int check) {
      ++checkCount;
      if(check != 24926) {
         markCount = 8;
      }

      return FrameRenderer.checkFlag(0, y, x) || RenderContext2.isOccupied(x, (byte) -30, y);
   }

   final void decode(int check, int type, ByteStream stream) {
      // While the flow flag is set, each setting falls through to the following ones.
      boolean flowFlag = client.flowFlag != 0;

      // Type picks one setting: 0 gridSize and 1 cellCount as bytes, 2 frequencyScale, 3
      // amplitude, 4 scale, 5 offset, 6 extent and 7 maxValue as shorts; any other type reads
      // nothing.
      switch(type) {
      case 7:
         if(!flowFlag) {
            this.maxValue = stream.readShort((byte) -126);
            break;
         }
      case 0:
         this.gridSize = stream.readByte((byte) -98);
         if(!flowFlag) {
            break;
         }
      case 1:
         this.cellCount = stream.readByte((byte) -72);
         if(!flowFlag) {
            break;
         }
      case 2:
         this.frequencyScale = stream.readShort((byte) -116);
         if(!flowFlag) {
            break;
         }
      case 3:
         this.amplitude = stream.readShort((byte) -127);
         if(!flowFlag) {
            break;
         }
      case 4:
         this.scale = stream.readShort((byte) -128);
         if(!flowFlag) {
            break;
         }
      case 5:
         this.offset = stream.readShort((byte) -127);
         if(!flowFlag) {
            break;
         }
      case 6:
         this.extent = stream.readShort((byte) -123);
         if(flowFlag) {
            this.maxValue = stream.readShort((byte) -126);
         }
      }

      if(check != 4095) {
         markCount = 87;
      }

      ++applyCount;
   }

   static final int getPreferredSize(byte check) {
      ++sizeCount;
      return check < 56?72:16;
   }

   /**
    * Seeding Random with cellCount makes equal settings give equal tables. gridSize and cellCount
    * must not be 0, as 4096 is divided by them; without keepOffset, offset is reset to 49.
    */
   private final void generate(boolean keepOffset) {
      boolean flowFlag = client.flowFlag != 0;
      ++initCount;
      Random random = new Random((long)this.cellCount);
      this.margin = this.extent / 2;
      this.stepX = 4096 / this.gridSize;
      if(!keepOffset) {
         this.offset = 49;
      }

      this.stepY = 4096 / this.cellCount;
      int halfStepX = this.stepX / 2;
      this.weights = new int[this.cellCount][this.gridSize];
      int halfStepY = this.stepY / 2;
      this.levels = new int[this.cellCount][this.gridSize + 1];
      this.thresholds = new int[this.cellCount + 1];
      this.thresholds[0] = 0;
      int cell = 0;
      boolean skipCellCheck = flowFlag;

      while(true) {
         if(!skipCellCheck && cell >= this.cellCount) {
            this.thresholds[this.cellCount] = 4096;
            return;
         }

         skipCellCheck = false;
         // ~cell is -cell-1, so this means cell > 0; band 0 keeps threshold 0 and each later edge
         // is the previous one plus stepY (512 for 8 cells) plus a jitter scaled by amplitude and
         // halfStepY.
         if(-1 > ~cell) {
            int threshold = this.thresholds[cell - 1] + this.stepY + (((NodeResolver.rollRandomInt((byte)122, 4096, random) - 2048) * this.amplitude >> 1964373612) * halfStepY >> -370555924);
            this.thresholds[cell] = threshold;
         }

         this.levels[cell][0] = 0;
         boolean skipLevelCheck = flowFlag;

         for(int level = 0; skipLevelCheck || level < this.gridSize; ++level) {
            skipLevelCheck = false;
            if(-1 > ~level) {
               int step = this.stepX + (halfStepX * ((NodeResolver.rollRandomInt((byte) -43, 4096, random) - 2048) * this.frequencyScale >> -1755208180) >> 1255900204);
               this.levels[cell][level] = this.levels[cell][level - 1] + step;
            }

            // Weight is 4096 minus a roll bounded by maxValue, or exactly 4096 when maxValue is 0
            // or less.
            this.weights[cell][level] = this.maxValue > 0?-NodeResolver.rollRandomInt((byte)127, this.maxValue, random) + 4096:4096;
         }

         // The last edge of every band is 4096, the top of the wrapped range that sampleRow
         // searches.
         this.levels[cell][this.gridSize] = 4096;
         ++cell;
      }
   }

   public static void resetPool(int check) {
      if(check != 409) {
         lastReset = 15;
      }

      pool = null;
   }

   static int lastReset = 0;
}
