/*
 * Draws one frame of a sprite strip by clipping to a width-by-height window at the position plus
 * offsetX and offsetY. The whole image is then drawn shifted up so only that frame shows. Optional
 * tables from setFrameTables remap the frame number and choose mirroring.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private Image image;
    public int width, height;
    public int offsetX, offsetY;
    private int[] frameTable;
    private boolean[] flipTable;

    public Sprite(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public final void setFrameTables(int[] frameTable, boolean[] flipTable) {
        this.frameTable = frameTable;
        this.flipTable = flipTable;
    }

    public final void drawFrame(Graphics g, int x, int y, int frame) {
        this.drawFrameClipped(g, x, y, frame, false);
    }

    public final void drawFrameClipped(Graphics g, int x, int y, int frame, boolean intersectClip) {
        int drawX = x + this.offsetX;
        int drawY = y + this.offsetY;
        boolean flip = false;
        // Both tables are indexed by the caller's frame number, so they are set together and must
        // cover every frame drawn.
        if (frameTable != null) {
            flip = this.flipTable[frame];
            frame = this.frameTable[frame];
        }
        // frames are stacked vertically in the image strip
        int srcOffsetY = frame * this.height;
        // Example: height 16 and strip frame 3 draw the image 48 pixels up; intersectClip narrows
        // the caller's clip instead of replacing it.
        if (intersectClip) {
            g.clipRect(drawX, drawY, this.width, this.height);
        } else {
            g.setClip(drawX, drawY, this.width, this.height);
        }
        if (flip) {
            DirectUtils.getDirectGraphics(g).drawImage(this.image, drawX, drawY - srcOffsetY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            g.drawImage(this.image, drawX, drawY - srcOffsetY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
