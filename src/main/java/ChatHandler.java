/**
 * Packet handler whose callbacks tally each call in static counters and pass work to the owner it
 * was built with: handleToggle makes the owner active, handleAction makes it inactive, and
 * handleWithArg binds a texture and then makes a selection. Two static helpers stand apart from
 * the callbacks: one fills byte runs, and one sends pending chat text.
 */
final class ChatHandler extends PacketHandler {
    static int attachCount;
    static int updateCount;
    static int hideCount;
    static int confirmCount;
    static SceneState2[] panels;
    static ObjectPools activeEntry;
    static int closeCount;
    static int handleCount;
    static int sendCount;
    static int fillCount;

    final void handleTriple(int p, int width, int height) {
        ++this.updateCount;
        if(p != -16595) {
            panels = null;
        }
    }

    final void handleToggle(boolean silent, int codePaddingHint) {
        if(codePaddingHint <= 37) {
            reset((byte) -16);
        }
        ++this.hideCount;
        this.owner.setActive(true, 13512);
    }

    /**
     * Sets array[targetOff + sentinel] up to, but not including, array[targetOff + bound] to 1,
     * and does nothing when sentinel is not below bound.
     */
    static final void fillRun(int targetOff, int bound, byte[] array, int x, int sentinel, byte key) {
        ++fillCount;
        if(sentinel < bound) {
            if(key != 58) {
                panels = null;
            }
            targetOff += sentinel;
            // The main loop writes blocks of four and then writes the rest one byte at a time. For
            // example, sentinel 2 and bound 13 give 11 bytes: two blocks of four (11 >> 2), then
            // 11 & 3 = 3 single bytes.
            x = (bound - sentinel) >> 2;

            while (true) {
                --x;
                if (x < 0) {
                    for (x = bound - sentinel & 3; --x >= 0; array[targetOff++] = 1) {
                        ;
                    }

                    return;
                }

                array[targetOff++] = 1;
                array[targetOff++] = 1;
                array[targetOff++] = 1;
                array[targetOff++] = 1;
            }
        }
    }

    final void handleAction(int i) {
        this.owner.setActive(false, 13512);
        ++this.closeCount;
        if(i < 32) {
            panels = null;
        }
    }

    final boolean isReady(byte n) {
        ++this.confirmCount;
        if(n != 75) {
            activeEntry = null;
        }
        return true;
    }

    final void handleBoolean(boolean highNibbleFlag, int value) {
        if(value != -18) {
            return;
        }
        ++this.attachCount;
    }

    public static void reset(byte v) {
        int guard = 28 % ((44 - v) / 54);
        activeEntry = null;
        panels = null;
    }

    final void handleWithArg(int index, int code, Texturable panelReq) {
        ++this.handleCount;
        if(code == 8) {
            this.owner.bindTexture(panelReq, -2);
            // This only runs when code is 8, so the second argument to select is always 1.
            this.owner.select(index, code - 7);
        }
    }

    static final void sendChatMessage(boolean isPrivate, byte flags) {
        ++sendCount;
        // Empty pending text sends nothing. Any other text is echoed to ChatLog with a "--> "
        // prefix and handed to ClientCommands.execute. The text is then cleared, and
        // SceneSource.lastMode and TextureBuffer2.flag are zeroed.
        if(PendingName.text.length() != 0) {
            ChatLog.add(new StringBuffer("--> ").append(PendingName.text).toString(), 98);
            ClientCommands.execute(false, PendingName.text, -73, isPrivate);
            int guard = -41 / ((flags - -67) / 59);
            PendingName.text = "";
            SceneSource.lastMode = 0;
            TextureBuffer2.flag = 0;
        }

    }

    ChatHandler(RenderContext2 c) {
        super(c);
    }
}
