/** How many friend-add requests NodeLink.processNameCommand has sent. */
final class SocialStats {
	static int errorCount;
}
