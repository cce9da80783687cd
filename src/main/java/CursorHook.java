/*
 * Hides or shows the cursor over a component's top-level native window by putting callback in
 * place of that window's procedure (SetWindowLong index -4) through the Microsoft VM's Win32
 * bindings. applyCursor moves the hook when the top-level handle changes, restoring the previously
 * hooked window's saved procedure first. It then sends message 101024, which callback answers by
 * setting the loaded cursor or none. Messages callback does not handle go to the saved procedure,
 * or to the current procedure of an untracked window.
 */
import com.ms.awt.WComponentPeer;
import com.ms.dll.Callback;
import com.ms.dll.Root;
import com.ms.win32.User32;

import java.awt.Component;

final class CursorHook extends Callback {

	// Subclasses the top-level window so its cursor can be hidden or shown.
	final void applyCursor(int index, boolean arg1, Component arg2) {
		int topHwnd = ((WComponentPeer)arg2.getPeer()).getTopHwnd();
		if(~this.trackedHwnd != ~topHwnd || arg1 != this.cursorVisible) {
			if(!this.classRegistered) {
				this.cursorHandle = User32.LoadCursor(0, 32512);
				Root.alloc(this);
				this.classRegistered = true;
			}

			if(this.trackedHwnd != topHwnd) {
				if(this.trackedHwnd != 0) {
					this.cursorVisible = true;
					User32.SendMessage(topHwnd, 101024, 0, 0);
					synchronized(this) {
						User32.SetWindowLong(this.trackedHwnd, -4, this.originalProc);
					}
				}

				synchronized(this) {
					this.trackedHwnd = topHwnd;
					this.originalProc = User32.SetWindowLong(this.trackedHwnd, -4, this);
				}
			}

			this.cursorVisible = arg1;
			User32.SendMessage(topHwnd, 101024, 0, index);
		}
	}

	final synchronized int callback(int arg0, int arg1, int arg2, int arg3) {
		if(~this.trackedHwnd != ~arg0) {
			return User32.CallWindowProc(User32.GetWindowLong(arg0, -4), arg0, arg1, arg2, arg3);
		}
		else if(arg1 == 32 && (('\uffff' & arg3)) == 1) {
			if(this.cursorVisible) {
				User32.SetCursor(this.cursorHandle);
			}
			else {
				User32.SetCursor(0);
			}

			return 0;
		}
		else if(arg1 == 101024) {
			if(this.cursorVisible) {
				User32.SetCursor(this.cursorHandle);
			}
			else {
				User32.SetCursor(0);
			}

			return 0;
		}
		else {
			if(arg1 == 1) {
				// Message 1 resets the tracked handle to 0, so the next applyCursor hooks the
				// window again without restoring anything.
				this.trackedHwnd = 0;
				this.cursorVisible = true;
			}

			return User32.CallWindowProc(this.originalProc, arg0, arg1, arg2, arg3);
		}
	}

	final void setCursorPosition(int arg0, int arg1, int arg2) {
		if(arg2 > 0) {
			User32.SetCursorPos(arg0, arg1);
		}
	}

	private int cursorHandle;
	private volatile int originalProc;
	private boolean classRegistered;
	private volatile int trackedHwnd;
	private volatile boolean cursorVisible = true;
}
