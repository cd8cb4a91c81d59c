/*
 * Builds the window: a grey row of controls above the 640 by 600 game panel. The start button
 * calls startGame, which restarts the panel's game and a MyTimer thread that shows elapsed
 * seconds, polls the panel every 300 ms for a loss or win, shows a message and re-enables the
 * buttons when it ends. The stop button ends both threads. The level button picks a file; its path
 * is kept, laid out at once and reloaded by every later start.
 */
package velnodor;

import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class PinPonUI extends javax.swing.JFrame 
{
    /**
     * Passed both to the panel's constructor and to its preferred size, so the laid-out level
     * matches the visible area.
     */
    static final int GP_WIDTH=640; // gp面版的寬度
    static final int GP_HEIGHT=600; // gp面版的高度    
        
    /**
     * Null until the first start; each start replaces it with a new thread.
     */
    private MyTimer timer;
    /**
     * Built by the field initializer, before the constructor body runs initComponents.
     */
    private GamePanel gp = new GamePanel(GP_WIDTH,GP_HEIGHT);
    private String levelFile=""; // 選擇的關卡檔案，空字串為預設關卡
    
    /** Creates new form PinPonUI */
    public PinPonUI() 
    {
        // initComponents puts the controls at PAGE_START; add(gp) places the panel in the content
        // pane's centre, and pack sizes the frame from both preferred sizes.
        initComponents();
        
        gp.setPreferredSize(new Dimension(GP_WIDTH, GP_HEIGHT));
        add(gp);
        pack();        
    }
    
    public void startGame()
    {
        // The old timer is told to stop before the new one starts, so it stops polling the game
        // that is about to be replaced.
        if(timer!=null && timer.isAlive()) timer.stopRun();
        gp.startGame(levelFile);
        
        // 產生與啟動 timer        
        timer = new MyTimer();
        timer.setName("計時Timer");  
        timer.start();
    }
    
    public void stopGame()
    {
        // Needs a prior startGame; the stop button is enabled only by a running timer.
        timer.stopRun();        
        gp.stopGame();     
    }
    
    class MyTimer extends Thread
    {        
        /**
         * volatile so stopRun's write from the event thread is seen by the loop.
         */
        private volatile boolean running = true;
        
        @Override
        public void run() 
        {
            // Start and level buttons stay disabled until the loop ends by stop, loss or win.
            // 在事件執行緒上切換按鈕，以免與按下按鈕時的狀態更新互相覆蓋
            java.awt.EventQueue.invokeLater(() ->
            {
                btnStart.setEnabled(false);
                btnStop.setEnabled(true);
                btnChangeLevel.setEnabled(false);
            });
            
            // 系統從 1970-1-1 到目前的毫秒數
            long tt1=System.currentTimeMillis();
            while(running)
            {
                long tt2=System.currentTimeMillis();
                // The cast applies to the millisecond difference, then integer division truncates,
                // e.g. 2999 ms shows 2 seconds.
                int sec = (int)(tt2-tt1)/1000;
                // %3d pads the count to three characters so the label width stays steady up to 999
                // seconds.
                jlTimer.setText( String.format("%3d秒  ",sec));  
                // The dialog blocks this thread until dismissed, so the buttons come back only
                // afterwards; the game thread has already stopped on the same condition.
                if(gp.isGameOver())
                {
                    JOptionPane.showMessageDialog(null, "可惜，闖關失敗!!!!!");
                    break;
                }
                else if(gp.isGamePass())
                {
                    JOptionPane.showMessageDialog(null, "恭喜，你過關了!!!!!");
                    break;
                }
                // Polling every 300 ms means the end is noticed up to about 0.3 s late and the
                // label updates about three times a second.
                try { sleep(300); } catch (InterruptedException ex) { Logger.getLogger(PinPonUI.class.getName()).log(Level.SEVERE, null, ex); }                                
            }
            
            // Reached by stopRun, a loss or a win alike.
            java.awt.EventQueue.invokeLater(() ->
            {
                btnStart.setEnabled(true);
                btnStop.setEnabled(false);
                btnChangeLevel.setEnabled(true);
            });
        }    
        
        public void stopRun()
        {
            running=false;
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jlTimer = new javax.swing.JLabel();
        btnStart = new javax.swing.JButton();
        btnStop = new javax.swing.JButton();
        btnChangeLevel = new javax.swing.JButton();

        // Closing the window ends the JVM, which also ends any game or timer thread still running.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setBackground(new java.awt.Color(153, 153, 153));

        jLabel1.setText("經過秒數：");
        jPanel1.add(jLabel1);

        jlTimer.setText("0秒");
        jPanel1.add(jlTimer);

        btnStart.setText("開始");
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });
        jPanel1.add(btnStart);

        btnStop.setText("停止");
        // Starts disabled and is enabled only by MyTimer, so stopGame is never reached before a
        // timer exists.
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });
        jPanel1.add(btnStop);

        btnChangeLevel.setText("選擇關卡");
        btnChangeLevel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnChangeLevelActionPerformed(evt);
            }
        });
        jPanel1.add(btnChangeLevel);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_START);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnChangeLevelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnChangeLevelActionPerformed
        // Opens in the levels directory under the working directory.
        JFileChooser chooser = new JFileChooser("levels"); // 從 levels 資料夾選擇關卡
        if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
        {
            // Kept so every later start reloads this file; cancelling the dialog leaves the
            // previous choice.
            levelFile = chooser.getSelectedFile().getPath();
            // The button is disabled while a timer runs, so this layout happens between games.
            gp.initialSetting(levelFile); // 立即佈置所選的關卡
            gp.repaint();
        }
    }//GEN-LAST:event_btnChangeLevelActionPerformed

    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStartActionPerformed
        // From now on each click restarts the game with the current level.
        btnStart.setText("重新開始");
        startGame();
    }//GEN-LAST:event_btnStartActionPerformed

    private void btnStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStopActionPerformed
        stopGame();
    }//GEN-LAST:event_btnStopActionPerformed
  
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Uses Nimbus only when installed; otherwise the default look stays and any failure is
            // just logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(PinPonUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(PinPonUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(PinPonUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(PinPonUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built and shown on the event thread.
                new PinPonUI().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnChangeLevel;
    private javax.swing.JButton btnStart;
    private javax.swing.JButton btnStop;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel jlTimer;
    // End of variables declaration//GEN-END:variables
}
