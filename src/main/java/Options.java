/** The fourteen Option instances, in StreamSource.getDefaultArray's order. */
final class Options {
	static Option first = new Option();
	static Option second = new Option();
	static Option third = new Option();
	static Option fourth = new Option();
	static Option fifth = new Option();
	static Option sixth = new Option();
	static Option seventh = new Option();
	static Option eighth = new Option();
	static Option ninth = new Option();
	static Option tenth = new Option();
	static Option eleventh = new Option();
	static Option twelfth = new Option();
	static Option thirteenth = new Option();
	static Option fourteenth = new Option();
}
