/*
 * Holds the game state (ball, bar and block list) and draws it on a yellow background.
 * initialSetting lays out a fresh ball, a bar and either two default rows of blocks or those read
 * from a level file. startGame stops any running GameThread, resets the state and starts a new
 * thread that moves the ball and repaints every 50 ms until the ball is dead, the blocks are gone
 * or stopRun is called. The arrow keys move the bar on the event thread while the game thread
 * reads and changes the same objects.
 */
package velnodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class GamePanel extends JPanel 
{
    /**
     * Placeholder size; the constructor overwrites it. These values place the ball, bar and
     * default blocks, while the game thread bounces the ball within getWidth() and getHeight().
     */
    int width=640,height=480; // 面版的寬與高
    
    Ball ball; // 乒乓球 
    /**
     * Shared by the game thread, which removes hit blocks, and by painting; an empty list counts
     * as a win.
     */
    Vector<Block> blocks=new Vector<>();
    Bar  bar;  // 拍子  
    private GameThread gameThread;
    
    /** Creates new form GamePanel */
    public GamePanel(int width,int height) 
    {
        // The constructor ends by laying out the default level, so ball is non-null before
        // isGameOver can be called.
        initComponents();
        
        this.width=width;
        this.height=height;
        // 設定鍵盤按鍵事件   
        addKeyActionListener();
        
        // 設定初始物件
        initialSetting("");
        
        // 繪製所有物件
        repaint(); 
    }
    
    /**
     * For 640 by 480 the ball starts at (320, 240) moving 5 pixels up and left per tick, and the
     * 80 by 20 bar at (280, 460) rests on the bottom edge. A level file is read while the next
     * token is an int, four ints and a Color.decode colour token per block. A missing file is only
     * logged, leaving the list empty, so isGamePass reports a win. Other read errors are not
     * caught, and blocks added before them stay.
     */
    public void initialSetting(String fname)
    {
        // 產生與新增物件
        // 產生與新增乒乓球物件
        // 產生與新增 與設定座標與指定方向
        ball = new Ball(width/2,height/2,15,-5,-5,Color.RED);          
        // 產生與新增拍子物件
        bar = new Bar(width/2-40,height-20,80,20);             
        // 產生多個 blocks
        blocks.clear();
        // 名稱為空時產生預設的兩排 blocks，否則從關卡檔案讀取
        if(fname.length()==0)
        {
            // Five green blocks at x=100 to 420 on y=20; the six pink blocks at x=60 to 460 start
            // at y=50, directly below since 20+30=50.
            for(int i=0;i<5;i++)
            {
                Block bb = new Block(100 + i * 80, 20, 80, 30,Color.GREEN);                    
                blocks.add(bb);
            }
            for(int i=0;i<6;i++)
            {
                Block bb = new Block(60 + i * 80, 50, 80, 30,Color.PINK);                    
                blocks.add(bb);
            }            
        }
        else
        {
            // 關卡檔案每行一個 block：x y w h 顏色（如 #00FF00）
            try (Scanner sc = new Scanner(new File(fname)))
            {
                while(sc.hasNextInt())
                    blocks.add(new Block(sc.nextInt(), sc.nextInt(), sc.nextInt(), sc.nextInt(), Color.decode(sc.next())));
            }
            catch (FileNotFoundException ex) { Logger.getLogger(GamePanel.class.getName()).log(Level.SEVERE, null, ex); }
        }
    }
    
    // 開始遊戲
    public void startGame(String settingFile)
    {
        // 如果 gameThread 有執行 run() 則停止該執行緒
        if(gameThread!=null && gameThread.isAlive())
            gameThread.stopRun();
        
        // 產生與新增乒乓球物件
        // 產生與新增 與設定座標與指定方向
        ball = new Ball(width/2,height/2,15,-5,-5,Color.RED);        
        
        // 設定初始物件
        initialSetting(settingFile);          
        
        // 產生與新增拍子物件
        bar = new Bar(width/2-40,height-20,80,20);      
        
        // 繪製所有物件
        repaint(); 
                
        // 產生與啟動 gameThread        
        gameThread = new GameThread();
        // The name only labels the thread in thread listings and debuggers.
        gameThread.setName("Game Thread");  
        // A Thread can be started only once, so each game builds a new GameThread.
        gameThread.start();
    }
    
    public void stopGame()
    {
        if(gameThread!=null && gameThread.isAlive())
            gameThread.stopRun();        
    }
    
    /**
     * Also true right after a level file that yielded no blocks.
     */
    public boolean isGamePass()
    {
        if(blocks.isEmpty()) return true;
        else return false;
    }
    
    /**
     * Needs ball to be set, which the constructor guarantees.
     */
    public boolean isGameOver()
    {
        return ball.isDead();
    }
    
    /**
     * Reflects only the win and loss state, not whether a game thread is alive.
     */
    public boolean isRunning()
    {
        return !isGameOver() && !isGamePass();
    }
    
    class GameThread extends Thread
    {
        /**
         * volatile so the write made by stopRun on another thread is seen by the loop.
         */
        private volatile boolean running = true;
        
        @Override
        public void run() 
        {
            // One tick is a move, a repaint request, an end check and a 50 ms sleep, about 20
            // ticks a second; at speed 5 the ball covers about 100 pixels per second. After
            // stopRun the loop ends at its next check, once the current sleep is over.
            while(running)
            {
                // 更新乒乓球的運動
                ball.move(blocks,bar,getWidth(),getHeight());
                repaint();
                // 是否出界或過關，則停止遊戲
                if (isGameOver() || isGamePass()) break;    
                try { sleep(50); } catch (InterruptedException ex) { }               
            }
        }
        
        public void stopRun()
        {
            running=false;
        }
    }    
    
    /**
     * WHEN_IN_FOCUSED_WINDOW fires while the window has focus even if a button holds it, and press
     * strokes (onKeyRelease false) repeat while the key is held.
     */
    public void addKeyActionListener()
    {
        KeyStroke left_key = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false);
        KeyStroke right_key = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false);
        
        registerKeyboardAction(new ActionListener() 
        {
           public void actionPerformed(ActionEvent e) 
           {
              processKey(KeyEvent.VK_LEFT);
           }
        }, left_key,JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        registerKeyboardAction(new ActionListener() 
        {
           public void actionPerformed(ActionEvent e) 
           {
              processKey(KeyEvent.VK_RIGHT);
           }
        }, right_key,JComponent.WHEN_IN_FOCUSED_WINDOW);                    
    }
    
    /**
     * Runs on the event thread and repaints itself, so the bar moves on screen even when no game
     * thread is running.
     */
    private void processKey(int keyCode)
    {
        switch(keyCode)
        {
           case KeyEvent.VK_LEFT:
              bar.moveLeft(); // 往左移動拍子
              break;
           case KeyEvent.VK_RIGHT:              
              bar.moveRight(); // 往右移動拍子
              break; 
        }  
        repaint();
    } 
    
    @Override
    public void paintComponent(Graphics gr)
    {
        // The yellow fill covers the whole panel, then the ball, blocks and bar are drawn in that
        // order, so blocks cover the ball where they overlap.
        super.paintComponent(gr);
        
        gr.setColor(Color.YELLOW);
        gr.fillRect(0,0,getWidth(),getHeight());       
        // 繪製乒乓球
        if(ball!=null) 
            ball.draw(gr);
        
        // 繪製多個 blocks
        drawBlocks(gr);
        
        // 繪製拍子
        if(bar!=null)
            bar.draw(gr);        
    }
    
    private void drawBlocks(Graphics gr)
    {
        // Guards painting that happens before the field initializer has run.
        if(blocks==null) return;
        Iterator<Block> it =  new Vector<>(blocks).iterator(); // 走訪複本，遊戲執行緒移除 block 時不會出錯
        while (it.hasNext()) 
        {     
            Block bb = it.next();            
            bb.draw(gr);                                                        
        }                       
    }
    
    /**
     * Empty horizontal and vertical groups with 400 by 300 preferred gaps only give the panel a
     * default preferred size; PinPonUI sets its own.
     */
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }
}
