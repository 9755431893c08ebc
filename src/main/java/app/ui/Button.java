/*
 * A push button sized from its image or its text: it tests touches against its rectangle and
 * paints normal, pressed and overlay images with a label on top. Callers set images and a
 * position, then call paint, while hitTest and the size getters read that same position and size.
 * A button should therefore be positioned before touches are tested.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.torsato.cricket.GameAssets;
import com.torsato.cricket.ScreenLayout;
import font.BitmapFrame;
import font.GameUtils;
import geom.MutablePoint;

public final class Button
{

        /**
         * Starts enabled and unpressed at (-1, -1) until setPosition runs; both size caches are
         * -1, so size comes from the image or the text.
         */
        public Button(String s)
        {
                font = Font.getDefaultFont();
                position = new MutablePoint(-1F, -1F);
                pressed = false;
                cachedWidth = -1;
                cachedHeight = -1;
                enabled = true;
                text = s;
        }

        public final boolean isHidden()
        {
                return hidden;
        }

        public final boolean isEnabled()
        {
                return enabled;
        }

        public final void setHidden(boolean flag)
        {
                hidden = flag;
        }

        /**
         * The flag is inverted: disable(true) makes hitTest return false, and disable(false)
         * enables the button again.
         */
        public final void disable(boolean disable)
        {
                enabled = !disable;
        }

        public final void setOverlayImage(BitmapFrame img)
        {
                overlayImage = img;
        }

        /**
         * Sets the normal image, whose size then drives getWidth and getHeight.
         */
        public final void setImage(BitmapFrame img)
        {
                image = img;
        }

        public final void setPressed(boolean pressed)
        {
                this.pressed = pressed;
        }

        public final void setPressedImage(BitmapFrame img)
        {
                pressedImage = img;
        }

        public final void setPosition(int x, int y)
        {
                position.setX(x);
                position.setY(y);
        }

        public final boolean hitTest(int sx, int sy)
        {
                // A disabled button reports no hit even inside its rectangle; otherwise the
                // rectangle is the current position plus getWidth and getHeight.
                if(!enabled)
                        return false;
                else
                        return GameUtils.hitRect((int)position.getX(), (int)position.getY(), getWidth(), getHeight(), sx, sy);
        }

        public final int getWidth()
        {
                if(cachedWidth != -1)
                        return cachedWidth;
                // Without an image the width is the default font's text width plus one margin on
                // each side, e.g. 40 px of text and a 4 px margin give 48.
                if(image != null)
                        return image.getImage().getWidth();
                else
                        return font.stringWidth(text) + (ScreenLayout.margin << 1);
        }

        public final int getHeight()
        {
                if(cachedHeight != -1)
                        return cachedHeight;
                // Without an image the height is the font height plus a single margin, e.g. 14 px
                // and 4 px give 18.
                if(image != null)
                        return image.getImage().getHeight();
                else
                        return font.getHeight() + ScreenLayout.margin;
        }

        public final void paint(Graphics g)
        {
                if(hidden)
                        return;
                if(image != null)
                {
                        // The pressed image replaces the normal one only when pressed is set and a
                        // pressed image exists; the overlay is drawn over whichever was used.
                        if(pressed && pressedImage != null)
                                g.drawImage(pressedImage.getImage(), (int)position.getX(), (int)position.getY(), 0);
                        else
                                g.drawImage(image.getImage(), (int)position.getX(), (int)position.getY(), 0);
                        if(pressed && overlayImage != null)
                                g.drawImage(overlayImage.getImage(), (int)position.getX(), (int)position.getY(), 0);
                }
                // The label is drawn even without an image. If it fits on one line within the
                // width less 2 px it is centred, lifted by half the height of 'A': height 30 and
                // glyph 10 put it at y + 10. Otherwise it is wrapped from the vertical middle.
                if(GameAssets.fontBold.countLines(text, getWidth() - 2) == 1)
                        GameAssets.fontBold.drawString(g, text, (int)position.getX() + (getWidth() >> 1), (int)position.getY() + (getHeight() >> 1) - (GameAssets.fontBold.getGlyphHeight('A') >> 1), 4);
                else
                        GameAssets.fontBold.drawWrapped(g, text, (int)position.getX(), (int)position.getY() + (getHeight() >> 1), getWidth() - 2, -1, 7);
        }

        private String text;
        private Font font;
        private MutablePoint position;
        private BitmapFrame image;
        private BitmapFrame pressedImage;
        private BitmapFrame overlayImage;
        private boolean pressed;
        private boolean hidden;
        private int cachedWidth;
        private int cachedHeight;
        private boolean enabled;
}
