/*
 * A rectangular brick that draws itself filled with a white outline and reports its bounds for
 * Ball's collision test.
 */
package velnodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Block 
{
    int x,y; // 左上角的 座標位置
    int w,h; // block 的寬高    
    Color color;     
    
    public Block(int x,int y,int w,int h,Color cc) 
    { 
        this.x=x; 
        this.y=y;        
        this.w=w;
        this.h=h;        
        color=cc;
    }
    
    public void draw(Graphics gr) 
    {
        gr.setColor(color);        
        gr.fillRect(x, y, w, h);
        // 設定 block 邊上的線條顏色為白色
        gr.setColor(Color.WHITE);
        // drawRect covers w+1 by h+1 pixels, so the outline runs one pixel past the fill on the
        // right and bottom, and blocks spaced exactly w apart share a border line.
        gr.drawRect(x, y, w, h);        
    }    
    
    Rectangle getRect()
    { 
        return new Rectangle(x, y, w, h); 
    }
}
