/*
 * Checks single move steps of Ball in a 640x600 field: each case builds a ball at a chosen
 * position and velocity, runs one move against a shared block list and a bar, then reads the new
 * velocity, the block list or the dead flag.
 */
package velnodor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class BallTest
{
    Vector<Block> blocks = new Vector<>();
    Bar farBar = new Bar(0, 1000, 10, 10); // 碰不到的拍子

    Ball moved(int x, int y, int vx, int vy, Bar bar)
    {
        Ball ball = new Ball(x, y, 15, vx, vy, Color.RED);
        ball.move(blocks, bar, 640, 600);
        return ball;
    }

    @Test
    void bouncesOffLeftRightAndTopEdges()
    {
        assertEquals(5, moved(20, 300, -5, 5, farBar).vx);
        assertEquals(-5, moved(620, 300, 5, 5, farBar).vx);
        assertEquals(5, moved(300, 20, 5, -5, farBar).vy);
    }

    @Test
    void bouncesOffTheBar()
    {
        Ball ball = moved(300, 565, 5, 5, new Bar(280, 580, 80, 20));
        assertEquals(-5, ball.vy);
        assertFalse(ball.isDead());
    }

    @Test
    void removesOnlyTheBlockItHitsAndTurnsBack()
    {
        Block hit = new Block(60, 50, 80, 30, Color.PINK);
        Block other = new Block(140, 50, 80, 30, Color.PINK);
        blocks.add(hit);
        blocks.add(other);
        // x=100 lies inside hit (60–140) but not other (140–220), and moving up from y=98 heads
        // for hit's bottom edge at y=80.
        Ball ball = moved(100, 98, 0, -5, farBar);
        assertEquals(5, ball.vy);
        assertEquals(1, blocks.size());
        assertSame(other, blocks.get(0));
    }

    @Test
    void bottomEdgeEndsTheGame()
    {
        assertTrue(moved(100, 580, 5, 5, farBar).isDead());
        assertFalse(moved(100, 300, 5, 5, farBar).isDead());
    }
}
