/** The exchange offers. */
final class SlotTable {
	/** The player's exchange offer slots. */
	static ExchangeOffer[] slots = {new ExchangeOffer(), new ExchangeOffer(), new ExchangeOffer(), new ExchangeOffer(), new ExchangeOffer(), new ExchangeOffer()};
}
