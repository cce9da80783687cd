/** A native peer that CallbackQueue tells, once no native work is pending, whether it was queued. */
interface Listener {
	void H(boolean enabled);
}
