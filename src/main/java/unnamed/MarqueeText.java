package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 跑马灯文本组件
 * <p>支持颜色标记的滚动文本渲染，使用 "$n" 标记切换颜色，
 * 每帧按速度累积偏移，循环滚动文本。</p>
 *
 * <p>颜色标记格式：在文本中使用 "$0" 到 "$F" 切换颜色，
 * 标记之后的字符使用 Game.intTable 中对应索引的颜色。</p>
 *
 * @see #advance()    每帧更新滚动位置
 * @see #setText(String) 设置显示文本
 * @see #draw(Graphics, int, int) 渲染到屏幕
 */
public final class MarqueeText implements Drawable, Tickable
{
/// 文本区域宽度，用于渲染裁剪区域
public short width;
/// 文本区域高度，= Font.getHeight()，用于渲染裁剪区域高度
public short charHeightPx;
/// 字体引用
private Font font;
/// 单字宽度（含间距）= Font.charWidth('翻') + 2px 水平间距
private byte charWidthPx;
/// 每字符对应的 Game.intTable 颜色索引
private byte[] colorIndex;
/// 文本字符数组，每个元素为一个字符
private char[] chars;
/// 滚动速度，单位：像素/帧
public byte speed = 1;
/// 可见字符数（文本区域宽度 / 单字宽度 + 1）
private byte visibleCount;
/// 当前最左侧显示的字符索引
private short charArrayIndex;
/// 水平累积偏移量，≥ charWidthPx 时跳格一格
private short charOffset;

/**
 * 初始化跑马灯文本组件
 *
 * @param speed  滚动步长（像素/帧）
 * @param width  文本区域宽度（用于渲染裁剪和可见字符计算）
 * @param font   字体引用
 * @param index  组件序号，未使用
 *
 * @see #setText(String) 设置实际显示文本
 * @see #draw(Graphics, int, int) 渲染到屏幕
 */
public MarqueeText(int speed, int width, Font font, int index) {
    this.speed = (byte)speed;
    this.width = (short)width;
    this.font = font;
    // Adds 2 px of horizontal spacing to the width of one wide glyph, so every character takes a
    // fixed-width cell and slot * charWidthPx places it.
    this.charWidthPx = (byte)(this.font.charWidth('\u7ffb') + 2);
    this.charHeightPx = (short)this.font.getHeight();

    // 清空文本并重置滚动状态
    this.reset();

    // 可见字符数 = 文本区域宽度 / 单字宽度 + 1（防边缘缺字）
    this.visibleCount = (byte)(width / this.charWidthPx + 1);
}

// === 公共方法

/**
 * 每帧更新滚动位置
 * <p>水平偏移按速度累积，累积量 ≥ charWidthPx 时减去一个字宽，
 * 字符索引前进一格，到达末尾后回到开头。</p>
 *
 * <p>使用 try-catch 防止文本未设置时的空指针异常。</p>
 */
public final void advance() {
    try {
    this.charOffset += this.speed;
    // The subtraction keeps the remainder, so a speed that does not divide the cell width still
    // scrolls smoothly. The loop advances at most one character per frame, so a speed above
    // charWidthPx lets charOffset keep growing.
    if (this.charOffset >= this.charWidthPx)
    {
    	this.charOffset -= this.charWidthPx;
    	this.charArrayIndex++;
    	// Wraps the left edge so the text scrolls in a loop. When chars is null, this throws and
    	// the catch leaves the index unchanged.
    	if (this.charArrayIndex >= this.chars.length)
    	{
    		this.charArrayIndex =0;
    	}
    }
    }catch (NullPointerException e) {
        // 静默吞掉：文本未设置时不滚动
    } catch (Exception e) {
    }
}

// === 内部方法

/**
 * 清空文本并重置滚动状态
 */
private final void reset() {
    this.colorIndex = null;
    this.chars = null;
    this.charArrayIndex = 0;
    this.charOffset = 0;
}

/**
 * 设置显示文本（解析颜色标记）
 * <p>文本格式：普通字符 + "$n" 颜色标记（n=0~F）。
 * 颜色标记本身不参与滚动和渲染，仅设置后续字符的颜色索引。</p>
 *
 * <p>文本短于可见字符数时，在前面补空格至可见字符数。</p>
 *
 * @param tmpText 原始文本，可能包含 "$n" 颜色标记
 */
public final void setText(String tmpText) {
    int i = 0;
    int count = 0;
    int color = 0;

    // 统计普通字符数，跳过 "$n" 颜色标记
    while (i < tmpText.length()) {
        // A '$' consumes itself and the next character. A trailing '$' at the end of the string is
        // still skipped without being counted.
        if (tmpText.charAt(i) == '$') {
            // 颜色标记：跳过标记后的十六进制数字
            ++i;
        } else {
            ++count;
        }
        ++i;
    }

    char ch;
    int pos;
    // Short text is right-aligned by padding spaces on the left, so the visible slots are always
    // filled exactly. The padding takes color index 0.
    if (count < this.visibleCount) {
        int padding = this.visibleCount - count;
        byte size = this.visibleCount;
        this.colorIndex = new byte[size];
        this.chars = new char[size];

        // 先填充前导空格
        for (i = 0; i < padding; ++i) {
            this.colorIndex[i] = 0;
            this.chars[i] = ' ';
        }

        pos = padding;
        for (i = 0; i < tmpText.length(); ++i) {
            ch = tmpText.charAt(i);
            if (ch == '$') {
                ++i;
                // Only one hex digit is read, so the color index ranges from 0 to 15. Any other
                // character throws NumberFormatException, and a '$' at the end throws
                // StringIndexOutOfBoundsException. The color carries on to later characters until
                // the next marker.
                color = Integer.parseInt(tmpText.substring(i, i + 1), 16);
            } else {
                this.chars[pos] = ch;
                // This value is overwritten by the next line immediately.
                this.colorIndex[pos] = -1;
                this.colorIndex[pos] = (byte)color;
                ++pos;
            }
        }
        return;
    }

    // Text at least as wide as the view is stored without padding.
    this.colorIndex = new byte[count];
    this.chars = new char[count];

    pos = 0;
    for (i = 0; i < tmpText.length(); ++i) {
        ch = tmpText.charAt(i);
        if (ch == '$') {
            ++i;
            color = Integer.parseInt(tmpText.substring(i, i + 1), 16);
        } else {
            this.chars[pos] = ch;
            this.colorIndex[pos] = -1;
            this.colorIndex[pos] = (byte)color;
            ++pos;
        }
    }
}

/**
 * 渲染
 * <p>从 charArrayIndex 开始绘制 visibleCount 个字符，到达末尾后回到开头。
 * 每个字符独立设置颜色。</p>
 *
 * @see #advance() 每帧更新滚动位置
 *
 * @param g    图形上下文
 * @param x    起始 X 坐标（屏幕）
 * @param y    起始 Y 坐标（屏幕）
 */
public final void draw(Graphics g, int x, int y) {
    try {
    g.setFont(this.font);
    // Clipping hides the partial cells at both ends that the fractional offset creates.
    g.setClip(x, y, this.width, this.charHeightPx);

    int index = this.charArrayIndex;
    // 循环渲染可见区域内的所有字符
    for (int slot = 0; slot < this.visibleCount; ++slot) {
        // This wrap lets a string shorter than visibleCount repeat. After setText, chars.length is
        // always at least visibleCount.
        if (index >= this.chars.length) {
            index = 0;
        }
        // 设置该字符的颜色
        g.setColor(Game.intTable[this.colorIndex[index]]);
        // 逐字符绘制，减去滚动偏移
        g.drawChar(this.chars[index], x + slot * this.charWidthPx - this.charOffset, y, Graphics.LEFT | Graphics.TOP);
        ++index;
    }
    } catch (NullPointerException e) {
        // 静默吞掉：文本未设置时不绘制
    } catch (Exception e) {
    } finally {
        // Restores the clip before returning, also when an exception is swallowed.
        Game.clipToScreen(g);
    }
}
}
