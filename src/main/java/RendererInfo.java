/**
 * What a toolkit tells of itself (Canvas3.getRendererInfo). type holds the kind of toolkit that
 * was last made (0 is the pure-Java one).
 */
final class RendererInfo {
	static int type;
	int vendorId;
	String renderer;
	int version;
	String device;
	long driverDate;

	RendererInfo(int vendorId, String renderer, int version, String device, long driverDate) {
		this.vendorId = vendorId;
		this.renderer = renderer;
		this.version = version;
		this.device = device;
		this.driverDate = driverDate;
	}
}
