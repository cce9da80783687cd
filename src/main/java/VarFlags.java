/** Per player var, whether it is of kind 0, whose values the client keeps in file "2". */
final class VarFlags {
	static boolean[] defaults;
}
