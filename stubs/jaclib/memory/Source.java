// Stand-in for the native-memory library's data source: something whose bytes can be handed on by address.
package jaclib.memory;

public interface Source {
	long getAddress();
}
