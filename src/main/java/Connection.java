/**
 * One request handed to the platform worker thread. status is 0 while pending, 1 when done with
 * result set, 2 when it failed.
 */
final class Connection {
	volatile int status = 0;
	volatile Object result;
	Connection next;
	int type;
	int intArg;
	Object objectArg;
	Object extraArg;
	long longArg;

	Connection() {
	}
}
