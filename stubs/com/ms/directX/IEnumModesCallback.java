// Stand-in for the Microsoft JVM's DirectDraw display-mode callback.
package com.ms.directX;

import com.ms.com.IUnknown;

public interface IEnumModesCallback {
	void callbackEnumModes(DDSurfaceDesc description, IUnknown context);
}
