/**
 * Reports whether the objects found at one location are all ready, keeps a static node cache, and
 * wraps any throwable into a ResponseCodes with detail text appended.
 */
class ResourceHelper extends BaseResource {
	static int errorCount;
	static int callCount;
	static NodeCache2 cache = new NodeCache2(16);
	static Class helperClass;
	static final boolean checkAllTypes(int arg0, int arg1, int arg2, int arg3) {
		++callCount;
		Disposable disposable = (Disposable) TileLayer.getLocationModel(arg0, arg2, arg1);
		if(arg3 != 7913) {
			cache = null;
		}
		// Starting at true means a location with none of the three objects reports true. Each
		// object found is ANDed in through RenderTarget.isReady.
		boolean disposed = true;
		if(disposable != null) {
			disposed &= RenderTarget.isReady(disposable, -127);
		}
		// The Disposable class is looked up by name once and kept. A lookup failure is rethrown as
		// NoClassDefFoundError.
		if(helperClass == null) {
			try {
				helperClass = Class.forName("Disposable");
			} catch(ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
		}
		disposable = (Disposable) WidgetFactory.findObject(arg0, arg2, arg1, helperClass);
		if(disposable != null) {
			disposed &= RenderTarget.isReady(disposable, -95);
		}
		disposable = (Disposable) EntityRegistry.findEntity(arg0, arg2, arg1);
		if(disposable != null) {
			disposed &= RenderTarget.isReady(disposable, -85);
		}
		return disposed;
	}

	public static void clearCache(int arg0) {
		cache = null;
		if(arg0 != -2) {
			checkAllTypes(-13, 5, 68, -43);
		}
	}

	static final ResponseCodes wrapException(Throwable arg0, String arg1) {
		++errorCount;
		ResponseCodes wrapped;
		// An existing ResponseCodes is reused, with a space and arg1 appended to its detail.
		// String.valueOf turns a null detail into "null".
		if(arg0 instanceof ResponseCodes) {
			wrapped = (ResponseCodes) arg0;
			wrapped.detail = (new StringBuffer(String.valueOf(wrapped.detail))).append(' ').append(arg1).toString();
		} else {
			wrapped = new ResponseCodes(arg0, arg1);
		}
		return wrapped;
	}
}
