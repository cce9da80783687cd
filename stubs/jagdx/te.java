// Stand-in for the Direct3D binding's result helper: tells a success code from a failure.
package jagdx;

public final class te {
	/** True for a success result: Direct3D results are negative on failure. */
	public static boolean a(int key, int result) {
		return result >= 0;
	}
}
