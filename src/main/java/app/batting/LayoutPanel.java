/*
 * Places a sprite by walking up its parent chain and adding the topmost ancestor's position last.
 * Each ancestor adds the gap between its cell size (its frame size for a TileSprite) and its image
 * size, plus the image's extent past the anchor when the anchor is non-zero.
 */
package app.batting;

public final class LayoutPanel extends Sprite {

    public LayoutPanel(SpriteSheet sheet, BatsmanFigure owner) {
        super(sheet, owner);
    }

    public final void layoutX() {
        int accX = 0;
        Sprite prev = this;
        // prev ends as the root, or as this when there is no parent, which leaves the offset at 0.
        // Cell 40, image 30 and anchor 0 add 10; with anchor 12 they add 10 + 18 = 28.
        for (Sprite comp = getParent(); comp != null; comp = prev.getParent()) {
            prev = comp;
            int cellW = comp instanceof TileSprite ? ((TileSprite) comp)
                        .frameX() : comp.getCellWidth();
            if (comp.getAnchorX() == 0) {
                accX += cellW - comp.getImage().getWidth();
            } else {
                accX += (cellW - comp.getImage().getWidth())
                        + (comp.getImage().getWidth() - comp.getAnchorX());
            }
        }
        setPosX(accX + prev.getPosX());
    }

    public final void layoutY() {
        int accY = 0;
        Sprite prev = this;
        for (Sprite comp = getParent(); comp != null; comp = prev.getParent()) {
            prev = comp;
            int cellH = comp instanceof TileSprite ? ((TileSprite) comp)
                        .frameY() : comp.getCellHeight();
            if (comp.getAnchorX() == 0) {
                accY += cellH - comp.getImage().getHeight();
            } else {
                accY += (cellH - comp.getImage().getHeight())
                        + (comp.getImage().getHeight() - comp.getAnchorY());
            }
        }
        setPosY(accY + prev.getPosY());
    }
}
