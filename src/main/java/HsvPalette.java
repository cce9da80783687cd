/**
 * Fills MapSceneLoader.indexTable once with 65536 opaque RGB colours built from hue, saturation
 * and value, under a gamma that varies slightly per run. buildPalette skips the work when the
 * table already exists, so later calls only bump callCount; clearAll nulls the other static
 * references. Each of the 512 columns encodes a hue and saturation and each of its 128 rows a
 * value.
 */
final class HsvPalette {
	
	
    static int index;
    static int[][][] palette;
    static TypeFactory sentinel;
    static ModelHeader pool;
    static ElementLoader mapLoader;
    static Object cache;
    
    static {
        sentinel = new TypeFactory(81, -1);
    }


	 static int callCount = 0;

	static final void buildPalette(int gate) {
	     int flowFlag = client.flowFlag;
	     ++callCount;
	     if(MapSceneLoader.indexTable == null) {
	        MapSceneLoader.indexTable = new int[65536];
	        // Gamma is drawn between 0.685 and 0.715.
	        double gamma = 0.7D + (Math.random() * 0.03D - 0.015D);
	        int offset = 0;
	        int column = 0;
	        if(gate < 112) {
	           return;
	        }

	        while(column < 512) {
	           // The shift count masks to 3, so the upper six bits pick one of 64 hues and the low
	           // three bits one of 8 saturations, each offset to mid-step: column 13 gives hue
	           // 1/64 + 1/128 and saturation 5/8 + 1/16.
	           float hue = (float)(column >> -839989117) / 64.0F + 0.0078125F;
	           float saturation = (float)(column & 7) / 8.0F + 0.0625F;

	           for(int row = 0; row < 128; ++row) {
	              float red = 0.0F;
	              float green = 0.0F;
	              float blue = 0.0F;
	              float value = (float)row / 128.0F;
	              float degrees = 360.0F * hue;
	              float sectorPosition = degrees / 60.0F;
	              int sectorIndex = (int)sectorPosition;
	              int sector = sectorIndex % 6;
	              float fraction = sectorPosition - (float)sectorIndex;
	              float p = value * (1.0F - saturation);
	              float q = value * (1.0F - fraction * saturation);
	              float t = value * (1.0F - (1.0F - fraction) * saturation);
	              // HSV sector to RGB; a set control flag maps sectors 2 and 5 like sector 0
	              switch(sector) {
	              case 0:
	                 red = value;
	                 green = t;
	                 blue = p;
	                 break;
	              case 1:
	                 green = value;
	                 red = q;
	                 blue = p;
	                 break;
	              case 2:
	                 blue = t;
	                 green = value;
	                 red = p;
	                 if(flowFlag != 0) {
	                    red = value;
	                    green = t;
	                    blue = p;
	                 }
	                 break;
	              case 3:
	                 green = q;
	                 red = p;
	                 blue = value;
	                 break;
	              case 4:
	                 red = t;
	                 blue = value;
	                 green = p;
	                 break;
	              case 5:
	                 green = p;
	                 red = value;
	                 blue = q;
	                 if(flowFlag != 0) {
	                    red = value;
	                    green = t;
	                    blue = p;
	                 }
	                 break;
	              }

	              // Value peaks at 127/128, so after the gamma curve and the 256 scale each
	              // channel stays within 0 to 254.
	              int r = (int)(256.0F * (float)Math.pow((double)red, gamma));
	              int g = (int)(256.0F * (float)Math.pow((double)green, gamma));
	              int b = (int)(256.0F * (float)Math.pow((double)blue, gamma));
	              // packed as opaque ARGB
	              int rgb = (r << 339680848) + (g << -410124728) + b - 16777216;
	              // offset equals column * 128 + row, so the table is laid out column by column.
	              MapSceneLoader.indexTable[offset++] = rgb;
	           }

	           ++column;
	        }
	     }

	  }
    public static void clearAll(int token) {
        mapLoader = null;
        palette = null;
        cache = null;
        sentinel = null;
        pool = null;
        // Integer division gives 0 for any token from -112 through 4, and -84 % 0 then throws
        // ArithmeticException after the fields are already cleared.
        int check = -84 % ((token - -54) / 59);
     }
	    
}
