// Stand-in for the Microsoft JVM's native callback base class.
package com.ms.dll;

public class Callback {
}
