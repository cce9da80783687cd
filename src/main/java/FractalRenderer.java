/*
 * Renders escape-time values of the Mandelbrot set one row at a time into rows supplied by
 * monoRows, in 12-bit fixed point where 4096 stands for 1.0. decode reads the four view parameters
 * (scale, maxIter, centerX, centerY), one opcode per call. sampleRow maps each column and row
 * position through these parameters before iterating. formatHttpDate and copyFloats are static
 * helpers: one formats a time from a GMT calendar, the other copies a float array.
 */
import java.util.Calendar;
import java.util.Date;

final class FractalRenderer extends BaseTerrain {
    private int maxIter;
    static boolean ready;
    private int scale;
    static int[] palette;
    static int depth;
    static int frameCount = 0;
    static FileLoader sprite;
    static boolean enabled = false;
    static int formatCalls;
    private int centerX;
    static int[][] grid;
    private int centerY;
    static int copies;

    static int stepCount;

    static {
        // Only the outer array is created here; its six rows start out null.
        grid = new int[6][];
    }

    /**
     * Fills one row with escape-time values scaled to 0..4095; points reaching maxIter - 1
     * iterations get 0. The row is recomputed only when monoRows.dirty is set; otherwise the
     * row from getRow is returned as it is.
     */
    final int[] sampleRow(byte guard, int sceneHeight) {
        int inactive = client.controlFlag;
        FractalRenderer.depth++;
        // (guard - 56) / 41 must be nonzero, so guard has to be below 16 or above 96; otherwise
        // the integer division throws ArithmeticException before any row is read.
        int i = 6 / ((guard - 56) / 41);
        int[] iterMap = monoRows.getRow(sceneHeight, (byte) 26);

        if (monoRows.dirty) {
            int x = 0;
            // The counters start at 1 only when client.controlFlag is zero, so the column bound is
            // tested before the first pixel and a width of 0 returns the row unchanged.
            int tickCounter1 = inactive != 0 ? 0 : 1;
            label92: while (true) {
                if (tickCounter1 == 0) {
                    // Mandelbrot iteration in 12-bit fixed point
                    int scaledWidth = (TextureSize.columnPositions[x] << -1360157044) / this.scale;
                    scaledWidth += this.centerX;
                    int scaledHei = (TextureSize.rowPositions[sceneHeight] << 1963558732) / this.scale;
                    scaledHei += this.centerY;
                    // zReal/zImg keep the point c, while yReal/xImg hold the running z, which
                    // starts equal to c with its squares precomputed for the first bound test.
                    int zReal = scaledWidth;
                    int zImg = scaledHei;
                    int yReal = scaledWidth;
                    int xImg = scaledHei;
                    int sqiReal = scaledWidth * scaledWidth >> 1192067052;
                    int sqiImg = scaledHei * scaledHei >> -1418312884;
                    int iter = 0;
                    int tickCounter2 = inactive != 0 ? 0 : 1;

                    while (true) {
                        if (tickCounter2 != 0) {
                            // ~(a + b) > -16385 holds exactly when a + b < 16384, i.e. |z|^2 < 4.0
                            // in this fixed point, and iteration goes on only while that holds and
                            // iter is below maxIter.
                            if (~(sqiReal - -sqiImg) > -16385 && iter < this.maxIter) {
                                tickCounter2 = 0;
                                continue;
                            }

                            // With maxIter 20, iter 5 stores (5 << 12) / 20 = 1024, while iter 19
                            // or 20 meets the maxIter - 1 test and stores 0.
                            iterMap[x] = -1 + this.maxIter <= iter ? 0 : (iter << 1511287052) / this.maxIter;
                            ++x;
                            tickCounter1 = 1;
                            continue label92;
                        }

                        // xImg is updated before yReal because 2*x*y needs the previous real part;
                        // together the steps compute z = z^2 + c using the squares from the last
                        // pass.
                        xImg = zImg + 2 * (xImg * yReal >> -1158225268);
                        yReal = zReal + sqiReal - sqiImg;
                        sqiReal = yReal * yReal >> 1116206956;
                        ++iter;
                        sqiImg = xImg * xImg >> -1296519412;
                        tickCounter2 = 1;
                    }
                }

                // ~width >= ~x is the same as x >= width, so columns 0 to width-1 are filled.
                if (~TextureSize.width >= ~x) {
                    return iterMap;
                }

                tickCounter1 = 0;
            }
        }

        return iterMap;
    }

    public static void clearTables(int guard) {
        grid = null;
        palette = null;
        FractalRenderer.sprite = null;
        // The fields are nulled before this check, so they stay cleared even when guard is from
        // -72 to 38, where (-17 - guard) / 56 is zero and the division throws.
        int i = -88 % ((-17 - guard) / 56);
    }

    final void decode(int mask, int op, ByteStream stream) {
        int inactive = client.controlFlag;
        settings: {
            centerXBlock: {
                maxIterBlock: {
                    // With client.controlFlag zero the labeled blocks act as a switch: op 0 reads
                    // scale, 1 maxIter, 2 centerX, 3 centerY, each as one short, and any other op
                    // reads nothing.
                    if (op != 0) {
                        if (op == 1) {
                            break maxIterBlock;
                        }
                        if (op == 2) {
                            break centerXBlock;
                        }
                        if (op != 3) {
                            break settings;
                        }
                        if (inactive == 0) {
                            this.centerY = stream.readShort((byte) -122);
                            break settings;
                        }
                    }
                    this.scale = stream.readShort((byte) -119);
                    if (inactive == 0) {
                        break settings;
                    }
                }
                this.maxIter = stream.readShort((byte) -124);
                if (inactive == 0) {
                    break settings;
                }
            }
            this.centerX = stream.readShort((byte) -125);
            if (inactive != 0) {
                this.centerY = stream.readShort((byte) -122);
            }
        }

        // enabled is static, so any mask other than 4095 clears it for every instance.
        if(mask != 4095) {
            FractalRenderer.enabled = false;
        }

        FractalRenderer.stepCount++;
    }

    public FractalRenderer() {
        super(0, true);
        this.centerX = 0;
        // centerY keeps its default 0; maxIter 20 and scale 1365 hold until decode replaces them.
        this.maxIter = 20;
        this.scale = 1365;
    }

    static final String formatHttpDate(int style, long time) {
        FractalRenderer.formatCalls++;
        DateUtil.gmtCalendar.setTime(new Date(time));
        // DAY_OF_WEEK counts from 1 and MONTH from 0, which is why only the weekday index gets -1.
        int weekday = DateUtil.gmtCalendar.get(Calendar.DAY_OF_WEEK);
        int day = DateUtil.gmtCalendar.get(Calendar.DAY_OF_MONTH);

        if(style != 10) {
            copyFloats(57, null, 113);
        }

        int month = DateUtil.gmtCalendar.get(Calendar.MONTH);
        int year = DateUtil.gmtCalendar.get(Calendar.YEAR);
        int hour = DateUtil.gmtCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = DateUtil.gmtCalendar.get(Calendar.MINUTE);
        int second = DateUtil.gmtCalendar.get(Calendar.SECOND);
        // Day, hour, minute and second are padded to two digits by /10 and %10 (hour 7 gives
        // "07"); the year is appended unpadded, and a literal " GMT" ends the text.
        return String.valueOf(String.valueOf((new StringBuffer()).append(DayNames.shortNames[-1 + weekday]).append(", ").append(day / 10)
                .append(day % 10).append("-").append(MonthNames.shortNames[month]).append("-").append(year).append(" ").append(hour / 10)
                .append(hour % 10).append(":").append(minute / 10).append(minute % 10).append(":").append(second / 10)
                .append(second % 10).append((" GMT"))));
    }

    static final float[] copyFloats(int key, float[] data, int length) {
        if (key != -16385)
            formatHttpDate(55, 126L);
        FractalRenderer.copies++;
        // The result has exactly length entries, copied from data starting at index 0 of both
        // arrays.
        float result[] = new float[length];
        ArrayUtil2.copy(data, 0, result, 0, length);
        return result;
    }

}
