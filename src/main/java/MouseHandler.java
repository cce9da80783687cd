/*
 * Collects AWT mouse input for one component and hands it to the game loop in batches. The
 * listener callbacks record the latest position in savedX and savedY, keep held buttons in
 * buttonState and, through queueMouseEvent, append timestamped events to eventQueueB.
 * swapInputQueues copies those live values into stateFlags, flags and savedFlags and swaps the two
 * queues. The isFlag and get methods and getNextEvent then read that frozen snapshot while new
 * input collects in the cleared queue. The static helpers handle login, a timed task list and menu
 * slot lookup.
 */
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class MouseHandler extends MouseInput implements MouseListener, MouseMotionListener, MouseWheelListener
{
	/**
	 * Each counter ending in Calls is incremented by its matching method.
	 */
	static int isFlagOneSetCalls;
	static int mouseMovedCalls;
	/**
	 * Snapshot of savedY taken by swapInputQueues and returned by getFlags.
	 */
	private int flags;
	/**
	 * Queue that getNextEvent reads; it holds the events gathered before the last swap.
	 */
	private ActorUpdater eventQueueA;
	static int detachCalls;
	static int attachCalls;
	static int isFlagThreeSetCalls;
	static int getFlagsCalls;
	/**
	 * Snapshot of buttonState from the last swap; isFlagOneSet, isFlagTwoSet and isFlagThreeSet
	 * test its bits 1, 2 and 4.
	 */
	private int stateFlags;
	static int processWidgetQueueCalls;
	static TileDrawer cachedSprite;
	static int[] cachedIntArray = new int[14];
	static int updateMousePositionCalls;
	static int mouseExitedCalls;
	static int mousePressedCalls;
	static int isFlagTwoSetCalls;
	static int mouseEnteredCalls;
	static int attemptLoginCalls;
	static int lookupSlotCalls;
	static int mouseClickedCalls;
	static int mouseDraggedCalls;
	static int getMouseButtonCalls;
	static int getNextEventCalls;
	static int swapInputQueuesCalls;
	/**
	 * Snapshot of savedX from the last swap, returned by getSavedFlags.
	 */
	private int savedFlags;
	static int getSavedFlagsCalls;
	static int mouseReleasedCalls;
	static int resetCalls;
	static int queueMouseEventCalls;
	/**
	 * savedY and savedX hold the latest pointer position, written by updateMousePosition.
	 */
	private int savedY;
	/**
	 * Buttons currently held, as bits from getMouseButton; presses set them and releases clear
	 * them.
	 */
	private int buttonState;
	/**
	 * Queue that the listener callbacks append to; it is reset each time it becomes the collecting
	 * queue.
	 */
	private ActorUpdater eventQueueB;
	private int savedX;
	private Component component;
	/**
	 * When true, each position update also queues a movement event.
	 */
	private boolean trackPosition;
	
	/**
	 * Reads the snapshot rather than the live buttonState, so the answer stays fixed until the
	 * next swapInputQueues. Any arg0 other than -7 first overwrites flags with 89.
	 */
	final boolean isFlagOneSet(int arg0)
	{
		if (arg0 != -7)
		{
			this.flags = 89;
		}

		isFlagOneSetCalls++;
		if ((1 & this.stateFlags) == 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Acts only when arg1 is 4. detach runs first so that a component attached earlier stops
	 * sending events. From the constructor, component is still null, so detach returns at once and
	 * leaves the new queues in place.
	 */
	private final void attachTo(Component arg0, int arg1)
	{
		if (arg1 != 4)
		{
			return;
		}

		this.detach((byte) 112);
		attachCalls++;
		this.component = arg0;
		this.component.addMouseListener(this);
		this.component.addMouseMotionListener(this);
		this.component.addMouseWheelListener(this);
	}
	
	/** Wheel notches add up in ResourceKind.pendingScroll until the console takes them. */
	public final synchronized void mouseWheelMoved(MouseWheelEvent event)
	{
		ResourceKind.pendingScroll += event.getWheelRotation();
	}
	
	/**
	 * Both static caches end up null whatever arg0 is, because the last assignment is
	 * unconditional.
	 */
	public static void resetCaches(int arg0)
	{
		cachedSprite = null;
		if (arg0 > -18)
		{
			cachedIntArray = null;
		}
		cachedIntArray = null;
	}
	
	/**
	 * Entering and leaving the component only update the position; button state is untouched.
	 */
	public final synchronized void mouseExited(MouseEvent arg0)
	{
		mouseExitedCalls++;
		this.updateMousePosition(arg0.getX(), -29195, arg0.getY());
	}
	
	static final void attemptLogin(byte arg0, int arg1)
	{
		attemptLoginCalls++;
		// The step and option are set before the token check, so both hold even when the token
		// path is not taken.
		LoginScreen.step = 2;
		LoginRequest.loginOption = arg1;
		long value = 0L;
		if (arg0 != -29)
		{
			cachedSprite = null;
		}

		// A saved token is URL-decoded, then Base64-decoded, and read as two longs: the first
		// becomes a name for LoginScreen.login and the second goes to SpriteData.lastKey.
		if (SessionStore.savedToken != null)
		{
			ByteStream stream = new ByteStream(RenderUtil.decodeBase64((byte) 8, PixelRenderer.urlDecode(SessionStore.savedToken, (byte) -120)));
			long token = stream.readLong(107);
			SpriteData.lastKey = stream.readLong(113);

			if (client.flowFlag == 0)
			{
				LoginScreen.login(-1, NameCodec.decodeName(token, arg0 ^ 0xFFFFFF8A), "", true);
				return;
			}
		}

		// Reached when there is no saved token, or when client.flowFlag is nonzero.
		Canvas3.reset(35, 88);
	}
	
	/**
	 * Holds the same lock as the listener callbacks, so the snapshot and the swap see one
	 * consistent set of values. Afterwards eventQueueA holds everything queued since the previous
	 * call, and the old queue is reset before it collects again.
	 */
	final synchronized void swapInputQueues(int arg0)
	{
		this.stateFlags = this.buttonState;
		swapInputQueuesCalls++;
		this.flags = this.savedY;
		this.savedFlags = this.savedX;
		ActorUpdater swap = this.eventQueueA;
		this.eventQueueA = this.eventQueueB;
		this.eventQueueB = swap;
		this.eventQueueB.reset(-1);

		// An arg0 of -124 or more also drops the component reference.
		if (arg0 >= -124)
		{
			this.component = null;
		}
	}

	/**
	 * Runs only when arg0 is 30540. It walks CacheNode2.pool from take through next until a null
	 * node, and for each node's owner decides whether to unlink it, advance it or requeue it.
	 */
	static final void processWidgetQueue(int arg0)
	{
		int state = client.flowFlag;
		processWidgetQueueCalls++;
		if (arg0 != 30540)
		{
			return;
		}

		ScreenNode node = (ScreenNode) CacheNode2.pool.take((byte) 111);
		int needNext;
		if (state != 0)
		{
			needNext = 0;
		}
		else
		{
			needNext = 1;
		}

		while (true)
		{
			if (needNext != 0)
			{
				if (node == null)
				{
					return;
				}
				needNext = 0;
				continue;
			}

			Constants owner = node.owner;
			post:
			{
				if (!owner.done)
				{
					// The complemented comparison means currentTime >= deadline; owners whose
					// deadline is still ahead are left for a later pass.
					if (~GameClock.currentTime <= ~owner.deadline)
					{
						// arg0 - 30426 is 114 here, since arg0 must be 30540 to get this far.
						owner.advance(FrameCounter.frame, arg0 - 30426);
						// When client.flowFlag is zero, an owner that finishes during advance is
						// unlinked and not requeued, while an unfinished one goes back to
						// TaskScheduler.
						if (owner.done)
						{
							node.detachNode(30604);
							if (state == 0)
							{
								break post;
							}
						}

						TaskScheduler.requeue(owner, true);
						if (state != 0)
						{
							node.detachNode(30604);
							owner.reset(0);
						}
					}
				}
				else
				{
					// An owner that is already done is unlinked and reset without being advanced.
					node.detachNode(30604);
					owner.reset(0);
				}
			}

			node = (ScreenNode) CacheNode2.pool.next(-20740);
			needNext = 1;
		}
	}
	
	// Event types: -1 for movement, 0-2 for presses, 3-5 for releases.
	private final void queueMouseEvent(int arg0, int arg1, int arg2, int arg3)
	{
		queueMouseEventCalls++;
		// Every caller in this class passes -1; any other value returns without queueing.
		if (arg1 != -1)
		{
			return;
		}

		// Callers pass y first and x third, so x lands in rank, y in primaryValue and the event
		// type in auxValue; value takes the time from FrameRenderer.getCurrentTime.
		StatTracker event = new StatTracker();
		event.rank = arg2;
		event.primaryValue = arg0;
		event.auxValue = arg3;
		event.value = FrameRenderer.getCurrentTime(0);
		// Only eventQueueB is appended to; getNextEvent reads eventQueueA.
		this.eventQueueB.addLast(event, 31316);
	}
	
	public final synchronized void mouseEntered(MouseEvent arg0)
	{
		mouseEnteredCalls++;
		this.updateMousePosition(arg0.getX(), -29195, arg0.getY());
	}
	
	// Maps AWT button masks to button bits: 1 = left, 2 = middle, 4 = right.
	private final int getMouseButton(byte arg0, MouseEvent arg1)
	{
		getMouseButtonCalls++;
		int modifiers = arg1.getModifiers();
		// Kept only for its divisor: (arg0 + 6) / 49 must be nonzero, which holds for 72, 95 and
		// 97, or the modulo throws ArithmeticException.
		int ignored = 16 % ((arg0 - -6) / 49);
		// The masks 16, 8 and 4 are InputEvent.BUTTON1_MASK, BUTTON2_MASK and BUTTON3_MASK, so
		// button3 reads the middle button and button2 the right.
		int button1 = ~(modifiers & 16) == -1 ? 0 : 1;
		int button3 = (modifiers & 8) == 0 ? 0 : 1;
		int button2 = (4 & modifiers) == 0 ? 0 : 1;
		// The middle button counts only when it is pressed alone.
		if (button3 != 0 && (button1 != 0 || button2 != 0))
		{
			button3 = 0;
		}

		// Left and right together report as 4; for example, modifiers 16 | 4 = 20 give 4, not 1.
		if (button1 != 0 && button2 != 0)
		{
			return 4;
		}
		if (button1 != 0)
		{
			return 1;
		}
		if (button3 != 0)
		{
			return 2;
		}
		if (button2 != 0)
		{
			return 4;
		}

		return 0;
	}
	
	/**
	 * No event is queued for clicks, since mousePressed and mouseReleased carry them. Popup
	 * triggers are consumed here, as in those handlers.
	 */
	public final synchronized void mouseClicked(MouseEvent arg0)
	{
		if (arg0.isPopupTrigger())
		{
			arg0.consume();
		}

		mouseClickedCalls++;
	}
	
	/**
	 * Any arg0 above -22 returns false without testing; otherwise bit 2 of the snapshot decides.
	 */
	final boolean isFlagTwoSet(int arg0)
	{
		isFlagTwoSetCalls++;
		if (arg0 > -22)
		{
			return false;
		}
		if (~(2 & this.stateFlags) == -1)
		{
			return false;
		}
		return true;
	}
	
	public final synchronized void mouseMoved(MouseEvent arg0)
	{
		this.updateMousePosition(arg0.getX(), -29195, arg0.getY());
		mouseMovedCalls++;
	}
	
	/**
	 * arg0 is x and arg2 is y. Every listener passes -29195 as arg1, which skips the
	 * mouseClicked(null) call.
	 */
	private final void updateMousePosition(int arg0, int arg1, int arg2)
	{
		if (arg1 != -29195)
		{
			this.mouseClicked(null);
		}

		this.savedY = arg2;
		this.savedX = arg0;
		updateMousePositionCalls++;
		// With trackPosition off, only the latest position is kept and motion is not queued.
		if (this.trackPosition)
		{
			this.queueMouseEvent(arg2, -1, arg0, -1);
		}
	}
	
	/**
	 * Returns the x snapshot from the last swap, not the live savedX.
	 */
	final int getSavedFlags(byte arg0)
	{
		getSavedFlagsCalls++;
		if (arg0 >= -79)
		{
			getMouseButton((byte) 97, null);
		}

		return this.savedFlags;
	}
	
	/**
	 * Returns the y snapshot from the last swap. Any arg0 other than -25 first overwrites the live
	 * savedY with 109.
	 */
	final int getFlags(byte arg0)
	{
		getFlagsCalls++;
		if (arg0 != -25)
		{
			this.savedY = 109;
		}

		return this.flags;
	}
	
	public final synchronized void mouseReleased(MouseEvent arg0)
	{
		mouseReleasedCalls++;
		int button = this.getMouseButton((byte) 72, arg0);
		// If the reported button is not among those held, the release applies to every held
		// button. For example, buttonState 5 (left and right) with a release reported as 0 queues
		// types 3 and 5 and clears both.
		if (~(button & this.buttonState) == -1)
		{
			button = this.buttonState;
		}

		// Bit 1 queues type 3, bit 4 type 5 and bit 2 type 4, each at the release point.
		if ((1 & button) != 0)
		{
			this.queueMouseEvent(arg0.getY(), -1, arg0.getX(), 3);
		}

		if (~(button & 4) != -1)
		{
			this.queueMouseEvent(arg0.getY(), -1, arg0.getX(), 5);
		}

		if (~(button & 2) != -1)
		{
			this.queueMouseEvent(arg0.getY(), -1, arg0.getX(), 4);
		}

		// Clearing the bits after queueing keeps buttonState in step with the release events just
		// sent.
		this.buttonState &= ~button;
		if (arg0.isPopupTrigger())
		{
			arg0.consume();
		}
	}

	/**
	 * Returns MenuSlots.entries[arg0] only when arg1 <= arg0 and arg0 < 100. For example, (5, 0)
	 * gives entries[5] and (100, 0) gives null.
	 */
	static final MenuEntry lookupSlot(int arg0, int arg1)
	{
		lookupSlotCalls++;
		if (arg1 <= arg0 && ~arg0 > -101)
		{
			return MenuSlots.entries[arg0];
		}
		return null;
	}
	
	/**
	 * Reads from eventQueueA, so an event shows up here only after a swapInputQueues has moved it
	 * there. Any arg0 other than -22792 clears eventQueueA first.
	 */
	final Linkable getNextEvent(int arg0)
	{
		getNextEventCalls++;
		if (arg0 != -22792)
		{
			this.eventQueueA = null;
		}

		return (Linkable) this.eventQueueA.getNode(arg0 ^ 0xFFFFA694);
	}
	
	/**
	 * When a component is attached, the motion listener is always removed. Only an arg0 of 9 or
	 * more also removes the other two listeners and clears every field, both queues included.
	 */
	private final void detach(byte arg0)
	{
		detachCalls++;
		if (this.component == null)
		{
			return;
		}
		this.component.removeMouseMotionListener(this);
		if (arg0 < 9)
		{
			return;
		}

		this.component.removeMouseListener(this);
		this.component.removeMouseWheelListener(this);
		this.stateFlags = 0;
		this.flags = 0;
		this.savedFlags = 0;
		this.eventQueueB = null;
		this.component = null;
		this.eventQueueA = null;
		this.buttonState = 0;
		this.savedY = 0;
		this.savedX = 0;
	}
	
	/**
	 * Left presses queue type 0, right (4) type 2 and middle (2) type 1, all at the press point.
	 * The button then joins buttonState so a later release can match it. A press with no mapped
	 * button queues nothing.
	 */
	public final synchronized void mousePressed(MouseEvent arg0)
	{
		int state = client.flowFlag;
		mousePressedCalls++;
		int button = this.getMouseButton((byte) 95, arg0);
		done:
		{
			if (~button != -2)
			{
				if (button == 4)
				{
					this.queueMouseEvent(arg0.getY(), -1, arg0.getX(), 2);
					if (state == 0)
					{
						break done;
					}
				}

				if (button == 2)
				{
					this.queueMouseEvent(arg0.getY(), -1, arg0.getX(), 1);
					if (state != 0)
					{
						this.queueMouseEvent(arg0.getY(), -1, arg0.getX(), 0);
					}
				}
			}
			else
			{
				this.queueMouseEvent(arg0.getY(), -1, arg0.getX(), 0);
			}
		}

		this.buttonState |= button;
		if (arg0.isPopupTrigger())
		{
			arg0.consume();
		}
	}
	
	/**
	 * Any arg0 above -17 returns false; otherwise bit 4 of the snapshot decides.
	 */
	final boolean isFlagThreeSet(int arg0)
	{
		if (arg0 > -17)
		{
			return false;
		}
		isFlagThreeSetCalls++;
		if (~(4 & this.stateFlags) == -1)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * detach(69) takes the full path, since 69 is at least 9, so all three listeners are removed
	 * and the state and queues are cleared.
	 */
	final void reset(int arg0)
	{
		resetCalls++;
		this.detach((byte) 69);

		if (arg0 != -4)
		{
			this.isFlagThreeSet(-116);
		}
	}
	
	/**
	 * Dragging updates the position like plain motion; buttons stay as mousePressed left them.
	 */
	public final synchronized void mouseDragged(MouseEvent arg0)
	{
		this.updateMousePosition(arg0.getX(), -29195, arg0.getY());
		mouseDraggedCalls++;
	}

	/**
	 * Both queues are created before attachTo registers the listeners, so callbacks that queue
	 * events find eventQueueB set.
	 */
	MouseHandler(Component target, boolean track)
	{
		this.eventQueueA = new ActorUpdater();
		this.eventQueueB = new ActorUpdater();
		this.attachTo(target, 4);
		this.trackPosition = track;
	}
}
