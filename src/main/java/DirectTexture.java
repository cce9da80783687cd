/*
 * Holds one Direct3D texture and fills it from caller pixel arrays. Each constructor picks the
 * allocated size and creates the texture through toolkit.d3dDevice; the two that take pixels then
 * lock the requested rectangle into the toolkit's shared PixelBuffer, copy the pixels and unlock.
 * uploadPixels and setSubRegionBytes repeat that lock, copy, unlock sequence for a sub-rectangle
 * of an existing texture. Because the PixelBuffer comes from the toolkit rather than the texture,
 * each copy is done between its own LockRect and UnlockRect. scaleWidth and scaleHeight turn pixel
 * distances into texture coordinates measured against the allocated size.
 */
import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DTexture;
import jagdx.PixelBuffer;
import jagdx.te;

/**
 * Wraps one Direct3D texture. width and height hold the allocated size: the requested size when
 * the device supports non-power-of-two textures, otherwise the size returned by
 * PingWorker.nextPowerOfTwo. scaleWidth and scaleHeight divide by these stored values.
 */
final class DirectTexture extends TextureBase implements TextureObject {
    boolean mirrored;
    boolean locked;
    private int width;
    private int height;
    private IDirect3DTexture texture;

    public final void refresh(int check) {
        toolkit.updateTexture(this, check - 9900);
        if (check != 9901) {
            height = 105;
        }
    }

    /**
     * This constructor only allocates: it takes no pixel data and locks nothing.
     */
    DirectTexture(GraphicsDevice device, FaultSentinel sentinel, TextureFormat format, int sizeX, int sizeY) {
        super(device, sentinel, format, false, sizeX * sizeY);
        if (toolkit.nonPowerOfTwoSupported) {
            width = sizeX;
            height = sizeY;
        } else {
            width = PingWorker.nextPowerOfTwo((byte) -128, sizeX);
            height = PingWorker.nextPowerOfTwo((byte) -125, sizeY);
        }
        // The Direct3D format is derived from the given format together with the inherited
        // dataFormat.
        texture = toolkit.d3dDevice.a(width, height, 1, 0, GraphicsDevice.toD3DFormat(textureFormat, dataFormat, 16), 1);
    }

    public final int getWidth(int check) {
        if (check != 1994) {
            texture = (IDirect3DTexture) null;
        }
        return width;
    }

    final IDirect3DBaseTexture getBaseTexture(int check) {
        if (check >= -60) {
            width = 43;
        }
        return texture;
    }

    public final int getHeight(int check) {
        if (check != 8281) {
            locked = false;
        }
        return height;
    }

    DirectTexture(GraphicsDevice device, int sizeX, int sizeY, boolean mipmapped, int[] pixels, int offset, int stride) {
        // Mipmapping is reported to the base class only when the device can generate mipmaps,
        // while the allocation below branches on mipmapped alone.
        super(device, PlasmaTexture.rgbaFormat, TextureFormat.BYTE, mipmapped && device.mipmapGenerationSupported, sizeY * sizeX);
        if (toolkit.nonPowerOfTwoSupported) {
            height = sizeY;
            width = sizeX;
        } else {
            width = PingWorker.nextPowerOfTwo((byte) -118, sizeX);
            height = PingWorker.nextPowerOfTwo((byte) -123, sizeY);
        }
        if (mipmapped) {
            texture = toolkit.d3dDevice.a(width, height, 0, 1024, 21, 1);
        } else {
            texture = toolkit.d3dDevice.a(width, height, 1, 0, 21, 1);
        }
        PixelBuffer buffer = toolkit.pixelBuffer;
        // Only the requested sizeX by sizeY rectangle at the origin is locked, so texels added by
        // power-of-two padding get no pixel data. The copy runs only when te.a returns true for
        // the LockRect result; otherwise nothing is written and UnlockRect is not called.
        if (te.a(2005530599, texture.LockRect(0, 0, 0, sizeX, sizeY, 0, buffer))) {
            // ~stride equals -1 only when stride is 0, which means the source rows are packed back
            // to back, so the stride becomes sizeX.
            if (-1 == ~stride) {
                stride = sizeX;
            }
            int rowPitch = buffer.getRowPitch();
            // Each int pixel takes 4 bytes, so a rowPitch of 4 * sizeX with a packed source lets
            // one bulk copy of sizeX * sizeY pixels fill every row. Example: sizeX 100 with a
            // rowPitch of 512 fails the test because 400 is not 512.
            if (rowPitch == 4 * sizeX && ~sizeX == ~stride) {
                buffer.a(pixels, offset, 0, sizeY * sizeX);
            } else {
                // Source row i starts at offset + i * stride pixels and lands at byte i *
                // rowPitch, so with a rowPitch of 512 row 3 starts at byte 1536.
                for (int i = 0; sizeY > i; i++) {
                    buffer.a(pixels, i * stride + offset, i * rowPitch, sizeX);
                }
            }
            texture.UnlockRect(0);
        }
    }

    public final boolean isRepeatable(int check) {
        if (check != 30117) {
            texture = (IDirect3DTexture) null;
        }
        return true;
    }

    DirectTexture(GraphicsDevice device, FaultSentinel sentinel, int sizeX, int sizeY, boolean mipmapped, byte[] pixels, int offset, int stride) {
        super(device, sentinel, TextureFormat.BYTE, mipmapped && device.mipmapGenerationSupported, sizeX * sizeY);
        if (!toolkit.nonPowerOfTwoSupported) {
            width = PingWorker.nextPowerOfTwo((byte) -119, sizeX);
            height = PingWorker.nextPowerOfTwo((byte) -114, sizeY);
        } else {
            width = sizeX;
            height = sizeY;
        }
        if (mipmapped) {
            texture = toolkit.d3dDevice.a(width, height, 0, 1024, GraphicsDevice.toD3DFormat(TextureFormat.BYTE, dataFormat, 16), 1);
        } else {
            texture = toolkit.d3dDevice.a(width, height, 1, 0, GraphicsDevice.toD3DFormat(TextureFormat.BYTE, dataFormat, 16), 1);
        }
        PixelBuffer buffer = toolkit.pixelBuffer;
        if (te.a(2005530599, texture.LockRect(0, 0, 0, sizeX, sizeY, 0, buffer))) {
            if (stride == 0) {
                stride = sizeX;
            }
            // The zero-stride default is applied first; then width and stride are multiplied by
            // dataFormat.tag so they are in the same units as rowPitch, while offset stays
            // unscaled and indexes the byte array directly. Example: tag 2 and sizeX 64 give 128
            // per row.
            sizeX *= dataFormat.tag;
            stride *= dataFormat.tag;
            int rowPitch = buffer.getRowPitch();
            // ~rowPitch == ~sizeX is rowPitch == sizeX; the bulk path needs that and a packed
            // source.
            if (~rowPitch == ~sizeX && sizeX == stride) {
                buffer.a(pixels, offset, 0, sizeX * sizeY);
            } else {
                for (int i = 0; sizeY > i; i++) {
                    buffer.a(pixels, offset - -(i * stride), i * rowPitch, sizeX);
                }
            }
            texture.UnlockRect(0);
        }
    }

    public final float scaleWidth(int check, float value) {
        if (check != 31688) {
            texture = (IDirect3DTexture) null;
        }
        // Divides by the allocated width, so for a 100-pixel image padded to 128 a value of 100
        // gives 0.78125, not 1.
        return value / width;
    }

    public final void setWrap(boolean mirroredFlag, byte check, boolean lockedFlag) {
        if (check != -68) {
            texture = (IDirect3DTexture) null;
        }
        locked = lockedFlag;
        mirrored = mirroredFlag;
    }

    public final float scaleHeight(float value, int check) {
        if (check != -17968) {
            getWidth(-102);
        }
        return value / height;
    }

    public final void uploadPixels(int offset, int check, int stride, int y, int[] pixels,
                                int regionHeight, int regionX, int regionWidth) {
        // Only textures holding rgbaFormat data in BYTE format accept int pixels here; any other
        // combination throws before anything is locked.
        if (dataFormat != PlasmaTexture.rgbaFormat || TextureFormat.BYTE != textureFormat) {
            throw new RuntimeException();
        }
        if (check != 27729) {
            getBaseTexture(95);
        }
        PixelBuffer buffer = toolkit.pixelBuffer;
        // Locks just the regionWidth by regionHeight rectangle at (regionX, y); stride is used as
        // given, with no default for 0.
        if (te.a(2005530599, texture.LockRect(0, regionX, y, regionWidth, regionHeight, 0, buffer))) {
            int rowPitch = buffer.getRowPitch();
            // Bulk copy when each destination row is exactly 4 * regionWidth bytes and the source
            // rows are contiguous; otherwise the loop (~i > ~regionHeight means i < regionHeight)
            // copies row i from offset + i * stride.
            if (~(4 * regionWidth) == ~rowPitch && stride == regionWidth) {
                buffer.a(pixels, offset, 0, regionHeight * regionWidth);
            } else {
                for (int i = 0; ~i > ~regionHeight; i++) {
                    buffer.a(pixels, offset + i * stride, i * rowPitch, regionWidth);
                }
            }
            texture.UnlockRect(0);
        }
    }

    public final void setWrapMode(TextureUnit unit, byte check) {
        // the division throws for check bytes between -50 and 54
        int garbage = -31 / ((check - 2) / 53);
        super.setWrapMode(unit, (byte) -86);
    }

    public final void setSubRegionBytes(FaultSentinel format, int regionHeight, byte check, byte[] pixels,
                                        int regionX, int regionY, int regionWidth, int stride, int offset) {
        // The byte path needs dataFormat to be the very object passed as format and the texture
        // format to be BYTE; a mismatch throws before locking.
        if (dataFormat != format || TextureFormat.BYTE != textureFormat) {
            throw new RuntimeException();
        }
        if (check != -99) {
            getBaseTexture(-27);
        }
        PixelBuffer buffer = toolkit.pixelBuffer;
        if (te.a(2005530599, texture.LockRect(0, regionX, regionY, regionWidth, regionHeight, 0, buffer))) {
            // Region width and stride become byte counts through dataFormat.tag before being
            // compared with rowPitch, as in the byte constructor.
            regionWidth *= dataFormat.tag;
            stride *= dataFormat.tag;
            int rowPitch = buffer.getRowPitch();
            if (rowPitch == regionWidth && ~stride == ~regionWidth) {
                buffer.a(pixels, offset, 0, regionWidth * regionHeight);
            } else {
                for (int i = 0; i < regionHeight; i++) {
                    buffer.a(pixels, offset + i * stride, rowPitch * i, regionWidth);
                }
            }
            texture.UnlockRect(0);
        }
    }
}
