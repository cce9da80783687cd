/*
 * Switches a frame into an exclusive DirectDraw display mode, restores it, and lists the modes the
 * device reports. enumerateModes runs two enumeration passes through callbackEnumModes, sharing
 * the static modes array and modeIndex between them. The first pass only counts and the second
 * fills the array.
 */
import com.ms.awt.WComponentPeer;
import com.ms.com.IUnknown;
import com.ms.directX.DDSurfaceDesc;
import com.ms.directX.DirectDraw;
import com.ms.directX.IEnumModesCallback;
import com.ms.win32.User32;

import java.awt.Frame;

final class DisplayModeEnumerator implements IEnumModesCallback {
    private static int modeIndex;
    private static int[] modes;
    private DirectDraw directDraw = new DirectDraw();

    final void setFullscreenMode(int width, Frame frame, int refreshRate, int token, int bitCount, int height) {
        frame.setVisible(true);
        int hwnd = ((WComponentPeer)frame.getPeer()).getHwnd();
        User32.SetWindowLong(hwnd, -16, Integer.MIN_VALUE); //borderless fullscreen
        // Extended style -20 set to 0x08 keeps the window topmost; both style changes come before
        // setCooperativeLevel with 17, the fullscreen and exclusive flags.
        User32.SetWindowLong(hwnd, -20, 0x08);
        this.directDraw.setCooperativeLevel(frame, 17);
        this.directDraw.setDisplayMode(width, height, bitCount, refreshRate, 0);
        frame.setBounds(0, 0, width, height);
        frame.toFront();
        frame.requestFocus();
        if(token != 21582) {
           this.enumerateModes(true);
        }

     }

     final void restoreWindow(Frame frame, int token) {
        this.directDraw.restoreDisplayMode();
        if(token != -27740) {
           this.setFullscreenMode(56, null, -93, 108, -93, -21);
        }

        this.directDraw.setCooperativeLevel(frame, 8);
     }

     public final void callbackEnumModes(DDSurfaceDesc desc, IUnknown context) {
        if(modes != null) {
           // Each mode takes four ints in this fixed order; with modes null the same count is
           // kept, so the first pass sizes the array exactly.
           modes[modeIndex++] = desc.width;
           modes[modeIndex++] = desc.height;
           modes[modeIndex++] = desc.rgbBitCount;
           modes[modeIndex++] = desc.refreshRate;
        } else {
           modeIndex += 4;
        }

     }

     public DisplayModeEnumerator() {
        this.directDraw.initialize(null);
     }

     final int[] enumerateModes(boolean includeCurrent) {
        this.directDraw.enumDisplayModes(0, null, null, this);
        // Three reported modes leave modeIndex at 12 after the first pass, so a 12-int array is
        // allocated and filled again from index 0.
        modes = new int[modeIndex];
        modeIndex = 0;
        this.directDraw.enumDisplayModes(0, null, null, this);
        int[] displayModes = modes;
        modes = null;
        modeIndex = 0;
        if(includeCurrent) {
           this.callbackEnumModes(null, null);
        }

        return displayModes;
    }
}
