/** The camera z that the mode 5 move eases towards. */
final class CounterTarget {
	static int counter;
}
