// Stand-in for the Microsoft JVM's base COM interface.
package com.ms.com;

public interface IUnknown {
}
