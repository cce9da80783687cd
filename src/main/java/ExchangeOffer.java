/** A trade exchange offer slot, as the server reports it and scripts read it (3903-3913). */
final class ExchangeOffer {
	/** Bits 0-2 the status (0 empty; 1, 2 and 5 the others that scripts test), bit 3 set for a sell offer. */
	byte state;
	/** The item offered for. */
	int primaryValue;
	int price;
	int totalCount;
	int doneCount;
	int spentAmount;

	/** 1 for a sell offer, 0 for a buy offer (3903). */
	final int readValue(byte check) {
		return (state & 8) == 8 ? 1 : 0;
	}

	final int getStatus(boolean check) {
		return state & 7;
	}
}
