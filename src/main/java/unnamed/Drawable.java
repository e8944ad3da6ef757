package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 可在指定位置绘制的组件。
 */
public interface Drawable {

    /**
     * 绘制
     *
     * @param g 图形上下文
     * @param x 绘制 X 坐标
     * @param y 绘制 Y 坐标
     */
    void draw(Graphics g, int x, int y);
}
