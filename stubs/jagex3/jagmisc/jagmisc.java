// Stand-in for the native misc library: memory size and ping done in plain Java.
package jagex3.jagmisc;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import com.sun.management.OperatingSystemMXBean;

public final class jagmisc {
	/** The machine's physical memory in bytes. */
	public static long getTotalPhysicalMemory() {
		return ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
	}

	/** Round trip to the IPv4 address a.b.c.d in milliseconds, or timeout when it does not answer in time. */
	public static int ping(byte a, byte b, byte c, byte d, long timeout) throws IOException {
		InetAddress address = InetAddress.getByAddress(new byte[] { a, b, c, d });
		long start = System.nanoTime();
		if (!address.isReachable((int) timeout))
			return (int) timeout;
		return (int) ((System.nanoTime() - start) / 1000000L);
	}
}
