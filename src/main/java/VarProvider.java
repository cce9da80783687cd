/**
 * The variables that NPC and loc definitions read to pick a variant: a varbit by id, and a varp
 * by id.
 */
interface VarProvider {
	int getVarbit(int id, int check);

	int getVarp(int check, int id);
}
