/** The frame counter copied in when a frame config is applied (ResourceCache6.initConnection). */
final class ActiveFrame {
	static int counter;
}
