/**
 * Base for handlers that hold an owning RenderContext2 and implement abstract callbacks taking
 * flags, codes and arguments. The concrete methods only count calls and, for some codes, clear the
 * owner or set lastValue. The static predicates checkFlag and matchCode test integer values
 * against fixed sets.
 */
abstract class PacketHandler {
    RenderContext2 owner;
    static int lastValue;
    static int setOwnerCount;
    static int resetCount;
    static int flagCount;
    static int clearOwnerCount;
    static int unusedK;
    static int debugCount;
    abstract void handleBoolean(boolean flag, int code);

    /**
     * Any code other than 8 clears the owner.
     */
    void setOwnerIf(int code) {
        ++setOwnerCount;
        if (code != 8) {
            this.owner = null;
        }
    }

    PacketHandler(RenderContext2 context) {
        this.owner = context;
    }

    void clearOwnerIf(boolean flag) {
        ++clearOwnerCount;
        if (flag) {
            this.owner = null;
        }
    }

    void debugAssert(byte code) {
        ++debugCount;
        // Integer division makes (code - 38) / 46 zero for codes -7 through 83, so those codes
        // throw ArithmeticException; code 127 gives 19 / 1.
        int quotient = 19 / ((code - 38) / 46);
    }

    void markFinished(byte code) {
        if (code < 72) {
            return;
        }
        ++finishCount;
    }

    abstract boolean isReady(byte code);

    abstract void handleToggle(boolean flag, int code);

    static final boolean checkFlag(boolean flag, int value) {
        ++flagCount;
        if (flag) {
            lastValue = 3;
        }
        // ~value == -5 means value 4 and ~value == -12 means value 11, so only 4, 8 and 11 match.
        return ~value == -5 || value == 8 || ~value == -12;
    }

    abstract void handleAction(int code);

    abstract void handleTriple(int first, int second, int third);

    abstract void handleWithArg(int first, int second, Texturable target);

    static int unusedD;
    void markDirty(byte code) {
        if (code > -122) {
            return;
        }
        ++unusedD;
    }

    static int finishCount;
    static int matchCount;

    static final boolean matchCode(int value, int mode) {
        ++matchCount;
        if (mode != 12) {
            return false;
        } else if (value >= 12 && ~value >= -18) {
            return true;
        } else {
            return false;
        }
    }

    void resetValue(int code) {
        ++resetCount;
        if (code > -95) {
            lastValue = -100;
        }
    }
}
