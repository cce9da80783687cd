/**
 * Holds one tile record as a LinkedNode3: four ints cast to bytes, keeping their low eight bits,
 * an int index and two arrays kept by reference.
 */
final class TileData extends LinkedNode3
{
	byte faceA;
	byte faceB;
	byte faceC;
	byte faceD;
	int faceIndex;
	byte[] faceBytes;
	short[] faceShorts;
	
	TileData(int faceA, int faceB, int faceIndex, int faceC, int faceD, short[] faceShorts, byte[] faceBytes)
	{
		this.faceA = (byte) faceA;
		this.faceB = (byte) faceB;
		this.faceIndex = faceIndex;
		this.faceC = (byte) faceC;
		this.faceD = (byte) faceD;
		this.faceShorts = faceShorts;
		this.faceBytes = faceBytes;
	}
}
