package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 按锚点定位的界面组件包装，引用 Game.widgets 中的一个组件。
 */
public final class Sprite {

    private static int[][] positions;

    public int index;

    /** 当前锚点的X轴偏移量（像素） */
    public int offsetX;
    /** 当前锚点的Y轴偏移量（像素） */
    public int offsetY;

    public boolean active;
    public boolean visible;

    public Sprite(int index, int anchor) {
        this.index = index;
        this.setAnchor(anchor);
    }

    /// 激活时推进所引用组件的状态
    public final void update() {
        if(this.active) {
            ((Tickable)Game.widgets[this.index]).advance();
        }
    }

    /**
     * 初始化各锚点坐标
     *
     * @see #positions
     *
     * @param width     渲染区宽度（right 参考点）
     * @param halfWidth 渲染区半宽度（center 参考点）
     * @param height    渲染区高度（bottom 参考点）
     * @param halfHeight 渲染区半高度（middle 参考点）
     */
    public final static void initPositions(int width, int halfWidth, int height, int halfHeight) {
        if(positions == null) {
                // The table is shared by all sprites and must be filled before any Sprite is
                // constructed, because setAnchor reads it.
                positions = new int[9][2];
        }

        //Left-Up
        positions[0][0] = 0;
        positions[0][1] = 0;
        // Center-Up
        positions[0+1][0] = halfWidth;
        positions[0+1][1] = 0;

        // Right-Up
        positions[1*2][0] = width;
        positions[1*2][1] = 0;

        // Left-Middle
        positions[1*3][0] = 0;
        positions[1*3][1] = halfHeight;
        // Center-Middle
        positions[1*4][0] = halfWidth;
        positions[1*4][1] = halfHeight;
        // Right-Middle
        positions[1*5][0] = width;
        positions[1*5][1] = halfHeight;


        // Left-Bottom
        positions[1*6][0] = 0;
        positions[1*6][1] = height;
        // Center-Bottom
        positions[1*7][0] = halfWidth;
        positions[1*7][1] = height;
        // Right-Bottom
        positions[1*8][0] = width;
        positions[1*8][1] = height;
    }

    /**
     * 设置锚点（参考位置）
     * <p>有效值为 Graphics 锚点常量的组合，其他值不修改偏移量</p>
     *
     * @param anchor 锚点
     */
    private void setAnchor(int anchor) {
        switch(anchor) {
            // Only the nine LEFT/HCENTER/RIGHT × TOP/VCENTER/BOTTOM sums are handled. Anything
            // else, such as BASELINE, keeps the offset at 0.
            case 3: // Graphics.HCENTER | Graphics.VCENTER
                // The offsets are copied once at construction. Calling initPositions later does
                // not move existing sprites.
                this.offsetX = positions[1*4][0];
                this.offsetY = positions[1*4][1];
                break;
            case 6: // Graphics.LEFT | Graphics.VCENTER
                this.offsetX = positions[1*3][0];
                this.offsetY = positions[1*3][1];
                break;
            case 10: // Graphics.RIGHT | Graphics.VCENTER
                this.offsetX = positions[1*5][0];
                this.offsetY = positions[1*5][1];
                break;
            case 17: // Graphics.HCENTER | Graphics.TOP
                this.offsetX = positions[0+1][0];
                this.offsetY = positions[0+1][1];
                break;
            case 20: // Graphics.LEFT | Graphics.TOP
                this.offsetX = positions[0][0];
                this.offsetY = positions[0][1];
                break;
            case 24: // Graphics.RIGHT | Graphics.TOP
                this.offsetX = positions[1*2][0];
                this.offsetY = positions[1*2][1];
                break;
            case 33: // Graphics.HCENTER | Graphics.BOTTOM
                this.offsetX = positions[1*7][0];
                this.offsetY = positions[1*7][1];
                break;
            case 36: // Graphics.LEFT | Graphics.BOTTOM
                this.offsetX = positions[1*6][0];
                this.offsetY = positions[1*6][1];
                break;
            case 40: // Graphics.RIGHT | Graphics.BOTTOM
                this.offsetX = positions[1*8][0];
                this.offsetY = positions[1*8][1];
                break;
        }

    }

    /**
     * 设置显示状态（同时设置激活状态）
     *
     * @param visible True - 显示；False - 隐藏
     */
    public final void setVisible(boolean visible) {
        // Hiding also stops advance(), so a hidden marquee keeps its scroll position.
        this.active = this.visible = visible;
    }

    /**
     * 绘制
     * <p>可见时在给定位置加上锚点偏移处绘制所引用的组件</p>
     *
     * @param g 图形上下文
     * @param x 绘制基准X坐标
     * @param y 绘制基准Y坐标
     */
    public final void paint(Graphics g, final int x, final int y) {
        // Game.widgets[index] must be a Drawable, and update() also requires it to be Tickable.
        if(this.visible) Game.widgets[this.index].draw(g, x + this.offsetX, y + this.offsetY);
    }


}
