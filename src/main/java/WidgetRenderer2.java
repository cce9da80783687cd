final class WidgetRenderer2 extends AnimationFrame implements Disposable {
      // Disposable's names for the methods below.
      public final int getId(int check) {
            return getKey(check);
      }

      public final int getConfig(int check) {
            return getSlot(check);
      }

      public final int getType(byte check) {
            return getCount(check);
      }

      public final SceneRenderer getRenderer(int flags, int check, Canvas3 canvas) {
            lookupCache(flags, check, canvas);
            return null;
      }

      public final boolean isReady(boolean check) {
            return checkEnabled(check);
      }

      public final void release(boolean keep) {
            clearModel(keep);
      }

      static int vgCalls;
      static int checkCalls;
      static int noneValue = -1;
      static String pendingText = null;
      static GroupCache cachedModel;
      /** The render-animation definitions that script 4600 reads. */
      static TransformLoader definitions;
      static int dirtyCalls;
      static int slotCalls;
      static int entryCalls;
      static boolean flagged = false;
      AnimationFrame parent;
      static int layoutCalls;
      static int drawCalls;
      static int keyCalls;
      static int indexCalls;
      static int tickCalls;
      static int listenerCalls;
      static int widthCalls;

      final void bindNode(byte check, Canvas3 toolkit) {
            if(check < 91) {
                  this.isVisible(-27);
            }

            ++tickCalls;
      }

      public final boolean checkEnabled(boolean skip) {
            if(skip) {
                  return false;
            } else {
                  ++enabledCalls;
                  return false;
            }
      }

      final AnimationState lookupSprite(byte check, Canvas3 toolkit) {
            ++vgCalls;
            if(check < 121) {
                  tryMove(126, -113, 70, (Canvas3)null);
            }

            return this.parent.lookupSprite((byte)123, toolkit);
      }

      final MatchTable resolveNode(Canvas3 toolkit, byte check) {
            ++entryCalls;
            if(check >= -47) {
                  this.parent = null;
            }

            return null;
      }

      public final int getSlot(int check) {
            if(check != 20377) {
                  tryMove(-24, 4, 76, (Canvas3)null);
            }

            ++slotCalls;
            return 0;
      }

      final void copyRegion(AbstractScene region, int x, Canvas3 toolkit, int y, int check, int width, boolean clip) {
            ++layoutCalls;
            if(check != -8763) {
                  lookupCache(-12, 121, (Canvas3)null);
            }

      }
      static int refreshCalls;

      WidgetRenderer2(int keyLow, int keyHigh, int left, int top, int right, int bottom, int minX, int minY, int maxX, int maxY, AnimationFrame parent) {
            super(left, top, right, bottom, minX, minY, maxX, maxY, false, LocConfig.pack(keyHigh, keyLow, -118));
            this.parent = parent;
      }

      final void applyState(int check) {
            ++refreshCalls;
            if(check < 118) {
                  this.reset((byte)-35);
            }

      }

      public final int getCount(byte check) {
            ++widthCalls;
            if(check <= 35) {
                  this.setHandler(81, (Canvas3)null);
            }

            return 0;
      }
      static int visibleCalls;
      static int actionCalls;

      final boolean tryMove(int x, int y, int check, Canvas3 toolkit) {
            ++visibleCalls;
            if(check < 117) {
                  return false;
            } else {
                  return false;
            }
      }
      // the render-animation loader, as the model builders take it (the same as definitions)
      static TransformLoader pendingList;

      final int computeFrame(int check) {
            if(check != 3891) {
                  this.lookupCache(-65, 84, (Canvas3)null);
            }

            ++indexCalls;
            return 0;
      }

      public final void clearModel(boolean keep) {
            ++dirtyCalls;
            if(!keep) {
                  cachedModel = null;
            }

      }

      static final void drawQuad(int endX, int control1X, int control2Y, int startX, int endY, int check, int startY, int control2X, int control1Y, int color) {
            int flowFlag = client.controlFlag;
            ++drawCalls;
            boolean degenerate = control1X == startX && control1Y == startY && control2X == endX && control2Y == endY;
            if(degenerate) {
                  LinkedNode2.drawClippedLine(startY, startX, endX, endY, color, (byte)-109);
            }

            if(!degenerate || flowFlag != 0) {
                  int lastX = startX;
                  int lastY = startY;
                  int startX3 = 3 * startX;
                  int startY3 = startY * 3;
                  int control1X3 = 3 * control1X;
                  int control1Y3 = 3 * control1Y;
                  int control2X3 = 3 * control2X;
                  int control2Y3 = 3 * control2Y;
                  int cubicX = endX + control1X3 - (control2X3 - -startX);
                  int cubicY = -startY + control1Y3 + (-control2Y3 + endY);
                  int quadX = -control1X3 + (control2X3 + -control1X3 - -startX3);
                  int quadY = startY3 + -control1Y3 + (control2Y3 - control1Y3);
                  int linearX = -startX3 + control1X3;
                  int linearY = -startY3 + control1Y3;

                  // Cubic Bezier curve drawn as 32 line segments in 12-bit fixed point.
                  boolean skipCheck = flowFlag != 0;
                  for(int t = 128; skipCheck || t <= 4096; t += 128) {
                        skipCheck = false;
                        int tSquared = t * t >> 12;
                        int tCubed = t * tSquared >> 12;
                        int quadTermX = tSquared * quadX;
                        int cubicTermX = tCubed * cubicX;
                        int cubicTermY = tCubed * cubicY;
                        int quadTermY = quadY * tSquared;
                        int linearTermX = linearX * t;
                        int linearTermY = linearY * t;
                        int nextX = startX + (quadTermX + linearTermX + cubicTermX >> 12);
                        int nextY = startY + (quadTermY + linearTermY + cubicTermY >> 12);
                        LinkedNode2.drawClippedLine(lastY, lastX, nextX, nextY, color, (byte)-107);
                        lastY = nextY;
                        lastX = nextX;
                  }
            }

            if(check <= 50) {
                  drawQuad(21, 80, 70, 25, 27, -96, -7, 90, -80, 85);
            }

      }
      static int enabledCalls;
      static int lookupCalls;

      static final char mapCharCase(byte check, char ch) {
            ++charCalls;
            if(check != -85) {
                  flagged = true;
            }

            return ch == '\u00c6'?'E':(ch == '\u00e6'?'e':(ch == '\u00df'?'s':(ch == '\u0152'?'E':(ch == '\u0153'?'e':'\u0000'))));
      }

      // Disposable's names for onReset and setHandler.
      public final void precompute(int check, Canvas3 toolkit) {
         onReset(check, toolkit);
      }

      public final void release(int check, Canvas3 toolkit) {
         setHandler(check, toolkit);
      }

      public final void onReset(int check, Canvas3 toolkit) {
            if(check != 27921) {
                  this.lookupSprite((byte)-72, (Canvas3)null);
            }

            ++actionCalls;
      }
      static int charCalls;

      public final CacheEntry lookupCache(int x, int check, Canvas3 toolkit) {
            ++lookupCalls;
            if(check != 17925) {
                  flagged = false;
            }

            return null;
      }

      final boolean isVisible(int check) {
            if(check != 0) {
                  this.clearModel(true);
            }

            ++checkCalls;
            return false;
      }

      public final void setHandler(int check, Canvas3 toolkit) {
            ++listenerCalls;
            if(check != -20929) {
                  this.parent = null;
            }

      }

      public static void reset(byte check) {
            cachedModel = null;
            pendingList = null;
            pendingText = null;
            if(check != -53) {
                  drawQuad(-38, -115, 114, -90, -71, -3, 81, 106, 58, 89);
            }

      }

      public final int getKey(int check) {
            if(check != -5582) {
                  this.lookupSprite((byte)126, (Canvas3)null);
            }

            ++keyCalls;
            return 0;
      }
}
