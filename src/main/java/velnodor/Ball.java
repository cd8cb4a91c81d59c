/*
 * A ball drawn as a filled circle of radius r centred on (x, y) and moved one velocity step per
 * call to move. move bounces it off the side walls, the bar, the top wall and the first block it
 * overlaps, and removes that block from the shared list. Reaching the bottom sets a dead flag,
 * which isDead reports.
 */
package velnodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class Ball 
{
    /**
     * Centre coordinates, radius and per-move velocity, all in pixels; a negative vx moves left
     * and a negative vy moves up.
     */
    int x, y, r, vx, vy;
    Color color;     
    
    public Ball(int x,int y,int r,int vx,int vy,Color cc) 
    { 
        this.x=x; 
        this.y=y;        
        this.r=r;
        this.vx=vx;
        this.vy=vy;
        color=cc;
    }
    
    public void draw(Graphics gr) 
    {
        gr.setColor(color);        
        // fillOval takes the bounding box's top-left corner, so the centre is shifted back by r
        // and the box is 2r wide and tall.
        gr.fillOval(x-r, y-r, 2*r, 2*r);
    }    
    
    /**
     * Only move sets this, and nothing resets it, so a lost game needs a new Ball.
     */
    private boolean isDead=false;
    public  boolean isDead(){return isDead;}
    
    /**
     * Position advances before any test, so bounces are judged on the new position; e.g. with
     * r=15, x=20 and vx=-5, x becomes 15 and vx flips to 5. The bar and block tests each flip vy
     * on their own.
     */
    void move(Vector<Block> blocks,Bar bar,int width,int height) 
    {
        x += vx; // 移動 x 座標
        y += vy; // 移動 y 座標        
        if (x <= r     ) vx = -vx; // 如果碰到左方，改變移動方向
        else if (x >= width-r ) vx = -vx; // 如果碰到右方，改變移動方向
        
        Rectangle ballRect = this.getRect();
        Rectangle barRect = bar.getRect();
        if (ballRect.intersects(barRect)) vy = -vy; // 如果碰到 bar，改變移動方向
        
        if(isCollision(ballRect,blocks)) vy = -vy; // 如果碰到 block，改變移動方向                                
        
        if (y <= r     ) vy = -vy; // 如果碰到上方，改變移動方向
        else if (y >= height-r ) isDead = true; // 如果碰到下方，遊戲結束                
    }   
    
    private Rectangle getRect()
    {
        return new Rectangle(x-r,y-r,2*r,2*r);
    }
    
    /**
     * Stops at the first overlapping block, so at most one block is removed per move, and
     * returning right after remove means the iterator is never used on the changed list.
     */
    private boolean isCollision(Rectangle ballRect,Vector<Block> blocks)
    {
        Iterator<Block> it = blocks.iterator();
        while (it.hasNext()) 
        {
            Block bb = it.next();  
            Rectangle rr = bb.getRect();          
            if (ballRect.intersects(rr))
            {
                blocks.remove(bb);
                return true; // 碰撞到 block
            }                                                        
        }                
        return false; // 未碰到任何 block  
    }    
}
