/*
 * Holds a paddle rectangle, paints it blue, shifts it sideways 10 points per call and hands out
 * its bounds for hit tests.
 */
package velnodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Bar
{
    int x,y; // 左上角的 座標位置
    int w,h; // 拍子的寬高

    public Bar(int x,int y,int w,int h)
    {
        this.x=x;
        this.y=y;
        this.w=w;
        this.h=h;
    }

    public void draw(Graphics gr)
    {
        gr.setColor(Color.BLUE);
        gr.fillRect(x, y, w, h);
    }

    Rectangle getRect()
    {
        // A new Rectangle each call, never the fields themselves.
        return new Rectangle(x, y, w, h);
    }

    public void moveLeft()
    {
        x -= 10; // 往左移動 10 點
    }

    public void moveRight()
    {
        x += 10; // 往右移動 10 點
    }
}
