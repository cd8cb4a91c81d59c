/*
 * Opens the game window with the default look and feel.
 */
package velnodor;

public class VELNODOR 
{
    public static void main(String[] args) 
    {
        new PinPonUI().setVisible(true);
    }
}
