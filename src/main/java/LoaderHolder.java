import java.math.BigInteger;

/** The RSA exponent that the client hands to the cache index loader (ModelIndex). */
final class LoaderHolder {
	static BigInteger loader;
}
