/**
 * A part that is ticked and refreshed with the client (OverlayHandler).
 */
interface TickHandler {
	boolean isEnabled(byte check);

	void onTick(int check);

	void refresh(boolean force, int check);

	void flush(boolean keep);

	int getLimit(int check);
}
