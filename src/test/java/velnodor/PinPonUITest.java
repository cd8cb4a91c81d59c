/*
 * Drives the real game window end to end: each test opens a PinPonUI on the event thread, finds
 * its buttons, seconds label and GamePanel by walking the component tree, and waits until the
 * panel is 640x600. Actions go through doClick or key bindings on the event thread, while checks
 * poll with waitFor because the game also updates from its own threads. Game-over dialogs and the
 * file chooser are found among showing windows and answered from the test. After each test a
 * running game is stopped, the buttons must return to idle, and every window is disposed.
 */
package velnodor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// 在 Xvfb 上開啟真正的視窗，用 doClick() 按下按鈕
class PinPonUITest
{
    PinPonUI ui;
    GamePanel gp;
    JButton start, stop, level;
    JLabel timer;

    @BeforeEach
    void openWindow() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { ui = new PinPonUI(); ui.setVisible(true); });
        // Depth-first component order fixes the indexes: start, stop and level buttons, and the
        // second label holds the seconds.
        List<JButton> buttons = find(ui.getContentPane(), JButton.class);
        start = buttons.get(0);
        stop = buttons.get(1);
        level = buttons.get(2);
        timer = find(ui.getContentPane(), JLabel.class).get(1);
        gp = find(ui.getContentPane(), GamePanel.class).get(0);
        // 沒有視窗管理員的 Xvfb 會在開窗後短暫送回第一次 pack 的大小，等它過去
        Thread.sleep(500);
        // Polled because the panel size settles only after the window shows; later tests rely on
        // the 640x600 field.
        waitFor(() -> gp.getWidth() == 640 && gp.getHeight() == 600);
    }

    @AfterEach
    void closeWindow() throws Exception
    {
        // Stops a running game so the buttons can return to their idle state before the windows go
        // away.
        if (stop.isEnabled()) click(stop);
        assertButtonsBack();
        // Disposes every window, leftover dialogs included, so waitForShowing in the next test
        // finds none of them.
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    /**
     * Recursive depth-first search; a match that is itself a container is searched too, so results
     * follow child order.
     */
    static <T> List<T> find(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls up to 100 times with 50 ms sleeps, about five seconds, then fails through the
        // assertion if the condition is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    static void click(JButton button) throws Exception
    {
        // Runs the click on the event thread and returns after its action listeners finish.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    String seconds()
    {
        return timer.getText().trim();
    }

    // 等到某個開著的視窗裡出現這種元件（對話框、檔案選擇器）
    static <T> T waitForShowing(Class<T> type) throws InterruptedException
    {
        List<T> found = new ArrayList<>();
        // Collects from every showing window on each poll; only the first match is returned.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing()) found.addAll(find(w, type));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    // 讀出遊戲結束對話框的訊息後關閉它
    static Object closeMessage() throws Exception
    {
        JOptionPane pane = waitForShowing(JOptionPane.class);
        // 像玩家一樣先看一下訊息：對話框一出現就立刻關閉，會在它進入等待之前關掉而讓計時執行緒永遠等下去
        Thread.sleep(300);
        // Disposed on the event thread; the pane's message can still be read afterward.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return pane.getMessage();
    }

    void assertButtonsBack() throws InterruptedException
    {
        waitFor(() -> start.isEnabled() && level.isEnabled() && !stop.isEnabled());
    }

    @Test
    void windowOpensWithTheDefaultLayout()
    {
        assertEquals(640, gp.getWidth());
        assertEquals(11, gp.blocks.size());
        for (int i = 0; i < 11; i++)
        {
            Block b = gp.blocks.get(i);
            // The default layout puts five green blocks at y=20 and six pink ones at y=50.
            assertEquals(i < 5 ? 20 : 50, b.y);
            assertEquals(i < 5 ? Color.GREEN : Color.PINK, b.color);
        }
        assertEquals(320, gp.ball.x);
        assertEquals(300, gp.ball.y);
        assertEquals(280, gp.bar.x);
        assertEquals(580, gp.bar.y);
        BufferedImage img = new BufferedImage(640, 600, BufferedImage.TYPE_INT_RGB);
        gp.paint(img.getGraphics());
        // Pixel (5,300) is clear of blocks, bar and ball, so it reads the yellow background;
        // (320,300) is the ball's position and paints red.
        assertEquals(Color.YELLOW.getRGB(), img.getRGB(5, 300));
        assertEquals(Color.RED.getRGB(), img.getRGB(320, 300));
        assertTrue(start.isEnabled() && level.isEnabled() && !stop.isEnabled());
        assertEquals("0秒", seconds());
    }

    @Test
    void startMovesTheBallAndCountsSeconds() throws Exception
    {
        click(start);
        assertEquals("重新開始", start.getText());
        // Button states are polled since they may change after the click returns.
        waitFor(() -> !start.isEnabled() && !level.isEnabled() && stop.isEnabled());
        waitFor(() -> seconds().equals("1秒"));
        assertNotEquals(320, gp.ball.x);
    }

    @Test
    void blocksArePaintedWhileTheBallKnocksOneOut() throws Exception
    {
        click(start);
        // 畫完第一個 block 後停下，等球打掉一個 block 再畫其餘的
        Graphics g = new DebugGraphics(new BufferedImage(640, 600, BufferedImage.TYPE_INT_RGB).getGraphics())
        {
            @Override
            public void fillRect(int x, int y, int w, int h)
            {
                super.fillRect(x, y, w, h);
                // Only 30-high fills, the block height, pause, up to five seconds each, and only
                // while all 11 blocks remain.
                for (int i = 0; i < 100 && h == 30 && gp.blocks.size() == 11; i++)
                    try { Thread.sleep(50); } catch (InterruptedException ex) { }
            }
        };
        gp.paintComponent(g);
        // paintComponent must finish over a block list that shrank mid-paint, leaving 10 blocks.
        assertEquals(10, gp.blocks.size());
    }

    @Test
    void arrowKeysMoveTheBarWhileAButtonHasFocus() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // Keys are dispatched with the start button as source; three lefts and one right give
            // 280 − 30 + 10 = 260.
            for (int key : new int[] { KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT })
                SwingUtilities.processKeyBindings(new KeyEvent(start, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(260, gp.bar.x);
    }

    @Test
    void ballReachingTheBottomLosesTheGame() throws Exception
    {
        click(start);
        // A ball near the bottom moving down replaces the running one, forcing a loss.
        gp.ball = new Ball(100, 560, 15, 5, 5, Color.RED);
        assertEquals("可惜，闖關失敗!!!!!", closeMessage());
        assertButtonsBack();
    }

    @Test
    void stopFreezesTheBallAndTheSeconds() throws Exception
    {
        click(start);
        waitFor(() -> seconds().equals("1秒"));
        click(stop);
        assertButtonsBack();
        int x = gp.ball.x, y = gp.ball.y;
        Thread.sleep(1200);
        assertEquals(x, gp.ball.x);
        assertEquals(y, gp.ball.y);
        assertEquals("1秒", seconds());
    }

    @Test
    void restartLaysOutAFreshGame() throws Exception
    {
        click(start);
        waitFor(() -> seconds().equals("1秒"));
        click(stop);
        assertButtonsBack();
        Ball old = gp.ball;
        click(start);
        assertNotSame(old, gp.ball);
        // Only nearness to 320 is checked, allowing for moves made before the read.
        assertTrue(Math.abs(gp.ball.x - 320) <= 25);
        assertEquals(11, gp.blocks.size());
        assertEquals(280, gp.bar.x);
        waitFor(() -> stop.isEnabled() && seconds().equals("0秒"));
    }

    @Test
    void chosenLevelIsLaidOutAndPlayedToAWin(@TempDir Path dir) throws Exception
    {
        // Each line gives x, y, width, height and a hex color, as the block assertions below show.
        File file = Files.writeString(dir.resolve("one.txt"), "200 200 100 20 #0000FF\n").toFile();
        // invokeLater, not invokeAndWait, because the modal chooser would hold an event-thread
        // call until it closes.
        SwingUtilities.invokeLater(level::doClick);
        JFileChooser chooser = waitForShowing(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
        waitFor(() -> gp.blocks.size() == 1);
        Block b = gp.blocks.get(0);
        assertArrayEquals(new int[] { 200, 200, 100, 20 }, new int[] { b.x, b.y, b.w, b.h });
        assertEquals(Color.BLUE, b.color);

        click(start);
        assertEquals("恭喜，你過關了!!!!!", closeMessage());
        assertButtonsBack();
    }

    @Test
    void levelThatCannotBeOpenedGivesNoBlocks()
    {
        // An unopenable level path leaves the block list empty rather than throwing.
        gp.initialSetting("levels/no-such-level.txt");
        assertTrue(gp.blocks.isEmpty());
    }
}
