// Stand-in for the Microsoft JVM's COM failure: thrown when a COM call fails.
package com.ms.com;

public final class ComFailException extends RuntimeException {
}
