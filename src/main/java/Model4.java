/**
 * Holds a triangle mesh for software rendering in parallel arrays, changes it in place for
 * animation, terrain fitting, recolouring and fixed rotations, and projects it for drawing.
 * Geometry changes clear boundsValid, and lighting changes lower state, so bounds, normals and lit
 * colours are rebuilt lazily by computeBounds, computeNormals and computeLighting when next
 * needed. drawInternal culls against the view and projects vertices into per-thread scratch arrays
 * bound by bindRenderContext. It then lights the model and calls the subclass hooks prepareDraw,
 * setupDraw, drawFaces and finishRender. The flags bits decide which mutators may run, and copyTo
 * shares or copies each array according to its own flag argument.
 */
abstract class Model4 extends SceneRenderer
{
  /**
   * Vertex positions live in vertexX, vertexY and vertexZ, indexed alike. Indexes below
   * vertexCount are shaded vertices that get normals and define the bounds. Indexes from
   * vertexCount up to vertexTotal are extra vertices that move with every transform but have no
   * normal and are not in the bounds.
   */
  private int[] vertexY;
  int[] faceIndexA;
  // 0 = lighting must be recomputed, 1 = only brightness changed, 2 = lighting up to date
  private int state;
  /**
   * Number of faces in use. Face arrays taken from a cache in copyTo can be longer, so loops stop
   * at faceCount rather than at an array's length.
   */
  int faceCount;
  /**
   * Indexed by group id, each entry lists the vertex indexes that the group transforms of
   * drawPolygons and drawPolygonsMasked move together. Group ids at or beyond its length are
   * skipped.
   */
  private int[][] vertexGroups;
  int[][] faceBuckets;
  /**
   * These Model4 references are filled from the per-thread AppletHost by bindThreadModels. All of
   * them are replaced together whenever the renderer returns a different host.
   */
  Model4 lastModel;
  /**
   * Per shaded vertex, holds the sum of the length-256 normals of the smooth faces that use it,
   * with weight counting those faces. computeNormals builds it, and computeLighting sets it back
   * to null once colours are stored.
   */
  private VertexNormal[] vertexNormals;
  private int[] vertexX;
  private int vertexCount = 0;
  Model4 tempModel;
  int[] faceMaterial;
  /**
   * Holds one AppearanceSpec per label drawn on a face, parallel to projectedVerts. spec.sizeD is
   * the index of the face whose three corners place the label in drawInternal.
   */
  AppearanceSpec[] texturedFaces;
  /**
   * Indexed by group id, each entry lists indexes into projectedVerts for the label transforms of
   * types 8, 9 and 10.
   */
  private int[][] tagGroups;
  /**
   * The six min and max fields and radius cache the bounds of the shaded vertices as shorts. They
   * are only meaningful while boundsValid is true.
   */
  private short maxZ;
  /**
   * The centroid is the pivot for group rotation (type 2) and scaling (type 3). A type-0 call sets
   * it, so it must come before them in a pass of transform steps.
   */
  private int centroidZ;
  int[] faceOffset;
  boolean[] faceVisible;
  Model4 mergeModel;
  Model4 shadowModel;
  Model4 linkedModel;
  /**
   * Indexed by group id, each entry lists the face indexes whose transparency (type 5) or colour
   * (type 7) the group transforms change.
   */
  private int[][] alphaGroups;
  int[] spriteScreenX;
  int[] textureVertexN;
  private int[] cornerX;
  /**
   * Holds the object transform from the latest drawInternal or containsPoint call. It is combined
   * with renderer.camera to map model space to view space.
   */
  private TileSettings currentOrientation;
  /**
   * False means the bound fields are stale. Every geometry mutator clears it, and every bound
   * getter calls computeBounds first.
   */
  private boolean boundsValid = false;
  private short maxX;
  int[] sortKeys;
  /**
   * True while vertices hold four extra fraction bits (16 times their size) during a group
   * transform pass. finishUpdate shifts them back with rounding and clears it.
   */
  private boolean scaled;
  int[] textureVertexP;
  int[] depthOrder;
  Model4 sharedModel;
  private int centroidX;
  int[][] vertexBuckets;
  byte[] faceTypes;
  /**
   * Set when a masked type-0 call has summed a centroid. The next matrix-based type-2 or type-3
   * call maps that centroid through the matrix once and clears the flag.
   */
  private boolean centerDirty;
  byte[] faceTransparency;
  private short minZ;
  /**
   * Capability bits fixed at construction or by copyTo. Mutators throw IllegalStateException when
   * their bits are missing; for example, setTranslation needs bit 1, 2 or 4 for each axis it
   * changes, and resetState needs 0x10.
   */
  private int flags;
  /**
   * Number of texture-mapping triples held in textureVertexP, textureVertexM and textureVertexN.
   */
  private int textureMappingCount = 0;
  int[] viewX;
  int[] spriteDepth;
  /**
   * Multiplier for the 7-bit lightness of each colour, in 128ths. Lightness 100 with lightLevel 64
   * is lit as 100 * 64 >> 7 = 50.
   */
  private int lightLevel;
  byte[] faceTextureMapping;
  int[] faceOrder;
  /**
   * The AppletHost last seen by bindThreadModels. When the same host is returned again, the model
   * references are already current.
   */
  private AppletHost threadState;
  /**
   * Per shaded vertex, holds normals summed with matching vertices of another model by copyFrom.
   * Where an entry exists, computeLighting uses it in place of vertexNormals.
   */
  private VertexNormal[] mergedNormals;
  ZoomLevels[] sprites;
  private int vertexTotal;
  static int depthRange;
  int[] screenDepth;
  int[][] depthBucketFaces;
  int[] depthBucketCounts;
  int[] viewY;
  private short minX;
  SoftwareRenderer2 renderer;
  int[] faceDepths;
  private short[] faceColors;
  /**
   * The AppletHost last bound by bindRenderContext. The scratch arrays such as screenXCache are
   * aliases of its arrays, so a new host means every alias is reassigned.
   */
  AppletHost renderContext;
  int[] textureVertexM;
  short[] faceVertexA;
  /**
   * Each entry is tied to one vertex, whose index it keeps in cost. setRenderTarget writes that
   * vertex's world position into the entry or into its parent.
   */
  private PathNode[] particles;
  static int faceLimit;
  private byte defaultType;
  /**
   * Each entry is tied to three vertices. setRenderTarget writes their world positions into the
   * entry or into its target.
   */
  private ColorTable[] colorTables;
  static int vertexLimit = 4096;
  int textureCount;
  boolean[] clipFlags;
  private boolean shadeDirty;
  boolean hasTransparency;
  /**
   * Stamp per vertex of the other model in copyFrom. A value equal to mergeStamp marks a vertex
   * matched in the current merge.
   */
  private int[] edgeStamp;
  /**
   * Per-face lighting mode read by computeNormals and computeLighting. Mode 0 is smooth, with
   * three shades from vertex normals; mode 1 is flat, with one shade from the face normal; other
   * values get no computed shade. Null means every face is mode 0.
   */
  private byte[] faceShadeMode;
  /**
   * Ceiling of the largest horizontal distance sqrt(x*x + z*z) of a shaded vertex from the model
   * origin. drawInternal uses it to pad its view culling.
   */
  private short radius;
  int[] faceSpriteIndex;
  int[] faceColorA;
  int[] cornerScratch;
  int[] screenXCache;
  short[] faceTextures;
  int[] spriteScreenY;
  short[] faceVertexB;
  int[] viewZ;
  int[] faceColorC;
  ProjectedVertex[] projectedVerts;
  /**
   * Per-vertex bit mask. drawPolygonsMasked moves a vertex only when it shares a bit with the mask
   * argument, and a null array lets every vertex through.
   */
  private short[] vertexMask;
  int[] vertexWorldY;
  Model4 copyModel;
  private FaceNormal[] faceNormals;
  int[] vertexLight;
  private int centroidY;
  int[] faceColorB;
  /**
   * Guards drawInternal against concurrent draws of this model when renderer.activeSprites exceeds
   * 1. It is changed only while holding this object's monitor.
   */
  private boolean busy;
  Model4 litModel;
  /**
   * Stamp per vertex of this model in copyFrom. Vertices equal to mergeStamp were matched in the
   * latest merge.
   */
  private int[] vertexStamp;
  private int[] cornerY;
  Model4 animModel;
  private short minY;
  private short maxY;
  private int[] vertexZ;
  int[] relativeDepth;
  private int[] cornerZ;
  short[] faceVertexC;
  int[] screenYCache;
  /**
   * Increases once per copyFrom call, so stamps left in vertexStamp and edgeStamp by earlier
   * merges never equal the current value and never need clearing.
   */
  private static int mergeStamp;
  Model4 boundsModel;
  /**
   * reciprocalTable[i] holds 65536 / i for i from 1 to 4095; for example, entry 3 is 21845. Entry
   * 0 stays 0.
   */
  static int[] reciprocalTable;
  // RenderBuffers sizes its per-vertex depths bufferSize long and its face lists
  // 8191 + reciprocalScale long, so that they hold every vertex and face of the largest model.
  static int bufferSize;
  /**
   * Set to 4096 - 8191 = -4095 in the static block, so 8191 + reciprocalScale equals faceLimit.
   */
  static int reciprocalScale;
  /**
   * Divisor of the light scales in computeLighting. With contrast 768, highScale equals
   * renderer.lightDiffuse and lowScale equals renderer.brightness.
   */
  private int contrast;
  /**
   * Per-face bit mask tested against the mask argument of drawPolygonsMasked for types 5 and 7.
   * Null lets every face through.
   */
  private short[] faceMask;

  static
  {
    // Runs once at class load: faces and vertices are each limited to 4096, and bufferSize follows
    // vertexLimit.
    faceLimit = 4096;
    bufferSize = vertexLimit;
    reciprocalScale = faceLimit - 8191;
    depthRange = MathUtil.bitLength(2200, 36161);
    mergeStamp = 0;
    reciprocalTable = new int[4096];
    // Starts at 1 because index 0 would divide by zero. Integer division truncates, so entry 4095
    // is 16.
    for (int i = 1; i < 4096; i++)
    {
      reciprocalTable[i] = 65536 / i;
    }
  }

  /**
   * Applies one whole-model transform step chosen by type, without groups or the 16x fixed point.
   * Type 0 sets the pivot, 1 translates, 2 rotates, 3 scales, 5 changes transparency and 7 shifts
   * HSL colour. Types 8, 10 and 9 move, scale and rotate face labels. Any other type does nothing.
   */
  final void queueVertex(int type, int x, int y, int z)
  {
    if (type == 0)
    {
      // The pivot is the integer mean of all vertices plus the given offset. For example, x values
      // 0 and 10 with x = 5 give centroidX = 10. With no vertices, the pivot is the offset alone.
      int count = 0;
      centroidX = 0;
      centroidY = 0;
      centroidZ = 0;
      for (int v = 0; v < vertexTotal; v++)
      {
        centroidX += vertexX[v];
        centroidY += vertexY[v];
        centroidZ += vertexZ[v];
        count++;
      }
      if (count > 0)
      {
        centroidX = centroidX / count + x;
        centroidY = centroidY / count + y;
        centroidZ = centroidZ / count + z;
        return;
      }
      centroidX = x;
      centroidY = y;
      centroidZ = z;
      return;
    }
    if (type == 1)
    {
      // Adds the offset to every vertex, shaded and extra alike.
      for (int v = 0; v < vertexTotal; v++)
      {
        vertexX[v] += x;
        vertexY[v] += y;
        vertexZ[v] += z;
      }
      return;
    }
    if (type == 2)
    {
      // Each vertex is moved to the pivot, turned in the X-Y plane by z, then in the Y-Z plane by
      // x, then in the X-Z plane by y, and moved back. Angles index TrigTables, whose values are
      // 14-bit fixed point, and a zero angle skips its step.
      for (int v = 0; v < vertexTotal; v++)
      {
        vertexX[v] -= centroidX;
        vertexY[v] -= centroidY;
        vertexZ[v] -= centroidZ;
        if (z != 0)
        {
          int sin = TrigTables.sinTable[z];
          int cos = TrigTables.cosTable[z];
          // Adding 16383 before the shift keeps a zero rotation exact. With cos 16384 and sin 0, 5
          // gives (81920 + 16383) >> 14 = 5, and -5 gives (-81920 + 16383) >> 14 = -5.
          int newX = vertexY[v] * sin + vertexX[v] * cos + 16383 >> 14;
          vertexY[v] = vertexY[v] * cos - vertexX[v] * sin + 16383 >> 14;
          vertexX[v] = newX;
        }
        if (x != 0)
        {
          int sin = TrigTables.sinTable[x];
          int cos = TrigTables.cosTable[x];
          int newY = vertexY[v] * cos - vertexZ[v] * sin + 16383 >> 14;
          vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos + 16383 >> 14;
          vertexY[v] = newY;
        }
        if (y != 0)
        {
          int sin = TrigTables.sinTable[y];
          int cos = TrigTables.cosTable[y];
          int newX = vertexZ[v] * sin + vertexX[v] * cos + 16383 >> 14;
          vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin + 16383 >> 14;
          vertexX[v] = newX;
        }
        vertexX[v] += centroidX;
        vertexY[v] += centroidY;
        vertexZ[v] += centroidZ;
      }
      return;
    }
    if (type == 3)
    {
      for (int v = 0; v < vertexTotal; v++)
      {
        vertexX[v] -= centroidX;
        vertexY[v] -= centroidY;
        vertexZ[v] -= centroidZ;
        // Scale factors are in 128ths, and division truncates toward zero. x = 256 doubles an
        // offset of 10 from the pivot to 20, and x = 64 turns -3 into -1.
        vertexX[v] = vertexX[v] * x / 128;
        vertexY[v] = vertexY[v] * y / 128;
        vertexZ[v] = vertexZ[v] * z / 128;
        vertexX[v] += centroidX;
        vertexY[v] += centroidY;
        vertexZ[v] += centroidZ;
      }
      return;
    }
    if (type == 5)
    {
      for (int f = 0; f < faceCount; f++)
      {
        // Transparency changes by 8 per unit of x and is clamped to 0..255. For example, 100 with
        // x = -20 gives -60, which is stored as 0.
        int alpha = (faceTransparency[f] & 0xff) + x * 8;
        if (alpha < 0)
        {
          alpha = 0;
        }
        else if (alpha > 255)
        {
          alpha = 255;
        }
        faceTransparency[f] = (byte) alpha;
      }
      if (texturedFaces != null)
      {
        for (int s = 0; s < textureCount; s++)
        {
          AppearanceSpec spec = texturedFaces[s];
          ProjectedVertex vert = projectedVerts[s];
          // Each label's alpha byte becomes 255 minus its face's transparency, so transparency 0
          // gives an opaque label. The low 24 colour bits are kept.
          vert.colour = vert.colour & 0xffffff | 255 - (faceTransparency[spec.sizeD] & 0xff) << 24;
        }
        return;
      }
      return;
    }
    if (type == 7)
    {
      for (int f = 0; f < faceCount; f++)
      {
        int colour = faceColors[f] & 0xffff;
        // Colours pack hue in bits 10-15, saturation in bits 7-9 and lightness in bits 0-6. Hue
        // wraps modulo 64 while the other two clamp; for example, hue 60 with x = 10 becomes 6.
        int hue = colour >> 10 & 0x3f;
        int saturation = colour >> 7 & 7;
        int lightness = colour & 0x7f;
        int newHue = hue + x & 0x3f;
        int newSaturation = saturation + y;
        if (newSaturation < 0)
        {
          newSaturation = 0;
        }
        else if (newSaturation > 7)
        {
          newSaturation = 7;
        }
        int newLightness = lightness + z;
        if (newLightness < 0)
        {
          newLightness = 0;
        }
        else if (newLightness > 127)
        {
          newLightness = 127;
        }
        faceColors[f] = (short) (newHue << 10 | newSaturation << 7 | newLightness);
      }
      // Marks the stored lit colours as stale; finishUpdate relights when it sees the flag.
      shadeDirty = true;
      if (texturedFaces != null)
      {
        for (int s = 0; s < textureCount; s++)
        {
          AppearanceSpec spec = texturedFaces[s];
          ProjectedVertex vert = projectedVerts[s];
          // Labels take their low 24 bits from MapSceneLoader.indexTable, at the entry
          // PingWorker.packHsl gives for the face's new colour. Their alpha byte is kept.
          vert.colour = vert.colour & ~0xffffff | MapSceneLoader.indexTable[PingWorker.packHsl(127, faceColors[spec.sizeD] & 0xffff)] & 0xffffff;
        }
        return;
      }
      return;
    }
    if (type == 8)
    {
      for (int s = 0; s < textureCount; s++)
      {
        ProjectedVertex vert = projectedVerts[s];
        // The shift is added to the label's view-space position in drawInternal, before it is
        // divided by depth.
        vert.shiftX += x;
        vert.shiftY += y;
      }
      return;
    }
    if (type == 10)
    {
      for (int s = 0; s < textureCount; s++)
      {
        ProjectedVertex vert = projectedVerts[s];
        // Label scales are in 128ths, so x = 64 halves scaleX. drawInternal divides by depth << 7
        // to match.
        vert.scaleX = vert.scaleX * x >> 7;
        vert.scaleY = vert.scaleY * y >> 7;
      }
      return;
    }
    if (type == 9)
    {
      for (int s = 0; s < textureCount; s++)
      {
        ProjectedVertex vert = projectedVerts[s];
        // Rotation wraps within 14 bits; for example, 16000 + 1000 becomes 616.
        vert.rotation = vert.rotation + x & 0x3fff;
      }
      return;
    }
  }

  /**
   * Group version of queueVertex: applies the step for type only to the vertices, faces or labels
   * listed by the given group ids, skipping ids beyond the group table. Positional steps work on
   * vertices held at 16 times size, so a pass of calls must end with finishUpdate.
   */
  final void drawPolygons(int type, int[] groups, int x, int y, int z, int rotationOrder, boolean tweened)
  {
    int length = groups.length;
    if (type == 0)
    {
      // Offsets get four fraction bits to match the vertices, and the first positional call of a
      // pass scales every vertex once. For example, x = 10 becomes 160, a translation of 3 adds
      // 48, and finishUpdate turns 208 back into 13.
      x <<= 4;
      y <<= 4;
      z <<= 4;
      if (!scaled)
      {
        for (int v = 0; v < vertexTotal; v++)
        {
          vertexX[v] <<= 4;
          vertexY[v] <<= 4;
          vertexZ[v] <<= 4;
        }
        scaled = true;
      }
      int count = 0;
      centroidX = 0;
      centroidY = 0;
      centroidZ = 0;
      // Only vertices of the named groups count toward the pivot. A vertex listed in two groups is
      // counted twice.
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            centroidX += vertexX[v];
            centroidY += vertexY[v];
            centroidZ += vertexZ[v];
            count++;
          }
        }
      }
      if (count > 0)
      {
        centroidX = centroidX / count + x;
        centroidY = centroidY / count + y;
        centroidZ = centroidZ / count + z;
        return;
      }
      centroidX = x;
      centroidY = y;
      centroidZ = z;
      return;
    }
    if (type == 1)
    {
      x <<= 4;
      y <<= 4;
      z <<= 4;
      if (!scaled)
      {
        for (int v = 0; v < vertexTotal; v++)
        {
          vertexX[v] <<= 4;
          vertexY[v] <<= 4;
          vertexZ[v] <<= 4;
        }
        scaled = true;
      }
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            vertexX[v] += x;
            vertexY[v] += y;
            vertexZ[v] += z;
          }
        }
      }
      return;
    }
    if (type == 2)
    {
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          // Bit 0 of rotationOrder picks the order of the steps. When clear, the order is Z, then
          // X, then Y, as in queueVertex; when set, it is X, then Z, then Y.
          if ((rotationOrder & 1) == 0)
          {
            for (int k = 0; k < group.length; k++)
            {
              int v = group[k];
              vertexX[v] -= centroidX;
              vertexY[v] -= centroidY;
              vertexZ[v] -= centroidZ;
              if (z != 0)
              {
                int sin = TrigTables.sinTable[z];
                int cos = TrigTables.cosTable[z];
                int newX = vertexY[v] * sin + vertexX[v] * cos + 16383 >> 14;
                vertexY[v] = vertexY[v] * cos - vertexX[v] * sin + 16383 >> 14;
                vertexX[v] = newX;
              }
              if (x != 0)
              {
                int sin = TrigTables.sinTable[x];
                int cos = TrigTables.cosTable[x];
                int newY = vertexY[v] * cos - vertexZ[v] * sin + 16383 >> 14;
                vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos + 16383 >> 14;
                vertexY[v] = newY;
              }
              if (y != 0)
              {
                int sin = TrigTables.sinTable[y];
                int cos = TrigTables.cosTable[y];
                int newX = vertexZ[v] * sin + vertexX[v] * cos + 16383 >> 14;
                vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin + 16383 >> 14;
                vertexX[v] = newX;
              }
              vertexX[v] += centroidX;
              vertexY[v] += centroidY;
              vertexZ[v] += centroidZ;
            }
            continue;
          }
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            vertexX[v] -= centroidX;
            vertexY[v] -= centroidY;
            vertexZ[v] -= centroidZ;
            if (x != 0)
            {
              int sin = TrigTables.sinTable[x];
              int cos = TrigTables.cosTable[x];
              int newY = vertexY[v] * cos - vertexZ[v] * sin + 16383 >> 14;
              vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos + 16383 >> 14;
              vertexY[v] = newY;
            }
            if (z != 0)
            {
              int sin = TrigTables.sinTable[z];
              int cos = TrigTables.cosTable[z];
              int newX = vertexY[v] * sin + vertexX[v] * cos + 16383 >> 14;
              vertexY[v] = vertexY[v] * cos - vertexX[v] * sin + 16383 >> 14;
              vertexX[v] = newX;
            }
            if (y != 0)
            {
              int sin = TrigTables.sinTable[y];
              int cos = TrigTables.cosTable[y];
              int newX = vertexZ[v] * sin + vertexX[v] * cos + 16383 >> 14;
              vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin + 16383 >> 14;
              vertexX[v] = newX;
            }
            vertexX[v] += centroidX;
            vertexY[v] += centroidY;
            vertexZ[v] += centroidZ;
          }
        }
      }
      return;
    }
    if (type == 3)
    {
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            vertexX[v] -= centroidX;
            vertexY[v] -= centroidY;
            vertexZ[v] -= centroidZ;
            vertexX[v] = vertexX[v] * x / 128;
            vertexY[v] = vertexY[v] * y / 128;
            vertexZ[v] = vertexZ[v] * z / 128;
            vertexX[v] += centroidX;
            vertexY[v] += centroidY;
            vertexZ[v] += centroidZ;
          }
        }
      }
      return;
    }
    if (type == 5)
    {
      // Transparency steps need both the face groups and a transparency array; otherwise the call
      // does nothing.
      if (alphaGroups != null && faceTransparency != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < alphaGroups.length)
          {
            int[] group = alphaGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              int f = group[k];
              int alpha = (faceTransparency[f] & 0xff) + x * 8;
              if (alpha < 0)
              {
                alpha = 0;
              }
              else if (alpha > 255)
              {
                alpha = 255;
              }
              faceTransparency[f] = (byte) alpha;
            }
          }
        }
        if (texturedFaces != null)
        {
          for (int s = 0; s < textureCount; s++)
          {
            AppearanceSpec spec = texturedFaces[s];
            ProjectedVertex vert = projectedVerts[s];
            vert.colour = vert.colour & 0xffffff | 255 - (faceTransparency[spec.sizeD] & 0xff) << 24;
          }
          return;
        }
        return;
      }
      return;
    }
    if (type == 7)
    {
      // Colour steps need only the face groups, but faceColors must still be present. shadeDirty
      // is raised for each group handled.
      if (alphaGroups != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < alphaGroups.length)
          {
            int[] group = alphaGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              int f = group[k];
              int colour = faceColors[f] & 0xffff;
              int hue = colour >> 10 & 0x3f;
              int saturation = colour >> 7 & 7;
              int lightness = colour & 0x7f;
              int newHue = hue + x & 0x3f;
              int newSaturation = saturation + y;
              if (newSaturation < 0)
              {
                newSaturation = 0;
              }
              else if (newSaturation > 7)
              {
                newSaturation = 7;
              }
              int newLightness = lightness + z;
              if (newLightness < 0)
              {
                newLightness = 0;
              }
              else if (newLightness > 127)
              {
                newLightness = 127;
              }
              faceColors[f] = (short) (newHue << 10 | newSaturation << 7 | newLightness);
            }
            shadeDirty = true;
          }
        }
        if (texturedFaces != null)
        {
          for (int s = 0; s < textureCount; s++)
          {
            AppearanceSpec spec = texturedFaces[s];
            ProjectedVertex vert = projectedVerts[s];
            vert.colour = vert.colour & ~0xffffff | MapSceneLoader.indexTable[PingWorker.packHsl(127, faceColors[spec.sizeD] & 0xffff) & 0xffff] & 0xffffff;
          }
          return;
        }
        return;
      }
      return;
    }
    if (type == 8)
    {
      // Label steps index projectedVerts through tagGroups, and they do nothing when the model has
      // no such groups.
      if (tagGroups != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < tagGroups.length)
          {
            int[] group = tagGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              ProjectedVertex vert = projectedVerts[group[k]];
              vert.shiftX += x;
              vert.shiftY += y;
            }
          }
        }
        return;
      }
      return;
    }
    if (type == 10)
    {
      if (tagGroups != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < tagGroups.length)
          {
            int[] group = tagGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              ProjectedVertex vert = projectedVerts[group[k]];
              vert.scaleX = vert.scaleX * x >> 7;
              vert.scaleY = vert.scaleY * y >> 7;
            }
          }
        }
        return;
      }
      return;
    }
    if (type == 9 && tagGroups != null)
    {
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < tagGroups.length)
        {
          int[] group = tagGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            ProjectedVertex vert = projectedVerts[group[k]];
            vert.rotation = vert.rotation + x & 0x3fff;
          }
        }
      }
      return;
    }
  }

  /**
   * Like the other bound getters, recomputes the bounds when they are stale and returns one field,
   * here minX.
   */
  final int getRotation()
  {
    if (!boundsValid)
    {
      computeBounds();
    }
    return minX;
  }

  /**
   * True when no face uses a texture, or when the renderer reports every texture id other than -1
   * as loaded. The scan stops at the first texture that is not loaded.
   */
  final boolean isActive()
  {
    if (faceTextures == null)
    {
      return true;
    }
    for (int i = 0; i < faceTextures.length; i++)
    {
      if (faceTextures[i] != -1 && !renderer.isLoaded(faceTextures[i]))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Turns the model half a turn about the Y axis by negating X and Z, and turns the cached normals
   * the same way so they stay valid. Extra vertices have no normals. Setting state to 0 still
   * forces lighting to be recomputed.
   */
  private final void rotateY180WithNormals()
  {
    for (int i = 0; i < vertexCount; i++)
    {
      vertexX[i] = -vertexX[i];
      vertexZ[i] = -vertexZ[i];
      if (vertexNormals[i] != null)
      {
        vertexNormals[i].nx = -vertexNormals[i].nx;
        vertexNormals[i].nz = -vertexNormals[i].nz;
      }
    }
    if (faceNormals != null)
    {
      for (int i = 0; i < faceCount; i++)
      {
        if (faceNormals[i] != null)
        {
          faceNormals[i].nx = -faceNormals[i].nx;
          faceNormals[i].nz = -faceNormals[i].nz;
        }
      }
    }
    for (int v = vertexCount; v < vertexTotal; v++)
    {
      vertexX[v] = -vertexX[v];
      vertexZ[v] = -vertexZ[v];
    }
    state = 0;
    boundsValid = false;
  }

  /**
   * Maps (x, z) to (-z, x) for every vertex, then discards the normals instead of turning them.
   */
  private final void rotateY270()
  {
    for (int i = 0; i < vertexTotal; i++)
    {
      int z = vertexZ[i];
      vertexZ[i] = vertexX[i];
      vertexX[i] = -z;
    }
    invalidateNormals();
  }

  /**
   * Rotates all vertices in the X-Y plane by a TrigTables angle and discards the normals; it needs
   * flag bits 1 and 2. The plain shift floors the 14-bit products, unlike the rounded shifts of
   * queueVertex.
   */
  final void setAlpha(int angle)
  {
    if ((flags & 3) != 3)
    {
      throw new IllegalStateException();
    }
    int sin = TrigTables.sinTable[angle];
    int cos = TrigTables.cosTable[angle];
    for (int v = 0; v < vertexTotal; v++)
    {
      int newX = vertexY[v] * sin + vertexX[v] * cos >> 14;
      vertexY[v] = vertexY[v] * cos - vertexX[v] * sin >> 14;
      vertexX[v] = newX;
    }
    invalidateNormals();
  }

  /**
   * Shares normals between this model and other, placed at offset (dx, dy, dz). For every pair of
   * shaded vertices at the same position, both used by smooth faces, each adds the other's normal
   * sum to its own merged normal. Lighting is then smooth across the join. Both models need flag
   * 0x10000.
   */
  final void copyFrom(SceneRenderer other, int dx, int dy, int dz, boolean markFaces)
  {
    // other must be a Model4; otherwise the cast throws.
    Model4 model = (Model4) other;
    if ((flags & 0x10000) != 65536)
    {
      throw new IllegalStateException("");
    }
    if ((model.flags & 0x10000) != 65536)
    {
      throw new IllegalStateException("");
    }
    // Binds this thread's scratch arrays first, because vertexStamp and edgeStamp come from them.
    bindRenderContext(Thread.currentThread());
    // Bounds and normals of both models must be current before positions and weights are compared.
    computeBounds();
    computeNormals();
    model.computeBounds();
    model.computeNormals();
    mergeStamp++;
    int matches = 0;
    int[] otherX = model.vertexX;
    int otherCount = model.vertexCount;
    for (int v = 0; v < vertexCount; v++)
    {
      VertexNormal normal = vertexNormals[v];
      // A weight of 0 means no smooth face uses the vertex, so it is never matched.
      if (normal.weight != 0)
      {
        int y = vertexY[v] - dy;
        // The offset vertex must fall inside the other model's bounds before the linear search
        // over the other model's vertices. That search needs exact X, Y and Z equality.
        if (y >= model.minY && y <= model.maxY)
        {
          int x = vertexX[v] - dx;
          if (x >= model.minX && x <= model.maxX)
          {
            int z = vertexZ[v] - dz;
            if (z >= model.minZ && z <= model.maxZ)
            {
              for (int u = 0; u < otherCount; u++)
              {
                VertexNormal otherNormal = model.vertexNormals[u];
                if (x == otherX[u] && z == model.vertexZ[u] && y == model.vertexY[u] && otherNormal.weight != 0)
                {
                  if (mergedNormals == null)
                  {
                    mergedNormals = new VertexNormal[vertexCount];
                  }
                  if (model.mergedNormals == null)
                  {
                    model.mergedNormals = new VertexNormal[otherCount];
                  }
                  // A merged normal starts as a new VertexNormal built from the vertex's own
                  // normal the first time the vertex matches, and then collects the partner's sum.
                  // A vertex matching several partners collects each of them.
                  VertexNormal merged = mergedNormals[v];
                  if (merged == null)
                  {
                    merged = mergedNormals[v] = new VertexNormal(normal);
                  }
                  VertexNormal otherMerged = model.mergedNormals[u];
                  if (otherMerged == null)
                  {
                    otherMerged = model.mergedNormals[u] = new VertexNormal(otherNormal);
                  }
                  merged.nx += otherNormal.nx;
                  merged.ny += otherNormal.ny;
                  merged.nz += otherNormal.nz;
                  merged.weight += otherNormal.weight;
                  otherMerged.nx += normal.nx;
                  otherMerged.ny += normal.ny;
                  otherMerged.nz += normal.nz;
                  otherMerged.weight += normal.weight;
                  matches++;
                  vertexStamp[v] = mergeStamp;
                  edgeStamp[u] = mergeStamp;
                }
              }
            }
          }
        }
      }
    }
    // With at least three matched pairs and markFaces set, faces whose three corners all matched
    // in this call get shade mode 2 in both models. computeLighting then gives those faces no
    // computed shade.
    if (matches >= 3 && markFaces)
    {
      for (int f = 0; f < faceCount; f++)
      {
        if (vertexStamp[faceVertexA[f]] == mergeStamp && vertexStamp[faceVertexB[f]] == mergeStamp && vertexStamp[faceVertexC[f]] == mergeStamp)
        {
          if (faceShadeMode == null)
          {
            faceShadeMode = new byte[faceCount];
          }
          faceShadeMode[f] = 2;
        }
      }
      for (int f = 0; f < model.faceCount; f++)
      {
        if (edgeStamp[model.faceVertexA[f]] == mergeStamp && edgeStamp[model.faceVertexB[f]] == mergeStamp && edgeStamp[model.faceVertexC[f]] == mergeStamp)
        {
          if (model.faceShadeMode == null)
          {
            model.faceShadeMode = new byte[model.faceCount];
          }
          model.faceShadeMode[f] = 2;
        }
      }
      return;
    }
  }

  final void clearState()
  {
  }

  /**
   * Shared body of the draw entry points: culls the model by a padded vertical segment, projects
   * every vertex and label, fills the capsule bounds when given, then lights the model and hands
   * the faces to the subclass. A fixedDepth of -1 divides each point by its own depth; any other
   * value divides every point by fixedDepth.
   */
  private final void drawInternal(Canvas4 orientation, CapsuleRegion bounds, ClipRegion clip, int fixedDepth, int drawFlags)
  {
    if (vertexCount < 1)
    {
      return;
    }
    // The orientation must be a TileSettings; otherwise the cast throws.
    currentOrientation = (TileSettings) orientation;
    TileSettings camera = renderer.camera;
    if (!boundsValid)
    {
      computeBounds();
    }
    // Checks whether the orientation's rotation is the identity (16384 is 1.0 in 14-bit fixed
    // point). If so, the combined rotation can use the camera rows directly.
    boolean identity = false;
    if (currentOrientation.m00 == 16384 && currentOrientation.m01 == 0 && currentOrientation.m02 == 0 && currentOrientation.m10 == 0 && currentOrientation.m11 == 16384 && currentOrientation.m12 == 0 && currentOrientation.m20 == 0 && currentOrientation.m21 == 0
        && currentOrientation.m22 == 16384)
    {
      identity = true;
    }
    // depthBase is the view depth of the model origin in 14-bit fixed point, and depthY is the
    // depth change per unit of model Y. The same pair is built below for screen X and Y.
    int depthBase = (camera.tz << 14) + camera.m20 * currentOrientation.tx + camera.m21 * currentOrientation.ty + camera.m22 * currentOrientation.tz;
    int depthY = identity ? camera.m21 : camera.m20 * currentOrientation.m01 + camera.m21 * currentOrientation.m11 + camera.m22 * currentOrientation.m21 >> 14;
    // The model is culled as a vertical segment from minY to maxY, padded by radius. For example,
    // end depths 500 and 600 with radius 50 give near 450 and far 650.
    int depthAtMinY = depthBase + this.minY * depthY >> 14;
    int depthAtMaxY = depthBase + this.maxY * depthY >> 14;
    int nearDepth;
    int farDepth;
    if (depthAtMinY > depthAtMaxY)
    {
      nearDepth = depthAtMaxY - radius;
      farDepth = depthAtMinY + radius;
    }
    else
    {
      nearDepth = depthAtMinY - radius;
      farDepth = depthAtMaxY + radius;
    }
    // Nothing is drawn when the whole range lies beyond renderer.effectiveFar or nearer than
    // renderer.nearPlane.
    if (nearDepth >= renderer.effectiveFar)
    {
      return;
    }
    if (farDepth <= renderer.nearPlane)
    {
      return;
    }
    int xBase = (camera.tx << 14) + camera.m00 * currentOrientation.tx + camera.m01 * currentOrientation.ty + camera.m02 * currentOrientation.tz;
    int xY = identity ? camera.m01 : camera.m00 * currentOrientation.m01 + camera.m01 * currentOrientation.m11 + camera.m02 * currentOrientation.m21 >> 14;
    int xAtMinY = xBase + this.minY * xY >> 14;
    int xAtMaxY = xBase + this.maxY * xY >> 14;
    int leftEdge;
    int rightEdge;
    if (xAtMinY > xAtMaxY)
    {
      // Edges are premultiplied by the focal length. Below, they are divided by farDepth, or by
      // fixedDepth when the caller set one, before being compared with the view rectangle.
      leftEdge = (xAtMaxY - radius) * renderer.focalX;
      rightEdge = (xAtMinY + radius) * renderer.focalX;
    }
    else
    {
      leftEdge = (xAtMinY - radius) * renderer.focalX;
      rightEdge = (xAtMaxY + radius) * renderer.focalX;
    }
    if (fixedDepth == -1)
    {
      if (leftEdge / farDepth >= renderer.viewRight)
      {
        return;
      }
      if (rightEdge / farDepth <= renderer.viewLeft)
      {
        return;
      }
    }
    else
    {
      if (leftEdge / fixedDepth >= renderer.viewRight)
      {
        return;
      }
      if (rightEdge / fixedDepth <= renderer.viewLeft)
      {
        return;
      }
    }
    int yBase = (camera.ty << 14) + camera.m10 * currentOrientation.tx + camera.m11 * currentOrientation.ty + camera.m12 * currentOrientation.tz;
    int yY = identity ? camera.m11 : camera.m10 * currentOrientation.m01 + camera.m11 * currentOrientation.m11 + camera.m12 * currentOrientation.m21 >> 14;
    int yAtMinY = yBase + this.minY * yY >> 14;
    int yAtMaxY = yBase + this.maxY * yY >> 14;
    int topEdge;
    int bottomEdge;
    if (yAtMinY > yAtMaxY)
    {
      topEdge = (yAtMaxY - radius) * renderer.focalY;
      bottomEdge = (yAtMinY + radius) * renderer.focalY;
    }
    else
    {
      topEdge = (yAtMinY - radius) * renderer.focalY;
      bottomEdge = (yAtMaxY + radius) * renderer.focalY;
    }
    if (fixedDepth == -1)
    {
      if (topEdge / farDepth >= renderer.viewBottom)
      {
        return;
      }
      if (bottomEdge / farDepth <= renderer.viewTop)
      {
        return;
      }
    }
    else
    {
      if (topEdge / fixedDepth >= renderer.viewBottom)
      {
        return;
      }
      if (bottomEdge / fixedDepth <= renderer.viewTop)
      {
        return;
      }
    }
    int xX;
    int yX;
    int zX;
    int xZ;
    int yZ;
    int zZ;
    if (identity)
    {
      xX = camera.m00;
      yX = camera.m10;
      zX = camera.m20;
      xZ = camera.m02;
      yZ = camera.m12;
      zZ = camera.m22;
    }
    else
    {
      xX = camera.m00 * currentOrientation.m00 + camera.m01 * currentOrientation.m10 + camera.m02 * currentOrientation.m20 >> 14;
      yX = camera.m10 * currentOrientation.m00 + camera.m11 * currentOrientation.m10 + camera.m12 * currentOrientation.m20 >> 14;
      zX = camera.m20 * currentOrientation.m00 + camera.m21 * currentOrientation.m10 + camera.m22 * currentOrientation.m20 >> 14;
      xZ = camera.m00 * currentOrientation.m02 + camera.m01 * currentOrientation.m12 + camera.m02 * currentOrientation.m22 >> 14;
      yZ = camera.m10 * currentOrientation.m02 + camera.m11 * currentOrientation.m12 + camera.m12 * currentOrientation.m22 >> 14;
      zZ = camera.m20 * currentOrientation.m02 + camera.m21 * currentOrientation.m12 + camera.m22 * currentOrientation.m22 >> 14;
    }
    // When renderer.activeSprites is above 1, draws of this model are serialised. A thread waits
    // on this object until busy clears, retrying after an interrupt, and the flag is released at
    // the end of the draw.
    if (renderer.activeSprites > 1)
    {
      synchronized (this)
      {
        while (busy)
        {
          try
          {
            wait();
          }
          catch (InterruptedException e)
          {
          }
        }
        busy = true;
      }
    }
    // The scratch arrays must belong to this thread's host before any projection is written.
    bindRenderContext(Thread.currentThread());
    int focalX = renderer.focalX;
    int focalY = renderer.focalY;
    int nearPlane = renderer.nearPlane;
    int spriteCount = 0;
    if (clip != null)
    {
      // Each entry's position has 12 fraction bits and is transformed by the camera alone. Every
      // entry is stored in sprites, but screen position and depth are only written for entries at
      // or beyond the near plane. Those entries also widen the near and far depth range.
      for (ZoomLevels sprite = (ZoomLevels) clip.entries.getFirst(84); sprite != null; sprite = (ZoomLevels) clip.entries.getNext(4096))
      {
        int sx = sprite.level >> 12;
        int sy = sprite.offset >> 12;
        int sz = sprite.cap >> 12;
        int px = camera.tx + (camera.m00 * sx + camera.m01 * sy + camera.m02 * sz >> 14);
        int py = camera.ty + (camera.m10 * sx + camera.m11 * sy + camera.m12 * sz >> 14);
        int pz = camera.tz + (camera.m20 * sx + camera.m21 * sy + camera.m22 * sz >> 14);
        if (pz >= nearPlane)
        {
          spriteScreenX[spriteCount] = renderer.originX + px * focalX / pz;
          spriteScreenY[spriteCount] = renderer.originY + py * focalY / pz;
          spriteDepth[spriteCount] = pz;
          if (pz < nearDepth)
          {
            nearDepth = pz;
          }
          else if (pz > farDepth)
          {
            farDepth = pz;
          }
        }
        sprites[spriteCount++] = sprite;
      }
    }
    boolean clipped = false;
    // View-space copies are kept only when the model reaches the near plane or has texture
    // mappings, particles or colour tables.
    boolean needView = nearDepth <= renderer.nearPlane || textureMappingCount > 0 || particles != null || colorTables != null;
    // Subclass hook that runs before any vertex is projected.
    prepareDraw();
    if (fixedDepth == -1)
    {
      for (int v = 0; v < vertexTotal; v++)
      {
        int x = vertexX[v];
        int y = vertexY[v];
        int z = vertexZ[v];
        // Screen position is the origin plus the view position times the focal length over depth.
        // For example, px 100, focalX 512 and depth 1024 give originX + 50.
        int px = xBase + xX * x + xY * y + xZ * z >> 14;
        int py = yBase + yX * x + yY * y + yZ * z >> 14;
        int depth = depthBase + zX * x + depthY * y + zZ * z >> 14;
        // relativeDepth counts from the nearest depth of the range, so the closest point is 0.
        if (relativeDepth != null)
        {
          relativeDepth[v] = depth - nearDepth;
        }
        screenDepth[v] = depth;
        if (depth >= nearPlane)
        {
          screenXCache[v] = renderContext.originX + px * focalX / depth;
          screenYCache[v] = renderContext.originY + py * focalY / depth;
        }
        else
        {
          // A vertex nearer than the near plane gets the sentinel X value -5000 and sets clipped,
          // which is passed on to drawFaces.
          screenXCache[v] = -5000;
          clipped = true;
        }
        if (needView)
        {
          viewX[v] = px;
          viewY[v] = py;
          viewZ[v] = depth;
        }
        // When renderer.dirty is set, each vertex's world Y under the orientation alone, without
        // the camera, is kept as well.
        if (renderer.dirty)
        {
          vertexWorldY[v] = currentOrientation.ty + (currentOrientation.m10 * x + currentOrientation.m11 * y + currentOrientation.m12 * z >> 14);
        }
      }
      if (texturedFaces != null)
      {
        for (int s = 0; s < textureCount; s++)
        {
          AppearanceSpec spec = texturedFaces[s];
          ProjectedVertex vert = projectedVerts[s];
          short a = faceVertexA[spec.sizeD];
          short b = faceVertexB[spec.sizeD];
          short c = faceVertexC[spec.sizeD];
          // A label sits at the integer mean of its face's three corners, offset by its shift in
          // view space. Its size is its scale in 128ths times the spec size; for example, scaleX
          // 128, widthF 32, focalX 512 and depth 1024 give 128 * 32 * 512 / 131072 = 16.
          int cx = (vertexX[a] + vertexX[b] + vertexX[c]) / 3;
          int cy = (vertexY[a] + vertexY[b] + vertexY[c]) / 3;
          int cz = (vertexZ[a] + vertexZ[b] + vertexZ[c]) / 3;
          int px = vert.shiftX + (xBase + xX * cx + xY * cy + xZ * cz >> 14);
          int py = vert.shiftY + (yBase + yX * cx + yY * cy + yZ * cz >> 14);
          int depth = depthBase + zX * cx + depthY * cy + zZ * cz >> 14;
          if (depth > renderer.nearPlane)
          {
            vert.screenX = renderer.originX + px * focalX / depth;
            vert.screenY = renderer.originY + py * focalY / depth;
            vert.depth = depth;
            vert.screenWidth = vert.scaleX * spec.widthF * focalX / (depth << 7);
            vert.screenHeight = vert.scaleY * spec.styleK * focalY / (depth << 7);
          }
          else
          {
            // A label at or nearer than the near plane gets zero size, and its other screen fields
            // keep their old values.
            vert.screenHeight = 0;
            vert.screenWidth = 0;
          }
        }
      }
    }
    else
    {
      // Same projection with a fixed divisor. The near-plane test and the stored depths still use
      // each vertex's real depth.
      for (int v = 0; v < vertexTotal; v++)
      {
        int x = vertexX[v];
        int y = vertexY[v];
        int z = vertexZ[v];
        int px = xBase + xX * x + xY * y + xZ * z >> 14;
        int py = yBase + yX * x + yY * y + yZ * z >> 14;
        int depth = depthBase + zX * x + depthY * y + zZ * z >> 14;
        if (relativeDepth != null)
        {
          relativeDepth[v] = depth - nearDepth;
        }
        screenDepth[v] = depth;
        if (depth >= nearPlane)
        {
          screenXCache[v] = renderContext.originX + px * focalX / fixedDepth;
          screenYCache[v] = renderContext.originY + py * focalY / fixedDepth;
        }
        else
        {
          screenXCache[v] = -5000;
          clipped = true;
        }
        if (needView)
        {
          viewX[v] = px;
          viewY[v] = py;
          viewZ[v] = depth;
        }
        if (renderer.dirty)
        {
          vertexWorldY[v] = currentOrientation.ty + (currentOrientation.m10 * x + currentOrientation.m11 * y + currentOrientation.m12 * z >> 14);
        }
      }
      if (texturedFaces != null)
      {
        for (int s = 0; s < textureCount; s++)
        {
          AppearanceSpec spec = texturedFaces[s];
          ProjectedVertex vert = projectedVerts[s];
          short a = faceVertexA[spec.sizeD];
          short b = faceVertexB[spec.sizeD];
          short c = faceVertexC[spec.sizeD];
          int cx = (vertexX[a] + vertexX[b] + vertexX[c]) / 3;
          int cy = (vertexY[a] + vertexY[b] + vertexY[c]) / 3;
          int cz = (vertexZ[a] + vertexZ[b] + vertexZ[c]) / 3;
          int px = vert.shiftX + (xBase + xX * cx + xY * cy + xZ * cz >> 14);
          int py = vert.shiftY + (yBase + yX * cx + yY * cy + yZ * cz >> 14);
          if (depthBase + zX * cx + depthY * cy + zZ * cz >> 14 > renderer.nearPlane)
          {
            vert.screenX = renderer.originX + px * focalX / fixedDepth;
            vert.screenY = renderer.originY + py * focalY / fixedDepth;
            vert.depth = fixedDepth;
            vert.screenWidth = vert.scaleX * spec.widthF * focalX / (fixedDepth << 7);
            vert.screenHeight = vert.scaleY * spec.styleK * focalY / (fixedDepth << 7);
          }
          else
          {
            vert.screenHeight = 0;
            vert.screenWidth = 0;
          }
        }
      }
    }
    // Projects two sample points, the X-Z centre of the bounds at minY and at maxY, into
    // bounds.start and bounds.end. A sample nearer than the near plane is replaced by a point
    // computed from the two depths. bounds.radius is the projected radius at the sample with the
    // larger depth.
    if (bounds != null)
    {
      boolean partial = false;
      boolean visible = true;
      int centreX = this.minX + this.maxX >> 1;
      int centreZ = this.minZ + this.maxZ >> 1;
      int topSampleX = centreX;
      short topSampleY = this.minY;
      int topSampleZ = centreZ;
      int topX = xBase + xX * topSampleX + xY * topSampleY + xZ * topSampleZ >> 14;
      int topY = yBase + yX * topSampleX + yY * topSampleY + yZ * topSampleZ >> 14;
      int topDepth = depthBase + zX * topSampleX + depthY * topSampleY + zZ * topSampleZ >> 14;
      if (topDepth >= nearPlane)
      {
        int divisor = topDepth;
        if (fixedDepth != -1)
        {
          divisor = fixedDepth;
        }
        bounds.startX = renderer.originX + topX * focalX / divisor;
        bounds.startY = renderer.originY + topY * focalY / divisor;
      }
      else
      {
        partial = true;
      }
      int bottomSampleX = centreX;
      short bottomSampleY = this.maxY;
      int bottomSampleZ = centreZ;
      int bottomX = xBase + xX * bottomSampleX + xY * bottomSampleY + xZ * bottomSampleZ >> 14;
      int bottomY = yBase + yX * bottomSampleX + yY * bottomSampleY + yZ * bottomSampleZ >> 14;
      int bottomDepth = depthBase + zX * bottomSampleX + depthY * bottomSampleY + zZ * bottomSampleZ >> 14;
      if (bottomDepth >= nearPlane)
      {
        int divisor = bottomDepth;
        if (fixedDepth != -1)
        {
          divisor = fixedDepth;
        }
        bounds.endX = renderer.originX + bottomX * focalX / divisor;
        bounds.endY = renderer.originY + bottomY * focalY / divisor;
      }
      else
      {
        partial = true;
      }
      if (partial)
      {
        if (topDepth < nearPlane && bottomDepth < nearPlane)
        {
          visible = false;
        }
        else if (topDepth < nearPlane)
        {
          // t is a 16.16 fraction formed from the depth differences. For example, bottomDepth 300,
          // topDepth 100 and nearPlane 50 give (250 << 16) / 200 = 81920, which is 1.25.
          int t = (bottomDepth - renderer.nearPlane << 16) / (bottomDepth - topDepth);
          int clipX = bottomX + ((bottomX - topX) * t >> 16);
          int clipY = bottomY + ((bottomY - topY) * t >> 16);
          int divisor = nearPlane;
          if (fixedDepth != -1)
          {
            divisor = fixedDepth;
          }
          bounds.startX = renderer.originX + clipX * focalX / divisor;
          bounds.startY = renderer.originY + clipY * focalY / divisor;
        }
        else if (bottomDepth < nearPlane)
        {
          int t = (topDepth - nearPlane << 16) / (topDepth - bottomDepth);
          int clipX = topX + ((topX - bottomX) * t >> 16);
          int clipY = topY + ((topY - bottomY) * t >> 16);
          int divisor = nearPlane;
          if (fixedDepth != -1)
          {
            divisor = fixedDepth;
          }
          bounds.endX = renderer.originX + clipX * focalX / divisor;
          bounds.endY = renderer.originY + clipY * focalY / divisor;
        }
      }
      // When both samples are nearer than the near plane, the bounds keep their old values and
      // enabled is not set.
      if (visible)
      {
        if (topDepth > bottomDepth)
        {
          // The radius uses the divisor of the sample with the larger depth, and it is measured
          // from that sample's projected X.
          int divisor = topDepth;
          if (fixedDepth != -1)
          {
            divisor = fixedDepth;
          }
          bounds.radius = renderer.originX + (topX + radius) * focalX / divisor - bounds.startX;
        }
        else
        {
          int divisor = bottomDepth;
          if (fixedDepth != -1)
          {
            divisor = fixedDepth;
          }
          bounds.radius = renderer.originX + (bottomX + radius) * focalX / divisor - bounds.endX;
        }
        bounds.enabled = true;
      }
    }
    // Lighting is brought up to date, dropping the shade modes, before the subclass sets up and
    // draws the faces.
    computeLighting(true);
    setupDraw(drawFlags);
    try
    {
      // needsDepth is true when the renderer is translucent and the far depth passes
      // renderer.farClip, or when renderer.dirty is set. An exception from drawFaces is caught, so
      // the cleanup below still runs.
      drawFaces(clipped, renderer.translucent && farDepth > renderer.farClip || renderer.dirty, nearDepth, farDepth - nearDepth, clip != null, spriteCount);
    }
    catch (Exception e)
    {
    }
    // When the model has labels, per-face label indexes are reset to -1 for the next draw.
    if (texturedFaces != null)
    {
      for (int f = 0; f < faceCount; f++)
      {
        faceSpriteIndex[f] = -1;
      }
    }
    // Subclass hook that runs after the faces are drawn and before the busy flag is released.
    finishRender();
    if (renderer.activeSprites > 1)
    {
      synchronized (this)
      {
        busy = false;
        notifyAll();
      }
      return;
    }
  }

  /**
   * Quarter turn mapping (x, z) to (-z, x), with normals turned the same way so they stay valid.
   * Setting state to 0 still forces relighting.
   */
  private final void rotateY270WithNormals()
  {
    for (int i = 0; i < vertexCount; i++)
    {
      int z = vertexZ[i];
      vertexZ[i] = vertexX[i];
      vertexX[i] = -z;
      if (vertexNormals[i] != null)
      {
        int nz = vertexNormals[i].nz;
        vertexNormals[i].nz = vertexNormals[i].nx;
        vertexNormals[i].nx = -nz;
      }
    }
    if (faceNormals != null)
    {
      for (int i = 0; i < faceCount; i++)
      {
        if (faceNormals[i] != null)
        {
          int nz = faceNormals[i].nz;
          faceNormals[i].nz = faceNormals[i].nx;
          faceNormals[i].nx = -nz;
        }
      }
    }
    for (int v = vertexCount; v < vertexTotal; v++)
    {
      int z = vertexZ[v];
      vertexZ[v] = vertexX[v];
      vertexX[v] = -z;
    }
    state = 0;
    boundsValid = false;
  }

  /**
   * Rotates all vertices in the Y-Z plane by a TrigTables angle and discards the normals; it needs
   * flag bits 2 and 4.
   */
  final void setYaw(int angle)
  {
    if ((flags & 6) != 6)
    {
      throw new IllegalStateException();
    }
    int sin = TrigTables.sinTable[angle];
    int cos = TrigTables.cosTable[angle];
    for (int v = 0; v < vertexTotal; v++)
    {
      int newY = vertexY[v] * cos - vertexZ[v] * sin >> 14;
      vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos >> 14;
      vertexY[v] = newY;
    }
    invalidateNormals();
  }

  /**
   * Mirrors the model in Z: vertex Z and the Z of every cached normal are negated, so the cached
   * normals stay valid. It needs flag 0x10.
   */
  final void resetState()
  {
    if ((flags & 0x10) != 16)
    {
      throw new IllegalStateException();
    }
    for (int v = 0; v < vertexTotal; v++)
    {
      vertexZ[v] = -vertexZ[v];
    }
    if (vertexNormals != null)
    {
      for (int v = 0; v < vertexCount; v++)
      {
        if (vertexNormals[v] != null)
        {
          vertexNormals[v].nz = -vertexNormals[v].nz;
        }
      }
    }
    if (mergedNormals != null)
    {
      for (int v = 0; v < vertexCount; v++)
      {
        if (mergedNormals[v] != null)
        {
          mergedNormals[v].nz = -mergedNormals[v].nz;
        }
      }
    }
    if (faceNormals != null)
    {
      for (int f = 0; f < faceCount; f++)
      {
        if (faceNormals[f] != null)
        {
          faceNormals[f].nz = -faceNormals[f].nz;
        }
      }
    }
    // mirroring flips the winding, so swap the first and last corner
    short[] first = this.faceVertexA;
    this.faceVertexA = faceVertexC;
    faceVertexC = first;
    boundsValid = false;
    state = 0;
  }

  /**
   * Recomputes lit colours when only the base colours changed. The shade of each corner is kept in
   * bits 17 and up of faceColorA, B and C, so only the colour part is rebuilt. When state is 0, a
   * full computeLighting runs instead.
   */
  private final void relight()
  {
    if (state == 0)
    {
      computeLighting(false);
      return;
    }
    for (int f = 0; f < faceCount; f++)
    {
      // Textured faces keep their stored shades; only untextured faces are redone.
      if ((faceTextures != null ? faceTextures[f] : (short) -1) == -1)
      {
        int colour = faceColors[f] & 0xffff;
        short hsl = PingWorker.packHsl(127, colour & ~0x7f | (colour & 0x7f) * lightLevel >> 7);
        // A faceColorC of -1 marks a flat face with one colour in faceColorA. A value of -2 marks
        // a face with no computed shade, which is left alone.
        if (faceColorC[f] == -1)
        {
          int shade = faceColorA[f] & ~0x1ffff;
          // For example, an entry with shade 80 keeps 80 << 17 and gets a new low part from
          // MidiSynth.mixVolume(hsl, 127, 80).
          faceColorA[f] = shade | MidiSynth.mixVolume(hsl, 127, shade >> 17);
        }
        else if (faceColorC[f] != -2)
        {
          int shadeA = faceColorA[f] & ~0x1ffff;
          faceColorA[f] = shadeA | MidiSynth.mixVolume(hsl, 127, shadeA >> 17);
          int shadeB = faceColorB[f] & ~0x1ffff;
          faceColorB[f] = shadeB | MidiSynth.mixVolume(hsl, 127, shadeB >> 17);
          int shadeC = faceColorC[f] & ~0x1ffff;
          faceColorC[f] = shadeC | MidiSynth.mixVolume(hsl, 127, shadeC >> 17);
        }
      }
    }
    state = 2;
  }

  /**
   * Returns the particle array itself, so changes made through it affect this model.
   */
  final PathNode[] getSprites()
  {
    return particles;
  }

  abstract void finishRender();

  /**
   * Replaces all capability bits. When bit 0x10000 is being dropped, lighting is finished first
   * and the shade modes are discarded.
   */
  final void setFogDepth(int newFlags)
  {
    if ((flags & 0x10000) == 65536 && (newFlags & 0x10000) == 0)
    {
      computeLighting(true);
    }
    flags = newFlags;
  }

  /**
   * Places emitters (colour tables, on triangles A, B and C) and effectors (particles, on one
   * vertex, kept in cost) in world space under transform, writing into each one's target.
   */
  final void setRenderTarget(Canvas4 transform)
  {
    // Each point is transformed by the matrix's 14-bit rotation and added to its translation. A
    // colour table with a target, or a particle with a parent, has that object written instead of
    // itself.
    TileSettings matrix = (TileSettings) transform;
    if (colorTables != null)
    {
      for (int i = 0; i < colorTables.length; i++)
      {
        ColorTable node = colorTables[i];
        ColorTable target = node;
        if (node.target != null)
        {
          target = node.target;
        }
        target.x0 = matrix.tx + (matrix.m00 * vertexX[node.firstVertex] + matrix.m01 * vertexY[node.firstVertex] + matrix.m02 * vertexZ[node.firstVertex] >> 14);
        target.y0 = matrix.ty + (matrix.m10 * vertexX[node.firstVertex] + matrix.m11 * vertexY[node.firstVertex] + matrix.m12 * vertexZ[node.firstVertex] >> 14);
        target.z0 = matrix.tz + (matrix.m20 * vertexX[node.firstVertex] + matrix.m21 * vertexY[node.firstVertex] + matrix.m22 * vertexZ[node.firstVertex] >> 14);
        target.x1 = matrix.tx + (matrix.m00 * vertexX[node.secondVertex] + matrix.m01 * vertexY[node.secondVertex] + matrix.m02 * vertexZ[node.secondVertex] >> 14);
        target.y1 = matrix.ty + (matrix.m10 * vertexX[node.secondVertex] + matrix.m11 * vertexY[node.secondVertex] + matrix.m12 * vertexZ[node.secondVertex] >> 14);
        target.z1 = matrix.tz + (matrix.m20 * vertexX[node.secondVertex] + matrix.m21 * vertexY[node.secondVertex] + matrix.m22 * vertexZ[node.secondVertex] >> 14);
        target.x2 = matrix.tx + (matrix.m00 * vertexX[node.thirdVertex] + matrix.m01 * vertexY[node.thirdVertex] + matrix.m02 * vertexZ[node.thirdVertex] >> 14);
        target.y2 = matrix.ty + (matrix.m10 * vertexX[node.thirdVertex] + matrix.m11 * vertexY[node.thirdVertex] + matrix.m12 * vertexZ[node.thirdVertex] >> 14);
        target.z2 = matrix.tz + (matrix.m20 * vertexX[node.thirdVertex] + matrix.m21 * vertexY[node.thirdVertex] + matrix.m22 * vertexZ[node.thirdVertex] >> 14);
      }
    }
    if (particles != null)
    {
      for (int i = 0; i < particles.length; i++)
      {
        PathNode table = particles[i];
        PathNode target = table;
        if (table.parent != null)
        {
          target = table.parent;
        }
        if (table.owner != null)
        {
          table.owner.la(matrix);
        }
        else
        {
          // The first placement stores matrix.copy() in owner; later placements pass the matrix to
          // the owner already stored.
          table.owner = matrix.copy();
        }
        target.index = matrix.tx + (matrix.m00 * vertexX[table.cost] + matrix.m01 * vertexY[table.cost] + matrix.m02 * vertexZ[table.cost] >> 14);
        target.sampleX = matrix.ty + (matrix.m10 * vertexX[table.cost] + matrix.m11 * vertexY[table.cost] + matrix.m12 * vertexZ[table.cost] >> 14);
        target.sampleY = matrix.tz + (matrix.m20 * vertexX[table.cost] + matrix.m21 * vertexY[table.cost] + matrix.m22 * vertexZ[table.cost] >> 14);
      }
      return;
    }
  }

  /**
   * Replaces texture id from with to on every face that uses it. Lit colours are not marked stale.
   */
  final void setScale(short from, short to)
  {
    if (faceTextures == null)
    {
      return;
    }
    for (int f = 0; f < faceCount; f++)
    {
      if (faceTextures[f] == from)
      {
        faceTextures[f] = to;
      }
    }
  }

  /**
   * Quarter turn mapping (x, z) to (z, -x), with normals turned the same way. It undoes the 270
   * turn.
   */
  private final void rotateY90WithNormals()
  {
    for (int i = 0; i < vertexCount; i++)
    {
      int x = vertexX[i];
      vertexX[i] = vertexZ[i];
      vertexZ[i] = -x;
      if (vertexNormals[i] != null)
      {
        int nx = vertexNormals[i].nx;
        vertexNormals[i].nx = vertexNormals[i].nz;
        vertexNormals[i].nz = -nx;
      }
    }
    if (faceNormals != null)
    {
      for (int i = 0; i < faceCount; i++)
      {
        if (faceNormals[i] != null)
        {
          int nx = faceNormals[i].nx;
          faceNormals[i].nx = faceNormals[i].nz;
          faceNormals[i].nz = -nx;
        }
      }
    }
    for (int v = vertexCount; v < vertexTotal; v++)
    {
      int x = vertexX[v];
      vertexX[v] = vertexZ[v];
      vertexZ[v] = -x;
    }
    state = 0;
    boundsValid = false;
  }

  abstract SceneRenderer createCopy(byte type, int copyFlags, boolean growFaces);

  final int getDepth()
  {
    if (!boundsValid)
    {
      computeBounds();
    }
    return maxY;
  }

  /**
   * Maps (x, z) to (z, -x) for every vertex and discards the normals.
   */
  private final void rotateY90()
  {
    for (int i = 0; i < vertexTotal; i++)
    {
      int x = vertexX[i];
      vertexX[i] = vertexZ[i];
      vertexZ[i] = -x;
    }
    invalidateNormals();
  }

  final int getMode()
  {
    if (!boundsValid)
    {
      computeBounds();
    }
    return maxX;
  }

  /**
   * Fetches the AppletHost for thread from the renderer. If it differs from the last one, its ten
   * model references are copied into this model.
   */
  final void bindThreadModels(Thread thread)
  {
    AppletHost host = renderer.submitTask(thread);
    if (host == threadState)
    {
      return;
    }
    threadState = host;
    sharedModel = threadState.sharedModel;
    shadowModel = threadState.shadowModel;
    linkedModel = threadState.linkedModel;
    mergeModel = threadState.mergeModel;
    copyModel = threadState.copyModel;
    lastModel = threadState.lastModel;
    tempModel = threadState.tempModel;
    animModel = threadState.animModel;
    litModel = threadState.litModel;
    boundsModel = threadState.boundsModel;
  }

  /**
   * Brings lit colours up to date under this object's monitor. State 2 only releases data, and
   * state 1 goes to relight. State 0 builds normals, computes per-face shades into faceColorA, B
   * and C, and then sets state 2.
   */
  private final void computeLighting(boolean clearShadeModes)
  {
    synchronized (this)
    {
      if (state != 1)
      {
        if (state == 2)
        {
          // Base colours are released when flags has no bit of 0x97098 set. clearShadeModes also
          // drops the shade modes.
          if ((flags & 0x97098) == 0)
          {
            faceColors = null;
          }
          if (clearShadeModes)
          {
            faceShadeMode = null;
          }
          return;
        }
        // Normals are built before the face loop. They exist only while state is 0, and they are
        // released at the end.
        computeNormals();
        int lightX = renderer.lightDirX;
        int lightY = renderer.lightDirY;
        int lightZ = renderer.lightDirZ;
        // Intensities above 256 use the diffuse scale and the rest use the brightness scale, each
        // multiplied by 768 over contrast.
        int ambient = renderer.ambientLight >> 8;
        int highScale = renderer.lightDiffuse * 768 / contrast;
        int lowScale = renderer.brightness * 768 / contrast;
        if (faceColorA == null)
        {
          faceColorA = new int[faceCount];
          faceColorB = new int[faceCount];
          faceColorC = new int[faceCount];
        }
        for (int f = 0; f < faceCount; f++)
        {
          byte mode;
          if (faceShadeMode == null)
          {
            mode = 0;
          }
          else
          {
            mode = faceShadeMode[f];
          }
          byte alpha;
          if (faceTransparency == null)
          {
            alpha = 0;
          }
          else
          {
            alpha = faceTransparency[f];
          }
          short texture;
          if (faceTextures == null)
          {
            texture = -1;
          }
          else
          {
            texture = faceTextures[f];
          }
          // A transparency byte of -2 forces mode 3, and -1 forces mode 2.
          if (alpha == -2)
          {
            mode = 3;
          }
          if (alpha == -1)
          {
            mode = 2;
          }
          if (texture == -1)
          {
            if (mode == 0)
            {
              int colour = faceColors[f] & 0xffff;
              // The lightness field is scaled by lightLevel before shading, while hue and
              // saturation are unchanged.
              short hsl = PingWorker.packHsl(127, colour & ~0x7f | (colour & 0x7f) * lightLevel >> 7);
              VertexNormal normalA;
              if (mergedNormals != null && mergedNormals[faceVertexA[f]] != null)
              {
                normalA = mergedNormals[faceVertexA[f]];
              }
              else
              {
                normalA = vertexNormals[faceVertexA[f]];
              }
              // Dividing the summed dot product by weight averages the faces that share the
              // corner, and the result is shifted down 16 bits. Merged normals from copyFrom take
              // precedence over the vertex's own.
              int intensityA = (lightX * normalA.nx + lightY * normalA.ny + lightZ * normalA.nz) / normalA.weight >> 16;
              int shadeA = (ambient >> 1) + ((intensityA > 256 ? highScale : lowScale) * intensityA >> 17);
              // Untextured smooth corners store shade << 17 with the mixed colour in the low bits,
              // so relight can recover the shade later. For example, ambient 100 and intensity 0
              // give shade 50.
              faceColorA[f] = shadeA << 17 | MidiSynth.mixVolume(hsl, 127, shadeA);
              VertexNormal normalB;
              if (mergedNormals != null && mergedNormals[faceVertexB[f]] != null)
              {
                normalB = mergedNormals[faceVertexB[f]];
              }
              else
              {
                normalB = vertexNormals[faceVertexB[f]];
              }
              int intensityB = (lightX * normalB.nx + lightY * normalB.ny + lightZ * normalB.nz) / normalB.weight >> 16;
              int shadeB = (ambient >> 1) + ((intensityB > 256 ? highScale : lowScale) * intensityB >> 17);
              faceColorB[f] = shadeB << 17 | MidiSynth.mixVolume(hsl, 127, shadeB);
              VertexNormal normalC;
              if (mergedNormals != null && mergedNormals[faceVertexC[f]] != null)
              {
                normalC = mergedNormals[faceVertexC[f]];
              }
              else
              {
                normalC = vertexNormals[faceVertexC[f]];
              }
              int intensityC = (lightX * normalC.nx + lightY * normalC.ny + lightZ * normalC.nz) / normalC.weight >> 16;
              int shadeC = (ambient >> 1) + ((intensityC > 256 ? highScale : lowScale) * intensityC >> 17);
              faceColorC[f] = shadeC << 17 | MidiSynth.mixVolume(hsl, 127, shadeC);
            }
            else if (mode == 1)
            {
              int colour = faceColors[f] & 0xffff;
              short hsl = PingWorker.packHsl(127, colour & ~0x7f | (colour & 0x7f) * lightLevel >> 7);
              FaceNormal normal = faceNormals[f];
              // Flat faces use the face normal's dot product directly, with no averaging by
              // weight.
              int intensity = lightX * normal.nx + lightY * normal.ny + lightZ * normal.nz >> 16;
              int shade = (ambient >> 1) + ((intensity > 256 ? highScale : lowScale) * intensity >> 17);
              faceColorA[f] = shade << 17 | MidiSynth.mixVolume(hsl, 127, shade);
              faceColorC[f] = -1;
            }
            else if (mode == 3)
            {
              // Mode 3 stores the fixed value 128 with a faceColorC of -1, which marks a flat
              // face.
              faceColorA[f] = 128;
              faceColorC[f] = -1;
            }
            else
            {
              // Any other mode marks the face with -2, meaning no computed shade.
              faceColorC[f] = -2;
            }
          }
          else if (mode == 0)
          {
            VertexNormal normalA;
            if (mergedNormals != null && mergedNormals[faceVertexA[f]] != null)
            {
              normalA = mergedNormals[faceVertexA[f]];
            }
            else
            {
              normalA = vertexNormals[faceVertexA[f]];
            }
            int intensityA = (lightX * normalA.nx + lightY * normalA.ny + lightZ * normalA.nz) / normalA.weight >> 16;
            int scaleA = intensityA > 256 ? highScale : lowScale;
            // Textured corners store only a shade, using a quarter of the ambient and a shift of
            // 18, clamped to 2..126. For example, ambient 100 and intensity 0 give 25.
            faceColorA[f] = clampShade((ambient >> 2) + (scaleA * intensityA >> 18));
            VertexNormal normalB;
            if (mergedNormals != null && mergedNormals[faceVertexB[f]] != null)
            {
              normalB = mergedNormals[faceVertexB[f]];
            }
            else
            {
              normalB = vertexNormals[faceVertexB[f]];
            }
            int intensityB = (lightX * normalB.nx + lightY * normalB.ny + lightZ * normalB.nz) / normalB.weight >> 16;
            int scaleB = intensityB > 256 ? highScale : lowScale;
            faceColorB[f] = clampShade((ambient >> 2) + (scaleB * intensityB >> 18));
            VertexNormal normalC;
            if (mergedNormals != null && mergedNormals[faceVertexC[f]] != null)
            {
              normalC = mergedNormals[faceVertexC[f]];
            }
            else
            {
              normalC = vertexNormals[faceVertexC[f]];
            }
            int intensityC = (lightX * normalC.nx + lightY * normalC.ny + lightZ * normalC.nz) / normalC.weight >> 16;
            int scaleC = intensityC > 256 ? highScale : lowScale;
            faceColorC[f] = clampShade((ambient >> 2) + (scaleC * intensityC >> 18));
          }
          else if (mode == 1)
          {
            FaceNormal normal = faceNormals[f];
            int intensity = lightX * normal.nx + lightY * normal.ny + lightZ * normal.nz >> 16;
            int scale = intensity > 256 ? highScale : lowScale;
            faceColorA[f] = clampShade((ambient >> 2) + (scale * intensity >> 18));
            faceColorC[f] = -1;
          }
          else
          {
            faceColorC[f] = -2;
          }
        }
        // Normals are released once colours are stored. computeNormals rebuilds them only while
        // state is 0.
        vertexNormals = null;
        mergedNormals = null;
        faceNormals = null;
        if ((flags & 0x97098) == 0)
        {
          faceColors = null;
        }
        if (clearShadeModes)
        {
          faceShadeMode = null;
        }
        state = 2;
        return;
      }
      relight();
      return;
    }
  }

  /**
   * Draws with perspective division and no clip list.
   */
  final void setModel(Canvas4 orientation, CapsuleRegion bounds, int drawFlags)
  {
    drawInternal(orientation, bounds, null, -1, drawFlags);
  }

  abstract void setupDraw(int drawFlags);

  /**
   * Sets the lightness multiplier and forces a full relight; it needs flag 0x1000.
   */
  final void setZoom(int level)
  {
    if ((flags & 0x1000) != 4096)
    {
      throw new IllegalStateException();
    }
    lightLevel = level;
    state = 0;
  }

  /**
   * Replaces every face colour exactly equal to from with to and refreshes the label colours. Lit
   * colours then go from state 2 to 1, so the next lighting pass redoes only the colour part.
   */
  final void setOffset(short from, short to)
  {
    for (int f = 0; f < faceCount; f++)
    {
      if (faceColors[f] == from)
      {
        faceColors[f] = to;
      }
    }
    if (texturedFaces != null)
    {
      for (int s = 0; s < textureCount; s++)
      {
        AppearanceSpec spec = texturedFaces[s];
        ProjectedVertex vert = projectedVerts[s];
        vert.colour = vert.colour & ~0xffffff | MapSceneLoader.indexTable[PingWorker.packHsl(127, faceColors[spec.sizeD]) & 0xffff] & 0xffffff;
      }
    }
    if (state == 2)
    {
      state = 1;
    }
  }

  private final void rotateY180()
  {
    for (int i = 0; i < vertexTotal; i++)
    {
      vertexX[i] = -vertexX[i];
      vertexZ[i] = -vertexZ[i];
    }
    invalidateNormals();
  }

  /**
   * Scales every vertex about the model origin in 128ths; an axis whose factor is not 128 needs
   * its flag bit. The shift floors, so -3 at factor 64 gives -2.
   */
  final void setTranslation(int x, int y, int z)
  {
    if (x != 128 && (flags & 1) != 1)
    {
      throw new IllegalStateException();
    }
    if (y != 128 && (flags & 2) != 2)
    {
      throw new IllegalStateException();
    }
    if (z != 128 && (flags & 4) != 4)
    {
      throw new IllegalStateException();
    }
    for (int v = 0; v < vertexTotal; v++)
    {
      vertexX[v] = vertexX[v] * x >> 7;
      vertexY[v] = vertexY[v] * y >> 7;
      vertexZ[v] = vertexZ[v] * z >> 7;
    }
    boundsValid = false;
  }

  /**
   * Returns false when the model has no vertex groups; otherwise it resets the pivot to 0 and
   * returns true.
   */
  final boolean isReady()
  {
    if (vertexGroups == null)
    {
      return false;
    }
    centroidX = 0;
    centroidY = 0;
    centroidZ = 0;
    return true;
  }

  /**
   * Draws with every point divided by the given fixed depth instead of its own.
   */
  final void setModelAt(Canvas4 orientation, CapsuleRegion bounds, int depth, int drawFlags)
  {
    drawInternal(orientation, bounds, null, depth, drawFlags);
  }

  /**
   * Tests only the screen bounding box of the triangle. The point fails only when it lies strictly
   * beyond all three corners on one side, so a point on the box edge passes. The arguments are x,
   * y, the three Y values, then the three X values.
   */
  private final boolean pointInTriangleBounds(int x, int y, int y1, int y2, int y3, int x1, int x2, int x3)
  {
    if (y < y1 && y < y2 && y < y3)
    {
      return false;
    }
    if (y > y1 && y > y2 && y > y3)
    {
      return false;
    }
    if (x < x1 && x < x2 && x < x3)
    {
      return false;
    }
    if (x > x1 && x > x2 && x > x3)
    {
      return false;
    }
    return true;
  }

  /**
   * Terrain fit mode 3: tilts the model with the ground under an area of areaWidth by areaLength
   * centred on the model, the rise across its width limited to heightA and across its length to
   * heightB, and sets it on the area's mean height.
   */
  private final void deformArea(int areaWidth, int heightB, int areaLength, byte guard, int offsetX, int heightA, int baseHeight, int offsetZ, TileGrid2 ground)
  {
    // The ground must be a TerrainTile, whose vertexHeights grid is sampled.
    int[][] heights = ((TerrainTile) ground).vertexHeights;
    // Samples the ground at the left and right ends of the width and the near and far ends of the
    // length, all around the model offset.
    int left = groundHeight(heights, ground, offsetX - (areaWidth >> 1), offsetZ);
    int right = groundHeight(heights, ground, offsetX + (areaWidth >> 1), offsetZ);
    int near = groundHeight(heights, ground, offsetX, offsetZ - (areaLength >> 1));
    int far = groundHeight(heights, ground, offsetX, offsetZ + (areaLength >> 1));
    // Each rise is clamped to its limit; for example, left 100 and right 300 with heightA 128 give
    // a riseX of 128.
    int riseX = Math.max(-heightA, Math.min(heightA, right - left));
    int riseZ = Math.max(-heightB, Math.min(heightB, far - near));
    // The lift is the mean of the four samples minus baseHeight.
    int lift = (left + right + near + far >> 2) - baseHeight;
    for (int v = 0; v < vertexTotal; v++)
    {
      // Each vertex rises in proportion to its X and Z. For example, vertexX 64 with riseX 128
      // over areaWidth 256 adds 32. A zero size adds nothing on that axis.
      vertexY[v] += lift + (areaWidth == 0 ? 0 : vertexX[v] * riseX / areaWidth) + (areaLength == 0 ? 0 : vertexZ[v] * riseZ / areaLength);
    }
  }

  // The ground height at (x, z), blended between the four corners of its tile.
  private static final int groundHeight(int[][] heights, TileGrid2 ground, int x, int z)
  {
    // Example with tileSize 128 and shift 7: x = 200 is tile 1 at fraction 72, and corner heights
    // 0 and 128 blend to 128 * 72 >> 7 = 72. tileX + 1 and tileZ + 1 must lie inside heights.
    int mask = ground.tileSize - 1;
    int tileX = x >> ground.shift;
    int tileZ = z >> ground.shift;
    int heightNear = heights[tileX][tileZ] * (ground.tileSize - (x & mask)) + heights[tileX + 1][tileZ] * (x & mask) >> ground.shift;
    int heightFar = heights[tileX][tileZ + 1] * (ground.tileSize - (x & mask)) + heights[tileX + 1][tileZ + 1] * (x & mask) >> ground.shift;
    return heightNear * (ground.tileSize - (z & mask)) + heightFar * (z & mask) >> ground.shift;
  }

  /**
   * Fits the model to terrain by mode. Mode 1 moves each vertex by the ground height under it, 2
   * does so with a fade toward the top, and 3 tilts the whole model over an area. Mode 4 shifts
   * vertices by the upper grid height plus the model height, and 5 rescales them between the two
   * grids. Mode 3 needs flag bits 1, 2 and 4; the other modes need bit 2.
   */
  final void projectLine(int mode, int value, TileGrid2 ground, TileGrid2 upperGround, int offsetX, int baseHeight, int offsetZ)
  {
    if (mode == 3)
    {
      if ((flags & 7) != 7)
      {
        throw new IllegalStateException();
      }
    }
    else if ((flags & 2) != 2)
    {
      throw new IllegalStateException();
    }
    if (!boundsValid)
    {
      computeBounds();
    }
    // The footprint is the bounds plus the offset, and only shaded vertices are in the bounds.
    int left = offsetX + minX;
    int right = offsetX + maxX;
    int near = offsetZ + minZ;
    int far = offsetZ + maxZ;
    // Except in mode 4, nothing happens when the footprint, padded by one tile, reaches
    // ground.originX or originY, measured in tiles.
    if (mode != 4 && (left < 0 || right + ground.tileSize >> ground.shift >= ground.originX || near < 0 || far + ground.tileSize >> ground.shift >= ground.originY))
    {
      return;
    }
    int[][] heights = ((TerrainTile) ground).vertexHeights;
    int[][] upperHeights = null;
    if (upperGround != null)
    {
      upperHeights = ((TerrainTile) upperGround).vertexHeights;
    }
    if (mode != 4 && mode != 5)
    {
      int tileLeft = left >> ground.shift;
      int tileRight = right + (ground.tileSize - 1) >> ground.shift;
      int tileNear = near >> ground.shift;
      int tileFar = far + (ground.tileSize - 1) >> ground.shift;
      // For modes 1 to 3, ground whose four corner heights all equal baseHeight leaves the model
      // unchanged.
      if (heights[tileLeft][tileNear] == baseHeight && heights[tileRight][tileNear] == baseHeight && heights[tileLeft][tileFar] == baseHeight && heights[tileRight][tileFar] == baseHeight)
      {
        return;
      }
    }
    else
    {
      // Modes 4 and 5 need an upper grid and a footprint that fits inside it.
      if (upperGround == null)
      {
        return;
      }
      if (left < 0 || right + upperGround.tileSize >> upperGround.shift >= upperGround.originX || near < 0 || far + upperGround.tileSize >> upperGround.shift >= upperGround.originY)
      {
        return;
      }
    }
    if (mode == 1)
    {
      int mask = ground.tileSize - 1;
      // Shaded vertices lie inside the checked footprint and are not range-checked. Extra vertices
      // are outside the bounds, so each one is checked on its own before sampling.
      for (int v = 0; v < vertexCount; v++)
      {
        int x = vertexX[v] + offsetX;
        int z = vertexZ[v] + offsetZ;
        int fracX = x & mask;
        int fracZ = z & mask;
        int tileX = x >> ground.shift;
        int tileZ = z >> ground.shift;
        int heightNear = heights[tileX][tileZ] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ] * fracX >> ground.shift;
        int heightFar = heights[tileX][tileZ + 1] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> ground.shift;
        int height = heightNear * (ground.tileSize - fracZ) + heightFar * fracZ >> ground.shift;
        vertexY[v] = vertexY[v] + height - baseHeight;
      }
      for (int v = vertexCount; v < vertexTotal; v++)
      {
        int x = vertexX[v] + offsetX;
        int z = vertexZ[v] + offsetZ;
        int fracX = x & mask;
        int fracZ = z & mask;
        int tileX = x >> ground.shift;
        int tileZ = z >> ground.shift;
        if (tileX >= 0 && tileX < heights.length - 1 && tileZ >= 0 && tileZ < heights[0].length - 1)
        {
          int heightNear = heights[tileX][tileZ] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ] * fracX >> ground.shift;
          int heightFar = heights[tileX][tileZ + 1] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> ground.shift;
          int height = heightNear * (ground.tileSize - fracZ) + heightFar * fracZ >> ground.shift;
          vertexY[v] = vertexY[v] + height - baseHeight;
        }
      }
    }
    else if (mode == 2)
    {
      int mask = ground.tileSize - 1;
      for (int v = 0; v < vertexCount; v++)
      {
        // level is the vertex's height as a 16.16 fraction of minY; for example, vertexY -50 with
        // minY -100 gives 32768. Vertices below value move by the ground offset times (value -
        // level) / value, so with value 65536 that vertex moves half the offset.
        int level = (vertexY[v] << 16) / minY;
        if (level < value)
        {
          int x = vertexX[v] + offsetX;
          int z = vertexZ[v] + offsetZ;
          int fracX = x & mask;
          int fracZ = z & mask;
          int tileX = x >> ground.shift;
          int tileZ = z >> ground.shift;
          int heightNear = heights[tileX][tileZ] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ] * fracX >> ground.shift;
          int heightFar = heights[tileX][tileZ + 1] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> ground.shift;
          int height = heightNear * (ground.tileSize - fracZ) + heightFar * fracZ >> ground.shift;
          vertexY[v] = vertexY[v] + (height - baseHeight) * (value - level) / value;
        }
        else
        {
          vertexY[v] = vertexY[v];
        }
      }
      for (int v = vertexCount; v < vertexTotal; v++)
      {
        int level = (vertexY[v] << 16) / minY;
        if (level < value)
        {
          int x = vertexX[v] + offsetX;
          int z = vertexZ[v] + offsetZ;
          int fracX = x & mask;
          int fracZ = z & mask;
          int tileX = x >> ground.shift;
          int tileZ = z >> ground.shift;
          // Extra vertices are checked against ground.originX and originY before sampling.
          if (tileX >= 0 && tileX < ground.originX - 1 && tileZ >= 0 && tileZ < ground.originY - 1)
          {
            int heightNear = heights[tileX][tileZ] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ] * fracX >> ground.shift;
            int heightFar = heights[tileX][tileZ + 1] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> ground.shift;
            int height = heightNear * (ground.tileSize - fracZ) + heightFar * fracZ >> ground.shift;
            vertexY[v] = vertexY[v] + (height - baseHeight) * (value - level) / value;
          }
        }
        else
        {
          vertexY[v] = vertexY[v];
        }
      }
    }
    else if (mode == 3)
    {
      // value packs four bytes: the low byte is width / 4, the next is length / 4, then heightA /
      // 64 and heightB / 64. For example, 0x02014020 gives width 128, length 256, heightA 64 and
      // heightB 128.
      int areaWidth = (value & 0xff) * 4;
      int areaLength = (value >> 8 & 0xff) * 4;
      int heightA = (value >> 16 & 0xff) << 6;
      int heightB = (value >> 24 & 0xff) << 6;
      // The area is skipped when it reaches outside the grid, measured in world units.
      if (offsetX - (areaWidth >> 1) < 0 || offsetX + (areaWidth >> 1) + ground.tileSize >= ground.originX << ground.shift || offsetZ - (areaLength >> 1) < 0
          || offsetZ + (areaLength >> 1) + ground.tileSize >= ground.originY << ground.shift)
      {
        return;
      }
      deformArea(areaWidth, heightB, areaLength, (byte) -128, offsetX, heightA, baseHeight, offsetZ, ground);
    }
    else if (mode == 4)
    {
      int mask = upperGround.tileSize - 1;
      // Each vertex moves by the upper grid height under it minus baseHeight, plus the model's
      // total height maxY - minY.
      int height = maxY - minY;
      for (int v = 0; v < vertexCount; v++)
      {
        int x = vertexX[v] + offsetX;
        int z = vertexZ[v] + offsetZ;
        int fracX = x & mask;
        int fracZ = z & mask;
        int tileX = x >> upperGround.shift;
        int tileZ = z >> upperGround.shift;
        int heightNear = upperHeights[tileX][tileZ] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ] * fracX >> upperGround.shift;
        int heightFar = upperHeights[tileX][tileZ + 1] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ + 1] * fracX >> upperGround.shift;
        int upper = heightNear * (upperGround.tileSize - fracZ) + heightFar * fracZ >> upperGround.shift;
        vertexY[v] = vertexY[v] + (upper - baseHeight) + height;
      }
      for (int v = vertexCount; v < vertexTotal; v++)
      {
        int x = vertexX[v] + offsetX;
        int z = vertexZ[v] + offsetZ;
        int fracX = x & mask;
        int fracZ = z & mask;
        int tileX = x >> upperGround.shift;
        int tileZ = z >> upperGround.shift;
        if (tileX >= 0 && tileX < upperGround.originX - 1 && tileZ >= 0 && tileZ < upperGround.originY - 1)
        {
          int heightNear = upperHeights[tileX][tileZ] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ] * fracX >> upperGround.shift;
          int heightFar = upperHeights[tileX][tileZ + 1] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ + 1] * fracX >> upperGround.shift;
          int upper = heightNear * (upperGround.tileSize - fracZ) + heightFar * fracZ >> upperGround.shift;
          vertexY[v] = vertexY[v] + (upper - baseHeight) + height;
        }
      }
    }
    else if (mode == 5)
    {
      int mask = upperGround.tileSize - 1;
      int height = maxY - minY;
      for (int v = 0; v < vertexCount; v++)
      {
        int x = vertexX[v] + offsetX;
        int z = vertexZ[v] + offsetZ;
        int fracX = x & mask;
        int fracZ = z & mask;
        int tileX = x >> ground.shift;
        int tileZ = z >> ground.shift;
        int lowerNear = heights[tileX][tileZ] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ] * fracX >> ground.shift;
        int lowerFar = heights[tileX][tileZ + 1] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> ground.shift;
        int lower = lowerNear * (ground.tileSize - fracZ) + lowerFar * fracZ >> ground.shift;
        int upperNear = upperHeights[tileX][tileZ] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ] * fracX >> upperGround.shift;
        int upperFar = upperHeights[tileX][tileZ + 1] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ + 1] * fracX >> upperGround.shift;
        // gap is the lower height minus the upper height minus value. The vertex Y is rescaled by
        // gap over the model height in 8-bit fixed point and then offset by lower - baseHeight.
        int gap = lower - (upperNear * (upperGround.tileSize - fracZ) + upperFar * fracZ >> upperGround.shift) - value;
        vertexY[v] = ((vertexY[v] << 8) / height * gap >> 8) - (baseHeight - lower);
      }
      for (int v = vertexCount; v < vertexTotal; v++)
      {
        int x = vertexX[v] + offsetX;
        int z = vertexZ[v] + offsetZ;
        int fracX = x & mask;
        int fracZ = z & mask;
        int tileX = x >> ground.shift;
        int tileZ = z >> ground.shift;
        if (tileX >= 0 && tileX < ground.originX - 1 && tileX < upperGround.originX - 1 && tileZ >= 0 && tileZ < ground.originY - 1 && tileZ < upperGround.originY - 1)
        {
          int lowerNear = heights[tileX][tileZ] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ] * fracX >> ground.shift;
          int lowerFar = heights[tileX][tileZ + 1] * (ground.tileSize - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> ground.shift;
          int lower = lowerNear * (ground.tileSize - fracZ) + lowerFar * fracZ >> ground.shift;
          int upperNear = upperHeights[tileX][tileZ] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ] * fracX >> upperGround.shift;
          int upperFar = upperHeights[tileX][tileZ + 1] * (upperGround.tileSize - fracX) + upperHeights[tileX + 1][tileZ + 1] * fracX >> upperGround.shift;
          int gap = lower - (upperNear * (upperGround.tileSize - fracZ) + upperFar * fracZ >> upperGround.shift) - value;
          vertexY[v] = ((vertexY[v] << 8) / height * gap >> 8) - (baseHeight - lower);
        }
      }
    }
    // Bounds are marked stale for every mode that reaches this point.
    boundsValid = false;
  }

  abstract void prepareDraw();

  /**
   * Sets the divisor of the light scales and forces a full relight; it needs flag 0x2000.
   */
  final void setBrightness(int value)
  {
    if ((flags & 0x2000) != 8192)
    {
      throw new IllegalStateException();
    }
    contrast = value;
    state = 0;
  }

  /**
   * Keeps texture shades within 2..126; for example, 130 becomes 126 and -5 becomes 2.
   */
  private final int clampShade(int shade)
  {
    if (shade < 2)
    {
      shade = 2;
    }
    else if (shade > 126)
    {
      shade = 126;
    }
    return shade;
  }

  /**
   * Blends each HSL field of every face toward a target by amount in 128ths; a target of -1 leaves
   * that field unchanged. For example, hue 10 toward 42 with amount 64 gives 26. It needs flag
   * 0x80000.
   */
  final void drawTile(int hue, int saturation, int lightness, int amount)
  {
    if ((flags & 0x80000) != 524288)
    {
      throw new IllegalStateException("FMT");
    }
    for (int f = 0; f < faceCount; f++)
    {
      int colour = faceColors[f] & 0xffff;
      int faceHue = colour >> 10 & 0x3f;
      int faceSaturation = colour >> 7 & 7;
      int faceLightness = colour & 0x7f;
      if (hue != -1)
      {
        faceHue += (hue - faceHue) * amount >> 7;
      }
      if (saturation != -1)
      {
        faceSaturation += (saturation - faceSaturation) * amount >> 7;
      }
      if (lightness != -1)
      {
        faceLightness += (lightness - faceLightness) * amount >> 7;
      }
      faceColors[f] = (short) (faceHue << 10 | faceSaturation << 7 | faceLightness);
    }
    if (texturedFaces != null)
    {
      for (int s = 0; s < textureCount; s++)
      {
        AppearanceSpec spec = texturedFaces[s];
        ProjectedVertex vert = projectedVerts[s];
        vert.colour = vert.colour & ~0xffffff | MapSceneLoader.indexTable[PingWorker.packHsl(127, faceColors[spec.sizeD] & 0xffff)] & 0xffffff;
      }
    }
    // Stored shades stay valid, so only the colour part must be redone.
    if (state == 2)
    {
      state = 1;
    }
  }

  final int getSceneHeight()
  {
    if (!boundsValid)
    {
      computeBounds();
    }
    return minZ;
  }

  /**
   * Rotates about the Y axis and needs flag bits 1, 4 and 8. With cached normals, exact
   * quarter-turn angles use the swap methods, and other angles turn the normals with the vertices.
   * Without normals, the work goes to setLayer.
   */
  final void rotateBy(int angle)
  {
    if ((flags & 0xd) != 13)
    {
      throw new IllegalStateException();
    }
    if (vertexNormals != null)
    {
      if (angle == 4096)
      {
        rotateY90WithNormals();
        return;
      }
      if (angle == 8192)
      {
        rotateY180WithNormals();
        return;
      }
      if (angle == 12288)
      {
        rotateY270WithNormals();
        return;
      }
      int sin = TrigTables.sinTable[angle];
      int cos = TrigTables.cosTable[angle];
      for (int v = 0; v < vertexCount; v++)
      {
        // Uses the same truncating rotation as setLayer, applied to positions, vertex normals and
        // face normals. Setting state to 0 then forces relighting.
        int newX = vertexZ[v] * sin + vertexX[v] * cos >> 14;
        vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin >> 14;
        vertexX[v] = newX;
        if (vertexNormals[v] != null)
        {
          int newNx = vertexNormals[v].nz * sin + vertexNormals[v].nx * cos >> 14;
          vertexNormals[v].nz = vertexNormals[v].nz * cos - vertexNormals[v].nx * sin >> 14;
          vertexNormals[v].nx = newNx;
        }
      }
      if (faceNormals != null)
      {
        for (int f = 0; f < faceCount; f++)
        {
          if (faceNormals[f] != null)
          {
            int newNx = faceNormals[f].nz * sin + faceNormals[f].nx * cos >> 14;
            faceNormals[f].nz = faceNormals[f].nz * cos - faceNormals[f].nx * sin >> 14;
            faceNormals[f].nx = newNx;
          }
        }
      }
      for (int v = vertexCount; v < vertexTotal; v++)
      {
        int newX = vertexZ[v] * sin + vertexX[v] * cos >> 14;
        vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin >> 14;
        vertexX[v] = newX;
      }
      state = 0;
      boundsValid = false;
      return;
    }
    setLayer(angle);
  }

  /**
   * Drops every cached normal and marks the bounds stale. state is unchanged, so computeNormals
   * rebuilds normals only if state is already 0.
   */
  private final void invalidateNormals()
  {
    vertexNormals = null;
    mergedNormals = null;
    faceNormals = null;
    boundsValid = false;
  }

  /**
   * Builds normals only while state is 0 and none exist. Each face's normal is the cross product
   * of its edges from corner A to B and from A to C, scaled to length 256. It is added to the
   * face's corners for mode 0, or stored per face for mode 1.
   */
  private final void computeNormals()
  {
    if (state == 0 && vertexNormals == null)
    {
      vertexNormals = new VertexNormal[vertexCount];
      for (int v = 0; v < vertexCount; v++)
      {
        vertexNormals[v] = new VertexNormal();
      }
      for (int f = 0; f < faceCount; f++)
      {
        short a = faceVertexA[f];
        short b = faceVertexB[f];
        short c = faceVertexC[f];
        int abX = vertexX[b] - vertexX[a];
        int abY = vertexY[b] - vertexY[a];
        int abZ = vertexZ[b] - vertexZ[a];
        int acX = vertexX[c] - vertexX[a];
        int acY = vertexY[c] - vertexY[a];
        int acZ = vertexZ[c] - vertexZ[a];
        int nx = abY * acZ - acY * abZ;
        int ny = abZ * acX - acZ * abX;
        int nz = abX * acY - acX * abY;
        // keep the squared length below int overflow
        while (nx > 8192 || ny > 8192 || nz > 8192 || nx < -8192 || ny < -8192 || nz < -8192)
        {
          nx >>= 1;
          ny >>= 1;
          nz >>= 1;
        }
        // A degenerate face has length 0, which is replaced by 1 so the division is defined. Its
        // normal is then zero but still adds to each corner's weight.
        int length = (int) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length <= 0)
        {
          length = 1;
        }
        // For example, a cross product of (0, 300, 0) has length 300 and becomes (0, 256, 0).
        int unitX = nx * 256 / length;
        int unitY = ny * 256 / length;
        int unitZ = nz * 256 / length;
        byte mode;
        if (faceShadeMode == null)
        {
          mode = 0;
        }
        else
        {
          mode = faceShadeMode[f];
        }
        // Only modes 0 and 1 produce normals. A corner used only by faces of other modes keeps
        // weight 0.
        if (mode == 0)
        {
          VertexNormal normalA = vertexNormals[a];
          normalA.nx += unitX;
          normalA.ny += unitY;
          normalA.nz += unitZ;
          normalA.weight++;
          VertexNormal normalB = vertexNormals[b];
          normalB.nx += unitX;
          normalB.ny += unitY;
          normalB.nz += unitZ;
          normalB.weight++;
          VertexNormal normalC = vertexNormals[c];
          normalC.nx += unitX;
          normalC.ny += unitY;
          normalC.nz += unitZ;
          normalC.weight++;
        }
        else if (mode == 1)
        {
          if (faceNormals == null)
          {
            faceNormals = new FaceNormal[faceCount];
          }
          FaceNormal normal = faceNormals[f] = new FaceNormal();
          normal.nx = unitX;
          normal.ny = unitY;
          normal.nz = unitZ;
        }
      }
      return;
    }
  }

  final int getZoom()
  {
    if (!boundsValid)
    {
      computeBounds();
    }
    return radius;
  }

  final int getIndex()
  {
    return contrast;
  }

  /**
   * Draws with perspective division, with the clip list's entries projected as sprites.
   */
  final void renderWithList(Canvas4 orientation, CapsuleRegion bounds, ClipRegion clip, int drawFlags)
  {
    drawInternal(orientation, bounds, clip, -1, drawFlags);
  }

  final int getCycle()
  {
    if (!boundsValid)
    {
      computeBounds();
    }
    return minY;
  }

  /**
   * Ends a pass of group transforms: drops the four fraction bits with rounding, relights if
   * colours changed, and marks the bounds stale. For example, (v + 7) >> 4 turns 25 into 2 and 24
   * into 1.
   */
  final void finishUpdate()
  {
    if (scaled)
    {
      for (int v = 0; v < vertexTotal; v++)
      {
        vertexX[v] = vertexX[v] + 7 >> 4;
        vertexY[v] = vertexY[v] + 7 >> 4;
        vertexZ[v] = vertexZ[v] + 7 >> 4;
      }
      scaled = false;
    }
    if (shadeDirty)
    {
      relight();
      shadeDirty = false;
    }
    boundsValid = false;
  }

  final int getFlags()
  {
    return flags;
  }

  /**
   * Fills target from this model according to copyFlags. Each array is either shared or copied
   * into cache's array of that kind, which is reused when long enough and otherwise allocated and
   * left in cache. Topology is always shared, and target's flags become copyFlags.
   */
  final SceneRenderer copyTo(Model4 target, Model4 cache, int copyFlags, boolean growFaces, boolean prepare)
  {
    // Bounds are copied only when valid; otherwise target computes its own.
    target.boundsValid = boundsValid;
    if (boundsValid)
    {
      target.maxX = maxX;
      target.maxY = maxY;
      target.maxZ = maxZ;
      target.minX = minX;
      target.minY = minY;
      target.minZ = minZ;
      target.radius = radius;
    }
    target.lightLevel = lightLevel;
    target.contrast = contrast;
    target.vertexTotal = vertexTotal;
    target.vertexCount = vertexCount;
    target.faceCount = this.faceCount;
    target.textureCount = textureCount;
    if ((copyFlags & 0x100) != 0)
    {
      target.hasTransparency = true;
    }
    else
    {
      target.hasTransparency = hasTransparency;
    }
    // The low three bits together, or bit 0x20, copy all three axes. Bit 0x10 also copies Z, which
    // resetState negates.
    boolean copyAll = (copyFlags & 7) == 7 | (copyFlags & 0x20) != 0;
    boolean copyX = copyAll || (copyFlags & 1) != 0;
    boolean copyY = copyAll || (copyFlags & 2) != 0;
    boolean copyZ = copyAll || (copyFlags & 4) != 0 || (copyFlags & 0x10) != 0;
    // Without any axis bit, the target shares the position arrays, so moving the target would move
    // this model.
    if (!copyX && !copyY && !copyZ)
    {
      target.vertexX = vertexX;
      target.vertexY = vertexY;
      target.vertexZ = vertexZ;
    }
    else
    {
      if (copyX)
      {
        if (cache.vertexX != null && cache.vertexX.length >= vertexTotal)
        {
          target.vertexX = cache.vertexX;
        }
        else
        {
          target.vertexX = cache.vertexX = new int[vertexTotal];
        }
        for (int v = 0; v < vertexTotal; v++)
        {
          target.vertexX[v] = vertexX[v];
        }
      }
      else
      {
        target.vertexX = vertexX;
      }
      if (copyY)
      {
        if (cache.vertexY != null && cache.vertexY.length >= vertexTotal)
        {
          target.vertexY = cache.vertexY;
        }
        else
        {
          target.vertexY = cache.vertexY = new int[vertexTotal];
        }
        for (int v = 0; v < vertexTotal; v++)
        {
          target.vertexY[v] = vertexY[v];
        }
      }
      else
      {
        target.vertexY = vertexY;
      }
      if (copyZ)
      {
        if (cache.vertexZ != null && cache.vertexZ.length >= vertexTotal)
        {
          target.vertexZ = cache.vertexZ;
        }
        else
        {
          target.vertexZ = cache.vertexZ = new int[vertexTotal];
        }
        for (int v = 0; v < vertexTotal; v++)
        {
          target.vertexZ[v] = vertexZ[v];
        }
      }
      else
      {
        target.vertexZ = vertexZ;
      }
    }
    // Any bit of 0x84080 copies the base colours.
    if ((copyFlags & 0x84080) != 0)
    {
      if (cache.faceColors != null && cache.faceColors.length >= this.faceCount)
      {
        target.faceColors = cache.faceColors;
      }
      else
      {
        target.faceColors = cache.faceColors = new short[this.faceCount];
      }
      for (int f = 0; f < this.faceCount; f++)
      {
        target.faceColors[f] = faceColors[f];
      }
    }
    else
    {
      target.faceColors = faceColors;
    }
    // Any bit of 0x97018 discards lit colours, so the target relights from state 0. Otherwise, bit
    // 0x80 copies the lit colours, lighting this model first when prepare is set; without it, the
    // target shares the lit arrays.
    if ((copyFlags & 0x97018) != 0)
    {
      target.state = 0;
      target.faceColorC = null;
      target.faceColorB = null;
      target.faceColorA = null;
    }
    else if ((copyFlags & 0x80) != 0)
    {
      if (prepare)
      {
        computeLighting(false);
      }
      if (faceColorA != null)
      {
        if (cache.faceColorA != null && cache.faceColorA.length >= this.faceCount)
        {
          target.faceColorA = cache.faceColorA;
          target.faceColorB = cache.faceColorB;
          target.faceColorC = cache.faceColorC;
        }
        else
        {
          int count = this.faceCount;
          target.faceColorA = cache.faceColorA = new int[count];
          target.faceColorB = cache.faceColorB = new int[count];
          target.faceColorC = cache.faceColorC = new int[count];
        }
        for (int f = 0; f < this.faceCount; f++)
        {
          target.faceColorA[f] = faceColorA[f];
          target.faceColorB[f] = faceColorB[f];
          target.faceColorC[f] = faceColorC[f];
        }
      }
      target.state = state;
    }
    else
    {
      if (prepare)
      {
        computeLighting(false);
      }
      target.faceColorA = faceColorA;
      target.faceColorB = faceColorB;
      target.faceColorC = faceColorC;
      target.state = state;
    }
    // Bit 0x100 copies transparency, zero-filled when this model has none; the same bit also set
    // hasTransparency above.
    if ((copyFlags & 0x100) != 0)
    {
      if (cache.faceTransparency != null && cache.faceTransparency.length >= this.faceCount)
      {
        target.faceTransparency = cache.faceTransparency;
      }
      else
      {
        target.faceTransparency = cache.faceTransparency = new byte[this.faceCount];
      }
      if (faceTransparency != null)
      {
        for (int f = 0; f < this.faceCount; f++)
        {
          target.faceTransparency[f] = faceTransparency[f];
        }
      }
      else
      {
        for (int f = 0; f < this.faceCount; f++)
        {
          target.faceTransparency[f] = 0;
        }
      }
    }
    else
    {
      target.faceTransparency = faceTransparency;
    }
    // Without bits 8 and 0x10, normals are shared, and they are built first when prepare is set.
    // Otherwise each normal is rebuilt as a new object from the source's.
    if ((copyFlags & 8) == 0 && (copyFlags & 0x10) == 0)
    {
      if (prepare)
      {
        computeNormals();
      }
      target.vertexNormals = vertexNormals;
      target.faceNormals = faceNormals;
    }
    else
    {
      if (cache.vertexNormals != null && cache.vertexNormals.length >= vertexCount)
      {
        target.vertexNormals = cache.vertexNormals;
      }
      else
      {
        target.vertexNormals = cache.vertexNormals = new VertexNormal[vertexCount];
      }
      if (vertexNormals != null)
      {
        for (int v = 0; v < vertexCount; v++)
        {
          target.vertexNormals[v] = new VertexNormal(vertexNormals[v]);
        }
      }
      else
      {
        target.vertexNormals = null;
      }
      if (faceNormals != null)
      {
        if (cache.faceNormals != null && cache.faceNormals.length >= this.faceCount)
        {
          target.faceNormals = cache.faceNormals;
        }
        else
        {
          target.faceNormals = cache.faceNormals = new FaceNormal[this.faceCount];
        }
        for (int f = 0; f < this.faceCount; f++)
        {
          target.faceNormals[f] = faceNormals[f] != null ? new FaceNormal(faceNormals[f]) : null;
        }
      }
      else
      {
        target.faceNormals = null;
      }
    }
    // Bit 0x8000 copies the texture ids.
    if ((copyFlags & 0x8000) != 0)
    {
      if (faceTextures != null)
      {
        if (cache.faceTextures != null && cache.faceTextures.length >= this.faceCount)
        {
          target.faceTextures = cache.faceTextures;
        }
        else
        {
          target.faceTextures = cache.faceTextures = new short[this.faceCount];
        }
        for (int f = 0; f < this.faceCount; f++)
        {
          target.faceTextures[f] = faceTextures[f];
        }
      }
      else
      {
        target.faceTextures = null;
      }
    }
    else
    {
      target.faceTextures = faceTextures;
    }
    // Bit 0x10000 copies the shade modes. A newly allocated array gets 100 spare entries when
    // growFaces is set.
    if ((copyFlags & 0x10000) != 0)
    {
      if (faceShadeMode != null)
      {
        if (cache.faceShadeMode != null && cache.faceShadeMode.length >= this.faceCount)
        {
          target.faceShadeMode = cache.faceShadeMode;
        }
        else
        {
          target.faceShadeMode = cache.faceShadeMode = new byte[growFaces ? this.faceCount + 100 : this.faceCount];
        }
        for (int f = 0; f < this.faceCount; f++)
        {
          target.faceShadeMode[f] = faceShadeMode[f];
        }
      }
      else
      {
        target.faceShadeMode = null;
      }
    }
    else
    {
      target.faceShadeMode = faceShadeMode;
    }
    // Any bit of 0x580 copies label state. A long enough cached array is refreshed with blendFrom;
    // otherwise fresh objects come from scaledCopy.
    if ((copyFlags & 0x580) != 0)
    {
      if (cache.projectedVerts != null && cache.projectedVerts.length >= textureCount)
      {
        target.projectedVerts = cache.projectedVerts;
        for (int s = 0; s < textureCount; s++)
        {
          target.projectedVerts[s].blendFrom(projectedVerts[s], 62);
        }
      }
      else
      {
        target.projectedVerts = cache.projectedVerts = new ProjectedVertex[textureCount];
        for (int s = 0; s < textureCount; s++)
        {
          target.projectedVerts[s] = projectedVerts[s].scaledCopy(65536);
        }
      }
    }
    else
    {
      target.projectedVerts = projectedVerts;
    }
    target.vertexGroups = vertexGroups;
    target.alphaGroups = alphaGroups;
    target.tagGroups = tagGroups;
    target.vertexMask = vertexMask;
    target.faceMask = faceMask;
    target.faceTextureMapping = faceTextureMapping;
    target.faceTypes = faceTypes;
    target.defaultType = defaultType;
    target.textureMappingCount = textureMappingCount;
    target.textureVertexP = textureVertexP;
    target.textureVertexM = textureVertexM;
    target.textureVertexN = textureVertexN;
    target.faceVertexA = faceVertexA;
    target.faceVertexB = faceVertexB;
    target.faceVertexC = faceVertexC;
    target.particles = particles;
    target.colorTables = colorTables;
    target.texturedFaces = texturedFaces;
    target.flags = copyFlags;
    return target;
  }

  final int getCount()
  {
    if (!boundsValid)
    {
      computeBounds();
    }
    return maxZ;
  }

  /**
   * Rotates every vertex about the Y axis and discards the normals; it needs flag bits 1 and 4.
   * Angles 4096, 8192 and 12288 go to the exact swap methods, and other angles use the truncating
   * table rotation.
   */
  final void setLayer(int angle)
  {
    if ((flags & 5) != 5)
    {
      throw new IllegalStateException();
    }
    if (angle == 4096)
    {
      rotateY90();
      return;
    }
    if (angle == 8192)
    {
      rotateY180();
      return;
    }
    if (angle == 12288)
    {
      rotateY270();
      return;
    }
    int sin = TrigTables.sinTable[angle];
    int cos = TrigTables.cosTable[angle];
    for (int v = 0; v < vertexTotal; v++)
    {
      int newX = vertexZ[v] * sin + vertexX[v] * cos >> 14;
      vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin >> 14;
      vertexX[v] = newX;
    }
    invalidateNormals();
  }

  final RenderNode createRenderNode(RenderNode shadow)
  {
    return null;
  }

  /**
   * Translates every vertex, shaded and extra. An axis with a non-zero offset needs its flag bit.
   */
  final void rotateView(int x, int y, int z)
  {
    if (x != 0 && (flags & 1) != 1)
    {
      throw new IllegalStateException();
    }
    if (y != 0 && (flags & 2) != 2)
    {
      throw new IllegalStateException();
    }
    if (z != 0 && (flags & 4) != 4)
    {
      throw new IllegalStateException();
    }
    for (int v = 0; v < vertexTotal; v++)
    {
      vertexX[v] += x;
      vertexY[v] += y;
      vertexZ[v] += z;
    }
  }

  final ColorTable[] getEffects()
  {
    return colorTables;
  }

  /**
   * Picks the model at screen point (x, y). The eight corners of the bounds are projected, and a
   * point strictly inside their screen rectangle passes. With boundsOnly that is the answer.
   * Otherwise every vertex is projected, and the point must fall in the screen box of some face
   * whose corners are all at or beyond the near plane.
   */
  final boolean containsPoint(int x, int y, Canvas4 transform, boolean boundsOnly)
  {
    currentOrientation = (TileSettings) transform;
    TileSettings camera = renderer.camera;
    // Combines camera and orientation into one translation and rotation, with each product shifted
    // back from 14-bit fixed point.
    int tx = camera.tx + (camera.m00 * currentOrientation.tx + camera.m01 * currentOrientation.ty + camera.m02 * currentOrientation.tz >> 14);
    int ty = camera.ty + (camera.m10 * currentOrientation.tx + camera.m11 * currentOrientation.ty + camera.m12 * currentOrientation.tz >> 14);
    int tz = camera.tz + (camera.m20 * currentOrientation.tx + camera.m21 * currentOrientation.ty + camera.m22 * currentOrientation.tz >> 14);
    int r00 = camera.m00 * currentOrientation.m00 + camera.m01 * currentOrientation.m10 + camera.m02 * currentOrientation.m20 >> 14;
    int r01 = camera.m00 * currentOrientation.m01 + camera.m01 * currentOrientation.m11 + camera.m02 * currentOrientation.m21 >> 14;
    int r02 = camera.m00 * currentOrientation.m02 + camera.m01 * currentOrientation.m12 + camera.m02 * currentOrientation.m22 >> 14;
    int r10 = camera.m10 * currentOrientation.m00 + camera.m11 * currentOrientation.m10 + camera.m12 * currentOrientation.m20 >> 14;
    int r11 = camera.m10 * currentOrientation.m01 + camera.m11 * currentOrientation.m11 + camera.m12 * currentOrientation.m21 >> 14;
    int r12 = camera.m10 * currentOrientation.m02 + camera.m11 * currentOrientation.m12 + camera.m12 * currentOrientation.m22 >> 14;
    int r20 = camera.m20 * currentOrientation.m00 + camera.m21 * currentOrientation.m10 + camera.m22 * currentOrientation.m20 >> 14;
    int r21 = camera.m20 * currentOrientation.m01 + camera.m21 * currentOrientation.m11 + camera.m22 * currentOrientation.m21 >> 14;
    int r22 = camera.m20 * currentOrientation.m02 + camera.m21 * currentOrientation.m12 + camera.m22 * currentOrientation.m22 >> 14;
    boolean projected = false;
    int originX = renderer.originX;
    int originY = renderer.originY;
    int focalX = renderer.focalX;
    int focalY = renderer.focalY;
    int minScreenX = Integer.MAX_VALUE;
    int maxScreenX = Integer.MIN_VALUE;
    int minScreenY = Integer.MAX_VALUE;
    int maxScreenY = Integer.MIN_VALUE;
    // Binds this thread's corner and screen arrays before writing them. The screen caches written
    // below are the same ones drawInternal uses.
    bindRenderContext(Thread.currentThread());
    if (!boundsValid)
    {
      computeBounds();
    }
    cornerX[0] = minX;
    cornerY[0] = minY;
    cornerZ[0] = minZ;
    cornerX[1] = maxX;
    cornerY[1] = minY;
    cornerZ[1] = minZ;
    cornerX[2] = minX;
    cornerY[2] = maxY;
    cornerZ[2] = minZ;
    cornerX[3] = maxX;
    cornerY[3] = maxY;
    cornerZ[3] = minZ;
    cornerX[4] = minX;
    cornerY[4] = minY;
    cornerZ[4] = maxZ;
    cornerX[5] = maxX;
    cornerY[5] = minY;
    cornerZ[5] = maxZ;
    cornerX[6] = minX;
    cornerY[6] = maxY;
    cornerZ[6] = maxZ;
    cornerX[7] = maxX;
    cornerY[7] = maxY;
    cornerZ[7] = maxZ;
    for (int c = 0; c < 8; c++)
    {
      int cx = cornerX[c];
      int cy = cornerY[c];
      int cz = cornerZ[c];
      int px = tx + (r00 * cx + r01 * cy + r02 * cz >> 14);
      int py = ty + (r10 * cx + r11 * cy + r12 * cz >> 14);
      int pz = tz + (r20 * cx + r21 * cy + r22 * cz >> 14);
      if (pz >= renderer.nearPlane)
      {
        int sx = originX + px * focalX / pz;
        int sy = originY + py * focalY / pz;
        if (sx < minScreenX)
        {
          minScreenX = sx;
        }
        if (sx > maxScreenX)
        {
          maxScreenX = sx;
        }
        if (sy < minScreenY)
        {
          minScreenY = sy;
        }
        if (sy > maxScreenY)
        {
          maxScreenY = sy;
        }
        projected = true;
      }
    }
    // Corners nearer than the near plane are left out of the rectangle. If no corner is projected,
    // the answer is false.
    if (projected && x > minScreenX && x < maxScreenX && y > minScreenY && y < maxScreenY)
    {
      if (boundsOnly)
      {
        return true;
      }
      for (int v = 0; v < vertexTotal; v++)
      {
        int vx = vertexX[v];
        int vy = vertexY[v];
        int vz = vertexZ[v];
        int px = tx + (r00 * vx + r01 * vy + r02 * vz >> 14);
        int py = ty + (r10 * vx + r11 * vy + r12 * vz >> 14);
        int pz = tz + (r20 * vx + r21 * vy + r22 * vz >> 14);
        if (pz >= renderer.nearPlane)
        {
          screenXCache[v] = originX + px * focalX / pz;
          screenYCache[v] = originY + py * focalY / pz;
        }
        else
        {
          // The value -999999 marks a vertex nearer than the near plane, and faces using such a
          // vertex are skipped.
          screenXCache[v] = -999999;
        }
      }
      for (int f = 0; f < faceCount; f++)
      {
        if (screenXCache[faceVertexA[f]] != -999999 && screenXCache[faceVertexB[f]] != -999999 && screenXCache[faceVertexC[f]] != -999999
            && pointInTriangleBounds(x, y, screenYCache[faceVertexA[f]], screenYCache[faceVertexB[f]], screenYCache[faceVertexC[f]], screenXCache[faceVertexA[f]], screenXCache[faceVertexB[f]], screenXCache[faceVertexC[f]]))
        {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Points this model's scratch arrays at those of the host the renderer gives for thread. Nothing
   * changes when it is the same host as last time. drawInternal, copyFrom and containsPoint call
   * it before writing those arrays.
   */
  void bindRenderContext(Thread thread)
  {
    AppletHost host = renderer.submitTask(thread);
    if (host == renderContext)
    {
      return;
    }
    renderContext = host;
    clipFlags = renderContext.clipFlags;
    faceVisible = renderContext.faceVisible;
    vertexWorldY = renderContext.vertexWorldY;
    viewX = renderContext.viewX;
    viewY = renderContext.viewY;
    viewZ = renderContext.viewZ;
    screenXCache = renderContext.screenXCache;
    screenYCache = renderContext.screenYCache;
    screenDepth = renderContext.screenDepth;
    cornerX = renderContext.cornerX;
    cornerY = renderContext.cornerY;
    cornerZ = renderContext.cornerZ;
    spriteScreenX = renderContext.spriteScreenX;
    spriteScreenY = renderContext.spriteScreenY;
    spriteDepth = renderContext.spriteDepth;
    sprites = renderContext.sprites;
    faceMaterial = renderContext.faceMaterial;
    vertexLight = renderContext.vertexLight;
    cornerScratch = renderContext.cornerScratch;
    faceOrder = renderContext.faceOrder;
    vertexStamp = renderContext.vertexStamp;
    edgeStamp = renderContext.edgeStamp;
    faceSpriteIndex = renderContext.faceSpriteIndex;
  }

  /**
   * Scans only the shaded vertices for the axis extents and the largest horizontal radius. With no
   * shaded vertices, the mins stay 32767 and the maxes stay -32768. All values are narrowed to
   * short.
   */
  private final void computeBounds()
  {
    if (boundsValid)
    {
      return;
    }
    int maxRadiusSq = 0;
    int maxDistanceSq = 0;
    int lowX = 32767;
    int lowY = 32767;
    int lowZ = 32767;
    int highX = -32768;
    int highY = -32768;
    int highZ = -32768;
    for (int v = 0; v < vertexCount; v++)
    {
      int x = vertexX[v];
      int y = vertexY[v];
      int z = vertexZ[v];
      if (x < lowX)
      {
        lowX = x;
      }
      if (x > highX)
      {
        highX = x;
      }
      if (y < lowY)
      {
        lowY = y;
      }
      if (y > highY)
      {
        highY = y;
      }
      if (z < lowZ)
      {
        lowZ = z;
      }
      if (z > highZ)
      {
        highZ = z;
      }
      int radiusSq = x * x + z * z;
      if (radiusSq > maxRadiusSq)
      {
        maxRadiusSq = radiusSq;
      }
      int distanceSq = radiusSq + y * y;
      if (distanceSq > maxDistanceSq)
      {
        maxDistanceSq = distanceSq;
      }
    }
    minX = (short) lowX;
    maxX = (short) highX;
    minY = (short) lowY;
    maxY = (short) highY;
    minZ = (short) lowZ;
    maxZ = (short) highZ;
    // Rounds the radius up by adding 0.99 before truncating; for example, a squared radius of 50
    // gives 7.07 + 0.99, which is stored as 8.
    radius = (short) (int) (Math.sqrt(maxRadiusSq) + 0.99);
    Math.sqrt(maxDistanceSq);
    boundsValid = true;
  }

  abstract void drawFaces(boolean clipped, boolean needsDepth, int nearDepth, int depthRange, boolean hasSprites, int spriteCount);

  /**
   * Drops the static reciprocal table, so any later reader sees null.
   */
  public static void clearTables()
  {
    reciprocalTable = null;
  }

  final int getViewMode()
  {
    return lightLevel;
  }

  /**
   * Masked version of drawPolygons: a vertex moves only when its vertexMask entry shares a bit
   * with mask, and a face changes only when its faceMask entry does. An optional 15-entry matrix
   * holds a 14-bit 3x3 rotation in entries 0-8, plus two offsets in 9-11 and 12-14 that are scaled
   * by 16 before use. Without a matrix, group rotation order is always Z, X, Y.
   */
  final void drawPolygonsMasked(int type, int[] groups, int x, int y, int z, boolean tweened, int mask, int[] matrix)
  {
    int length = groups.length;
    if (type == 0)
    {
      x <<= 4;
      y <<= 4;
      z <<= 4;
      if (!scaled)
      {
        for (int v = 0; v < vertexTotal; v++)
        {
          vertexX[v] <<= 4;
          vertexY[v] <<= 4;
          vertexZ[v] <<= 4;
        }
        scaled = true;
      }
      int count = 0;
      centroidX = 0;
      centroidY = 0;
      centroidZ = 0;
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            if (vertexMask == null || (mask & vertexMask[v]) != 0)
            {
              centroidX += vertexX[v];
              centroidY += vertexY[v];
              centroidZ += vertexZ[v];
              count++;
            }
          }
        }
      }
      if (count > 0)
      {
        centroidX = centroidX / count + x;
        centroidY = centroidY / count + y;
        centroidZ = centroidZ / count + z;
        // Marks the new pivot, so the next matrix-based rotation or scale maps it through the
        // matrix once.
        centerDirty = true;
        return;
      }
      centroidX = x;
      centroidY = y;
      centroidZ = z;
      return;
    }
    if (type == 1)
    {
      if (matrix != null)
      {
        // The offset is rotated by the matrix, rounding half up with +8192, before the 16x
        // scaling.
        int rotatedX = matrix[0] * x + matrix[1] * y + matrix[2] * z + 8192 >> 14;
        int rotatedY = matrix[3] * x + matrix[4] * y + matrix[5] * z + 8192 >> 14;
        int rotatedZ = matrix[6] * x + matrix[7] * y + matrix[8] * z + 8192 >> 14;
        x = rotatedX;
        y = rotatedY;
        z = rotatedZ;
      }
      x <<= 4;
      y <<= 4;
      z <<= 4;
      if (!scaled)
      {
        for (int v = 0; v < vertexTotal; v++)
        {
          vertexX[v] <<= 4;
          vertexY[v] <<= 4;
          vertexZ[v] <<= 4;
        }
        scaled = true;
      }
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            if (vertexMask == null || (mask & vertexMask[v]) != 0)
            {
              vertexX[v] += x;
              vertexY[v] += y;
              vertexZ[v] += z;
            }
          }
        }
      }
      return;
    }
    if (type == 2)
    {
      if (matrix != null)
      {
        if (!scaled)
        {
          for (int v = 0; v < vertexTotal; v++)
          {
            vertexX[v] <<= 4;
            vertexY[v] <<= 4;
            vertexZ[v] <<= 4;
          }
          scaled = true;
        }
        int postX = matrix[9] << 4;
        int postY = matrix[10] << 4;
        int postZ = matrix[11] << 4;
        int preX = matrix[12] << 4;
        int preY = matrix[13] << 4;
        int preZ = matrix[14] << 4;
        if (centerDirty)
        {
          // The pivot becomes the transposed matrix times the pivot, plus the entries 12-14
          // offset. The flag then clears, so this happens once per pivot.
          int cx = matrix[0] * centroidX + matrix[3] * centroidY + matrix[6] * centroidZ + 8192 >> 14;
          int cy = matrix[1] * centroidX + matrix[4] * centroidY + matrix[7] * centroidZ + 8192 >> 14;
          int cz = matrix[2] * centroidX + matrix[5] * centroidY + matrix[8] * centroidZ + 8192 >> 14;
          int newX = cx + preX;
          int newY = cy + preY;
          int newZ = cz + preZ;
          centroidX = newX;
          centroidY = newY;
          centroidZ = newZ;
          centerDirty = false;
        }
        int[] rotation = new int[9];
        int cosX = TrigTables.cosTable[x];
        int sinX = TrigTables.sinTable[x];
        int cosY = TrigTables.cosTable[y];
        int sinY = TrigTables.sinTable[y];
        int cosZ = TrigTables.cosTable[z];
        int sinZ = TrigTables.sinTable[z];
        // Builds the rotation for angles x, y and z from TrigTables in 14-bit fixed point. Entry 5
        // is -sinX with no shift, because the table value is already 14-bit.
        int sinXcosZ = sinX * cosZ + 8192 >> 14;
        int sinXsinZ = sinX * sinZ + 8192 >> 14;
        rotation[0] = cosY * cosZ + sinY * sinXsinZ + 8192 >> 14;
        rotation[1] = -cosY * sinZ + sinY * sinXcosZ + 8192 >> 14;
        rotation[2] = sinY * cosX + 8192 >> 14;
        rotation[3] = cosX * sinZ + 8192 >> 14;
        rotation[4] = cosX * cosZ + 8192 >> 14;
        rotation[5] = -sinX;
        rotation[6] = -sinY * cosZ + cosY * sinXsinZ + 8192 >> 14;
        rotation[7] = sinY * sinZ + cosY * sinXcosZ + 8192 >> 14;
        rotation[8] = cosY * cosX + 8192 >> 14;
        int rx = rotation[0] * -centroidX + rotation[1] * -centroidY + rotation[2] * -centroidZ + 8192 >> 14;
        int ry = rotation[3] * -centroidX + rotation[4] * -centroidY + rotation[5] * -centroidZ + 8192 >> 14;
        int rz = rotation[6] * -centroidX + rotation[7] * -centroidY + rotation[8] * -centroidZ + 8192 >> 14;
        // pivot is the rotation applied to the negated centroid, plus the centroid. With an
        // identity matrix and zero offsets, a vertex at the centroid therefore stays put.
        int pivotX = rx + centroidX;
        int pivotY = ry + centroidY;
        int pivotZ = rz + centroidZ;
        int[] combined = new int[9];
        for (int row = 0; row < 3; row++)
        {
          for (int col = 0; col < 3; col++)
          {
            int sum = 0;
            for (int k = 0; k < 3; k++)
            {
              sum += rotation[row * 3 + k] * matrix[col * 3 + k];
            }
            // combined is rotation times the transposed matrix, and result below is matrix times
            // combined, which gives matrix × rotation × matrixᵀ.
            combined[row * 3 + col] = sum + 8192 >> 14;
          }
        }
        int offX = rotation[0] * preX + rotation[1] * preY + rotation[2] * preZ + 8192 >> 14;
        int offY = rotation[3] * preX + rotation[4] * preY + rotation[5] * preZ + 8192 >> 14;
        int offZ = rotation[6] * preX + rotation[7] * preY + rotation[8] * preZ + 8192 >> 14;
        int shiftX = offX + pivotX;
        int shiftY = offY + pivotY;
        int shiftZ = offZ + pivotZ;
        int[] result = new int[9];
        for (int row = 0; row < 3; row++)
        {
          for (int col = 0; col < 3; col++)
          {
            int sum = 0;
            for (int k = 0; k < 3; k++)
            {
              sum += matrix[row * 3 + k] * combined[col + k * 3];
            }
            result[row * 3 + col] = sum + 8192 >> 14;
          }
        }
        int finalX = matrix[0] * shiftX + matrix[1] * shiftY + matrix[2] * shiftZ + 8192 >> 14;
        int finalY = matrix[3] * shiftX + matrix[4] * shiftY + matrix[5] * shiftZ + 8192 >> 14;
        int finalZ = matrix[6] * shiftX + matrix[7] * shiftY + matrix[8] * shiftZ + 8192 >> 14;
        // The translation added to each vertex is matrix × (rotation × pre + pivot) + post.
        int translateX = finalX + postX;
        int translateY = finalY + postY;
        int translateZ = finalZ + postZ;
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < vertexGroups.length)
          {
            int[] group = vertexGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              int v = group[k];
              if (vertexMask == null || (mask & vertexMask[v]) != 0)
              {
                int newX = result[0] * vertexX[v] + result[1] * vertexY[v] + result[2] * vertexZ[v] + 8192 >> 14;
                int newY = result[3] * vertexX[v] + result[4] * vertexY[v] + result[5] * vertexZ[v] + 8192 >> 14;
                int newZ = result[6] * vertexX[v] + result[7] * vertexY[v] + result[8] * vertexZ[v] + 8192 >> 14;
                int movedX = newX + translateX;
                int movedY = newY + translateY;
                int movedZ = newZ + translateZ;
                vertexX[v] = movedX;
                vertexY[v] = movedY;
                vertexZ[v] = movedZ;
              }
            }
          }
        }
        return;
      }
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            if (vertexMask == null || (mask & vertexMask[v]) != 0)
            {
              vertexX[v] -= centroidX;
              vertexY[v] -= centroidY;
              vertexZ[v] -= centroidZ;
              if (z != 0)
              {
                int sin = TrigTables.sinTable[z];
                int cos = TrigTables.cosTable[z];
                int newX = vertexY[v] * sin + vertexX[v] * cos + 16383 >> 14;
                vertexY[v] = vertexY[v] * cos - vertexX[v] * sin + 16383 >> 14;
                vertexX[v] = newX;
              }
              if (x != 0)
              {
                int sin = TrigTables.sinTable[x];
                int cos = TrigTables.cosTable[x];
                int newY = vertexY[v] * cos - vertexZ[v] * sin + 16383 >> 14;
                vertexZ[v] = vertexY[v] * sin + vertexZ[v] * cos + 16383 >> 14;
                vertexY[v] = newY;
              }
              if (y != 0)
              {
                int sin = TrigTables.sinTable[y];
                int cos = TrigTables.cosTable[y];
                int newX = vertexZ[v] * sin + vertexX[v] * cos + 16383 >> 14;
                vertexZ[v] = vertexZ[v] * cos - vertexX[v] * sin + 16383 >> 14;
                vertexX[v] = newX;
              }
              vertexX[v] += centroidX;
              vertexY[v] += centroidY;
              vertexZ[v] += centroidZ;
            }
          }
        }
      }
      return;
    }
    if (type == 3)
    {
      if (matrix != null)
      {
        if (!scaled)
        {
          for (int v = 0; v < vertexTotal; v++)
          {
            vertexX[v] <<= 4;
            vertexY[v] <<= 4;
            vertexZ[v] <<= 4;
          }
          scaled = true;
        }
        int postX = matrix[9] << 4;
        int postY = matrix[10] << 4;
        int postZ = matrix[11] << 4;
        int preX = matrix[12] << 4;
        int preY = matrix[13] << 4;
        int preZ = matrix[14] << 4;
        if (centerDirty)
        {
          int cx = matrix[0] * centroidX + matrix[3] * centroidY + matrix[6] * centroidZ + 8192 >> 14;
          int cy = matrix[1] * centroidX + matrix[4] * centroidY + matrix[7] * centroidZ + 8192 >> 14;
          int cz = matrix[2] * centroidX + matrix[5] * centroidY + matrix[8] * centroidZ + 8192 >> 14;
          int newX = cx + preX;
          int newY = cy + preY;
          int newZ = cz + preZ;
          centroidX = newX;
          centroidY = newY;
          centroidZ = newZ;
          centerDirty = false;
        }
        // Scale factors become x × 256 in 14-bit fixed point; for example, x = 64 gives 16384.
        int scaleX = x << 15 >> 7;
        int scaleY = y << 15 >> 7;
        int scaleZ = z << 15 >> 7;
        int sx = scaleX * -centroidX + 8192 >> 14;
        int sy = scaleY * -centroidY + 8192 >> 14;
        int sz = scaleZ * -centroidZ + 8192 >> 14;
        int pivotX = sx + centroidX;
        int pivotY = sy + centroidY;
        int pivotZ = sz + centroidZ;
        // scaling holds the diagonal scale times the transposed matrix, so result below is matrix
        // × scale × matrixᵀ. The translation is built as in the rotation case.
        int[] scaling = new int[9];
        scaling[0] = scaleX * matrix[0] + 8192 >> 14;
        scaling[1] = scaleX * matrix[3] + 8192 >> 14;
        scaling[2] = scaleX * matrix[6] + 8192 >> 14;
        scaling[3] = scaleY * matrix[1] + 8192 >> 14;
        scaling[4] = scaleY * matrix[4] + 8192 >> 14;
        scaling[5] = scaleY * matrix[7] + 8192 >> 14;
        scaling[6] = scaleZ * matrix[2] + 8192 >> 14;
        scaling[7] = scaleZ * matrix[5] + 8192 >> 14;
        scaling[8] = scaleZ * matrix[8] + 8192 >> 14;
        int offX = scaleX * preX + 8192 >> 14;
        int offY = scaleY * preY + 8192 >> 14;
        int offZ = scaleZ * preZ + 8192 >> 14;
        int shiftX = offX + pivotX;
        int shiftY = offY + pivotY;
        int shiftZ = offZ + pivotZ;
        int[] result = new int[9];
        for (int row = 0; row < 3; row++)
        {
          for (int col = 0; col < 3; col++)
          {
            int sum = 0;
            for (int k = 0; k < 3; k++)
            {
              sum += matrix[row * 3 + k] * scaling[col + k * 3];
            }
            result[row * 3 + col] = sum + 8192 >> 14;
          }
        }
        int finalX = matrix[0] * shiftX + matrix[1] * shiftY + matrix[2] * shiftZ + 8192 >> 14;
        int finalY = matrix[3] * shiftX + matrix[4] * shiftY + matrix[5] * shiftZ + 8192 >> 14;
        int finalZ = matrix[6] * shiftX + matrix[7] * shiftY + matrix[8] * shiftZ + 8192 >> 14;
        int translateX = finalX + postX;
        int translateY = finalY + postY;
        int translateZ = finalZ + postZ;
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < vertexGroups.length)
          {
            int[] group = vertexGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              int v = group[k];
              if (vertexMask == null || (mask & vertexMask[v]) != 0)
              {
                int newX = result[0] * vertexX[v] + result[1] * vertexY[v] + result[2] * vertexZ[v] + 8192 >> 14;
                int newY = result[3] * vertexX[v] + result[4] * vertexY[v] + result[5] * vertexZ[v] + 8192 >> 14;
                int newZ = result[6] * vertexX[v] + result[7] * vertexY[v] + result[8] * vertexZ[v] + 8192 >> 14;
                int movedX = newX + translateX;
                int movedY = newY + translateY;
                int movedZ = newZ + translateZ;
                vertexX[v] = movedX;
                vertexY[v] = movedY;
                vertexZ[v] = movedZ;
              }
            }
          }
        }
        return;
      }
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < vertexGroups.length)
        {
          int[] group = vertexGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            int v = group[k];
            if (vertexMask == null || (mask & vertexMask[v]) != 0)
            {
              vertexX[v] -= centroidX;
              vertexY[v] -= centroidY;
              vertexZ[v] -= centroidZ;
              // Without a matrix, scaling is in 128ths about the pivot, as in queueVertex.
              vertexX[v] = vertexX[v] * x / 128;
              vertexY[v] = vertexY[v] * y / 128;
              vertexZ[v] = vertexZ[v] * z / 128;
              vertexX[v] += centroidX;
              vertexY[v] += centroidY;
              vertexZ[v] += centroidZ;
            }
          }
        }
      }
      return;
    }
    if (type == 5)
    {
      if (alphaGroups != null && faceTransparency != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < alphaGroups.length)
          {
            int[] group = alphaGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              int f = group[k];
              // A face passes when faceMask is null or its entry shares a bit with mask. The label
              // steps below take no mask.
              if (faceMask == null || (mask & faceMask[f]) != 0)
              {
                int alpha = (faceTransparency[f] & 0xff) + x * 8;
                if (alpha < 0)
                {
                  alpha = 0;
                }
                else if (alpha > 255)
                {
                  alpha = 255;
                }
                faceTransparency[f] = (byte) alpha;
              }
            }
          }
        }
        if (texturedFaces != null)
        {
          for (int s = 0; s < textureCount; s++)
          {
            AppearanceSpec spec = texturedFaces[s];
            ProjectedVertex vert = projectedVerts[s];
            vert.colour = vert.colour & 0xffffff | 255 - (faceTransparency[spec.sizeD] & 0xff) << 24;
          }
          return;
        }
        return;
      }
      return;
    }
    if (type == 7)
    {
      if (alphaGroups != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < alphaGroups.length)
          {
            int[] group = alphaGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              int f = group[k];
              if (faceMask == null || (mask & faceMask[f]) != 0)
              {
                int colour = faceColors[f] & 0xffff;
                int hue = colour >> 10 & 0x3f;
                int saturation = colour >> 7 & 7;
                int lightness = colour & 0x7f;
                int newHue = hue + x & 0x3f;
                int newSaturation = saturation + y;
                if (newSaturation < 0)
                {
                  newSaturation = 0;
                }
                else if (newSaturation > 7)
                {
                  newSaturation = 7;
                }
                int newLightness = lightness + z;
                if (newLightness < 0)
                {
                  newLightness = 0;
                }
                else if (newLightness > 127)
                {
                  newLightness = 127;
                }
                faceColors[f] = (short) (newHue << 10 | newSaturation << 7 | newLightness);
              }
            }
            shadeDirty = true;
          }
        }
        if (texturedFaces != null)
        {
          for (int s = 0; s < textureCount; s++)
          {
            AppearanceSpec spec = texturedFaces[s];
            ProjectedVertex vert = projectedVerts[s];
            vert.colour = vert.colour & ~0xffffff | MapSceneLoader.indexTable[PingWorker.packHsl(127, faceColors[spec.sizeD] & 0xffff)] & 0xffffff;
          }
          return;
        }
        return;
      }
      return;
    }
    if (type == 8)
    {
      if (tagGroups != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < tagGroups.length)
          {
            int[] group = tagGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              ProjectedVertex vert = projectedVerts[group[k]];
              vert.shiftX += x;
              vert.shiftY += y;
            }
          }
        }
        return;
      }
      return;
    }
    if (type == 10)
    {
      if (tagGroups != null)
      {
        for (int g = 0; g < length; g++)
        {
          int groupId = groups[g];
          if (groupId < tagGroups.length)
          {
            int[] group = tagGroups[groupId];
            for (int k = 0; k < group.length; k++)
            {
              ProjectedVertex vert = projectedVerts[group[k]];
              vert.scaleX = vert.scaleX * x >> 7;
              vert.scaleY = vert.scaleY * y >> 7;
            }
          }
        }
        return;
      }
      return;
    }
    if (type == 9 && tagGroups != null)
    {
      for (int g = 0; g < length; g++)
      {
        int groupId = groups[g];
        if (groupId < tagGroups.length)
        {
          int[] group = tagGroups[groupId];
          for (int k = 0; k < group.length; k++)
          {
            ProjectedVertex vert = projectedVerts[group[k]];
            vert.rotation = vert.rotation + x & 0x3fff;
          }
        }
      }
      return;
    }
  }

  /**
   * Builds an empty model that holds only the renderer, with every count at zero.
   */
  Model4(SoftwareRenderer2 renderer)
  {
    state = 0;
    hasTransparency = false;
    scaled = false;
    defaultType = -1;
    busy = false;
    vertexTotal = 0;
    centerDirty = false;
    faceCount = 0;
    this.renderer = renderer;
  }

  /**
   * Builds a model from loaded data; positions and face arrays reference data's arrays rather than
   * copies. vertexCount takes data.lastFaceIndex, so vertices from there up to data.vertexCount
   * are extra vertices without normals.
   */
  Model4(SoftwareRenderer2 renderer, ModelData2 data, int flags, int lightLevel, int contrast, int reserved)
  {
    state = 0;
    hasTransparency = false;
    scaled = false;
    defaultType = -1;
    busy = false;
    vertexTotal = 0;
    centerDirty = false;
    faceCount = 0;
    this.renderer = renderer;
    this.flags = flags;
    this.lightLevel = lightLevel;
    this.contrast = contrast;
    vertexTotal = data.vertexCount;
    vertexCount = data.lastFaceIndex;
    vertexX = data.vertexX;
    vertexY = data.vertexY;
    vertexZ = data.vertexZ;
    faceCount = data.faceCount;
    faceVertexA = data.faceColorA;
    faceVertexB = data.faceTexA;
    faceVertexC = data.faceTextureIds;
    defaultType = data.facePriority;
    faceTypes = data.facePriorities;
    faceColors = data.faceColorD;
    faceTransparency = data.faceAlpha;
    faceMask = data.faceColorE;
    faceShadeMode = data.faceAlphaB;
    particles = data.bones;
    colorTables = data.texturedFaces;
    vertexMask = data.vertexSkins;
    hasTransparency = data.faceAlpha != null;
    // Each label group becomes an AppearanceSpec, built from its face's corners and a sprite
    // definition. It also gets a ProjectedVertex whose colour is the face colour from
    // MapSceneLoader.indexTable, with alpha 255 minus the face transparency.
    if (data.labelGroups != null)
    {
      textureCount = data.labelGroups.length;
      texturedFaces = new AppearanceSpec[textureCount];
      projectedVerts = new ProjectedVertex[textureCount];
      for (int i = 0; i < data.labelGroups.length; i++)
      {
        ClassHelper face = data.labelGroups[i];
        SpriteDefinition definition = SpriteDefinitions.get(face.baseIndex, (byte) 61);
        int colour = MapSceneLoader.indexTable[data.faceColorD[face.kind] & 0xffff] & 0xffffff
            | 255 - (data.faceAlpha != null ? data.faceAlpha[face.kind] & 0xff : 0) << 24;
        texturedFaces[i] = new AppearanceSpec(face.kind, data.faceColorA[face.kind], data.faceTexA[face.kind], data.faceTextureIds[face.kind], definition.type, definition.sizeX, definition.sizeY, definition.offsetX,
            definition.offsetY, definition.orientation);
        projectedVerts[i] = new ProjectedVertex(colour);
      }
    }
    // Group tables are built only when flags allow the matching transforms: 0x20 for vertex
    // groups, 0x180 for face groups and 0x400 for label groups.
    if (data.vertexLabels != null && (this.flags & 0x20) != 0)
    {
      this.vertexGroups = data.groupVertexLabels(-52, true);
    }
    if (data.faceBones != null && (this.flags & 0x180) != 0)
    {
      alphaGroups = data.groupFaceBones(true);
    }
    if (data.labelGroups != null && (this.flags & 0x400) != 0)
    {
      tagGroups = data.groupFaceLabels(1);
    }
    // Hidden textures become -1, and non-opaque ones mark the model transparent. When no face
    // keeps a texture, the array is dropped.
    if (data.faceTextureCoords != null)
    {
      faceTextures = new short[faceCount];
      boolean anyTexture = false;
      for (int f = 0; f < faceCount; f++)
      {
        short texture = data.faceTextureCoords[f];
        if (texture != -1)
        {
          TextureDef info = this.renderer.textureSource.getDefinition(-125, texture);
          if (!info.hidden)
          {
            faceTextures[f] = texture;
            anyTexture = true;
            if (!info.opaque)
            {
              hasTransparency = true;
            }
          }
          else
          {
            faceTextures[f] = -1;
          }
        }
        else
        {
          faceTextures[f] = -1;
        }
      }
      if (!anyTexture)
      {
        faceTextures = null;
      }
    }
    else
    {
      faceTextures = null;
    }
    // Compacts texture mappings. usage first counts faces per mapping and is then reused as the
    // old-to-new index map, keeping only used mappings of face type 0. For example, usage 3, 0, 1
    // with types 0, 0, 1 keeps only mapping 0, and maps 1 and 2 to -1.
    if (faceTextures != null && data.textureCount > 0 && data.faceTexIndex != null)
    {
      int[] usage = new int[data.textureCount];
      for (int f = 0; f < faceCount; f++)
      {
        if (data.faceTexIndex[f] != -1)
        {
          usage[data.faceTexIndex[f] & 0xff]++;
        }
      }
      textureMappingCount = 0;
      for (int m = 0; m < data.textureCount; m++)
      {
        if (usage[m] > 0 && data.faceType[m] == 0)
        {
          textureMappingCount++;
        }
      }
      textureVertexP = new int[textureMappingCount];
      textureVertexM = new int[textureMappingCount];
      textureVertexN = new int[textureMappingCount];
      int next = 0;
      for (int m = 0; m < data.textureCount; m++)
      {
        if (usage[m] > 0 && data.faceType[m] == 0)
        {
          textureVertexP[next] = data.faceColorB[m] & 0xffff;
          textureVertexM[next] = data.faceColorF[m] & 0xffff;
          textureVertexN[next] = data.faceColorC[m] & 0xffff;
          usage[m] = next++;
        }
        else
        {
          usage[m] = -1;
        }
      }
      faceTextureMapping = new byte[faceCount];
      for (int f = 0; f < faceCount; f++)
      {
        if (data.faceTexIndex[f] != -1)
        {
          faceTextureMapping[f] = (byte) usage[data.faceTexIndex[f] & 0xff];
          // A face whose mapping was dropped also loses its texture.
          if (faceTextureMapping[f] == -1 && faceTextures != null)
          {
            faceTextures[f] = -1;
          }
        }
        else
        {
          faceTextureMapping[f] = -1;
        }
      }
      return;
    }
  }

  /**
   * Merges parts into one model in two passes. The first sums counts and allocates; the second
   * copies, with vertex indexes shifted by the vertices already placed. Null parts are skipped,
   * and each part is lit first so its lit colours can be copied. The result starts at state 2.
   */
  Model4(SoftwareRenderer2 renderer, Model4[] parts)
  {
    state = 0;
    hasTransparency = false;
    scaled = false;
    defaultType = -1;
    busy = false;
    vertexTotal = 0;
    centerDirty = false;
    this.faceCount = 0;
    this.renderer = renderer;
    boolean mixedTypes = false;
    boolean anyTransparency = false;
    boolean anyTextures = false;
    boolean anyMappings = false;
    vertexTotal = 0;
    this.faceCount = 0;
    textureMappingCount = 0;
    textureCount = 0;
    int particleCount = 0;
    int colorTableCount = 0;
    defaultType = -1;
    for (int p = 0; p < parts.length; p++)
    {
      Model4 part = parts[p];
      if (part != null)
      {
        vertexTotal += part.vertexTotal;
        this.faceCount += part.faceCount;
        textureMappingCount += part.textureMappingCount;
        // Per-face types are needed when any part has them or when parts disagree on their default
        // type.
        if (part.faceTypes != null)
        {
          mixedTypes = true;
        }
        else
        {
          if (defaultType == -1)
          {
            defaultType = part.defaultType;
          }
          if (defaultType != part.defaultType)
          {
            mixedTypes = true;
          }
        }
        anyTransparency |= part.faceTransparency != null;
        anyTextures |= part.faceTextures != null;
        anyMappings |= part.faceTextureMapping != null;
        hasTransparency |= part.faceTransparency != null;
        if (part.particles != null)
        {
          particleCount += part.particles.length;
        }
        if (part.colorTables != null)
        {
          colorTableCount += part.colorTables.length;
        }
        if (part.texturedFaces != null)
        {
          textureCount += part.textureCount;
        }
      }
    }
    vertexX = new int[vertexTotal];
    vertexY = new int[vertexTotal];
    vertexZ = new int[vertexTotal];
    faceVertexA = new short[this.faceCount];
    faceVertexB = new short[this.faceCount];
    faceVertexC = new short[this.faceCount];
    faceColorA = new int[this.faceCount];
    faceColorB = new int[this.faceCount];
    faceColorC = new int[this.faceCount];
    if (mixedTypes)
    {
      faceTypes = new byte[this.faceCount];
    }
    if (anyTransparency)
    {
      faceTransparency = new byte[this.faceCount];
    }
    if (anyTextures)
    {
      faceTextures = new short[this.faceCount];
    }
    if (anyMappings)
    {
      faceTextureMapping = new byte[this.faceCount];
    }
    if (textureMappingCount > 0)
    {
      textureVertexP = new int[textureMappingCount];
      textureVertexM = new int[textureMappingCount];
      textureVertexN = new int[textureMappingCount];
    }
    if (particleCount > 0)
    {
      particles = new PathNode[particleCount];
    }
    if (colorTableCount > 0)
    {
      colorTables = new ColorTable[colorTableCount];
    }
    if (textureCount > 0)
    {
      texturedFaces = new AppearanceSpec[textureCount];
      projectedVerts = new ProjectedVertex[textureCount];
    }
    // Counters are reset and reused as write positions for the copying pass.
    vertexTotal = 0;
    int totalFaces = this.faceCount;
    this.faceCount = 0;
    textureMappingCount = 0;
    int colorTableIndex = 0;
    int particleIndex = 0;
    textureCount = 0;
    for (int p = 0; p < parts.length; p++)
    {
      Model4 part = parts[p];
      if (part != null)
      {
        // Lighting each part first fills its faceColorA, B and C.
        part.computeLighting(false);
        if (part.faceColors != null && faceColors == null)
        {
          faceColors = new short[totalFaces];
        }
        if (part.texturedFaces != null)
        {
          for (int s = 0; s < part.textureCount; s++)
          {
            AppearanceSpec spec = part.texturedFaces[s];
            // Labels keep their place because their corner indexes are shifted by the vertex
            // count, and their face index by the face count, placed so far.
            texturedFaces[textureCount] = spec.copyWith(part.faceVertexB[spec.sizeD] + vertexTotal, false, part.faceVertexC[spec.sizeD] + vertexTotal, this.faceCount + spec.sizeD,
                part.faceVertexA[spec.sizeD] + vertexTotal);
            projectedVerts[textureCount] = part.projectedVerts[s].scaledCopy(65536);
            textureCount++;
          }
        }
        for (int f = 0; f < part.faceCount; f++)
        {
          faceVertexA[this.faceCount] = (short) (part.faceVertexA[f] + vertexTotal);
          faceVertexB[this.faceCount] = (short) (part.faceVertexB[f] + vertexTotal);
          faceVertexC[this.faceCount] = (short) (part.faceVertexC[f] + vertexTotal);
          faceColorA[this.faceCount] = part.faceColorA[f];
          faceColorB[this.faceCount] = part.faceColorB[f];
          faceColorC[this.faceCount] = part.faceColorC[f];
          if (part.faceColors != null)
          {
            faceColors[this.faceCount] = part.faceColors[f];
          }
          if (mixedTypes)
          {
            if (part.faceTypes != null)
            {
              faceTypes[this.faceCount] = part.faceTypes[f];
            }
            else if (part.defaultType != -1)
            {
              faceTypes[this.faceCount] = part.defaultType;
            }
            else
            {
              // Faces from parts that have no type at all get 10.
              faceTypes[this.faceCount] = 10;
            }
          }
          if (anyTransparency && part.faceTransparency != null)
          {
            faceTransparency[this.faceCount] = part.faceTransparency[f];
          }
          if (anyTextures)
          {
            if (part.faceTextures != null)
            {
              faceTextures[this.faceCount] = part.faceTextures[f];
            }
            else
            {
              faceTextures[this.faceCount] = -1;
            }
          }
          if (anyMappings)
          {
            // Mapping indexes move past the mappings of earlier parts, while -1 stays -1.
            faceTextureMapping[this.faceCount] = (byte) (part.faceTextureMapping != null && part.faceTextureMapping[f] != -1 ? part.faceTextureMapping[f] + textureMappingCount : -1);
          }
          this.faceCount++;
        }
        if (part.particles != null)
        {
          for (int n = 0; n < part.particles.length; n++)
          {
            PathNode node = part.particles[n];
            // Particles and colour tables of each part are rebuilt with vertexTotal passed in,
            // which is the number of vertices placed before this part.
            particles[particleIndex] = new PathNode(node, vertexTotal);
            particleIndex++;
          }
        }
        if (part.colorTables != null)
        {
          for (int n = 0; n < part.colorTables.length; n++)
          {
            ColorTable table = part.colorTables[n];
            colorTables[colorTableIndex] = new ColorTable(table, vertexTotal);
            colorTableIndex++;
          }
        }
        // Mapping corners on shaded vertices are shifted now; corners on extra vertices are set in
        // the final pass.
        for (int m = 0; m < part.textureMappingCount; m++)
        {
          if (part.textureVertexP[m] < part.vertexCount)
          {
            textureVertexP[textureMappingCount] = part.textureVertexP[m] + vertexTotal;
          }
          if (part.textureVertexM[m] < part.vertexCount)
          {
            textureVertexM[textureMappingCount] = part.textureVertexM[m] + vertexTotal;
          }
          if (part.textureVertexN[m] < part.vertexCount)
          {
            textureVertexN[textureMappingCount] = part.textureVertexN[m] + vertexTotal;
          }
          textureMappingCount++;
        }
        for (int v = 0; v < part.vertexCount; v++)
        {
          vertexX[vertexTotal] = part.vertexX[v];
          vertexY[vertexTotal] = part.vertexY[v];
          vertexZ[vertexTotal] = part.vertexZ[v];
          vertexTotal++;
        }
      }
    }
    // Every shaded vertex is placed before any extra one, so the shaded count is fixed here.
    state = 2;
    int mappingIndex = 0;
    this.vertexCount = vertexTotal;
    // extra (non-shaded) vertices of every part are appended after all shaded ones
    for (int p = 0; p < parts.length; p++)
    {
      Model4 part = parts[p];
      if (part != null)
      {
        for (int m = 0; m < part.textureMappingCount; m++)
        {
          // For example, a first part with 10 shaded and 2 extra vertices, merged with a part of 5
          // shaded vertices, gives 15 shaded vertices. The first part's mapping corner 11 becomes
          // 11 - 10 + 15 = 16.
          if (part.textureVertexP[m] >= part.vertexCount)
          {
            textureVertexP[mappingIndex] = part.textureVertexP[m] - part.vertexCount + vertexTotal;
          }
          if (part.textureVertexM[m] >= part.vertexCount)
          {
            textureVertexM[mappingIndex] = part.textureVertexM[m] - part.vertexCount + vertexTotal;
          }
          if (part.textureVertexN[m] >= part.vertexCount)
          {
            textureVertexN[mappingIndex] = part.textureVertexN[m] - part.vertexCount + vertexTotal;
          }
          mappingIndex++;
        }
        for (int v = part.vertexCount; v < part.vertexTotal; v++)
        {
          vertexX[vertexTotal] = part.vertexX[v];
          vertexY[vertexTotal] = part.vertexY[v];
          vertexZ[vertexTotal] = part.vertexZ[v];
          vertexTotal++;
        }
      }
    }
  }
}
