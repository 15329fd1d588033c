/*
 * Shows a small window with the current status text, an elapsed-time label and a Cancel button for
 * a running Process. init records the start time, starts a Swing Timer and shows the window. Each
 * timer tick reaches actionPerformed and redraws both labels, while setMessage replaces the status
 * text and redraws at once. The Cancel button and the window's close box both call cancel on the
 * Process given to the constructor, and end stops the timer and disposes of the window.
 */
package zipf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class PBar extends JFrame implements ActionListener, Runnable
{
	/**
	 * Zero until init runs, so the elapsed time only counts from init.
	 */
	private long startTime = 0;
	private String SText = "Initializing Process Request....................";
	private Timer WTimer;
	private JLabel Status, tElapse;
	private JButton Quit = new JButton ("Cancel");
	/**
	 * Both cancel paths call this without a null check, so it must be set.
	 */
	private Process MainProcess = null;
	
	public PBar (Color BGColor, Color FGColor, String Title, int w, int h, Process MP)
	{
		// Process to cancel when Quit is pressed
		  MainProcess = MP;
		  GridBagConstraints c = new GridBagConstraints();
		  c.insets  = new Insets (2,2,2,2);
		  setBackground(BGColor);
		  setForeground(FGColor);
		  setTitle(Title);
		  setResizable(true);
		  setSize(new Dimension(w,h));
		  setLocation(new Point(50,50));
		  // Closing the window cancels the job, as the Cancel button does.
		  setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		  addWindowListener(new WindowAdapter()
		  {
			  public void windowClosing(WindowEvent e)
			  {
				  MainProcess.cancel();
			  }
		  });
		  JPanel mp = new JPanel();
		  mp.setSize(w,h);
		  mp.setBackground(BGColor);
		  mp.setForeground(FGColor);
		  mp.setLayout(new GridBagLayout());
		  add(mp);
		  
		  Status = new JLabel(SText);		  
		  Status.setBackground(BGColor);
		  Status.setForeground(FGColor);
		  
		  c.anchor  = GridBagConstraints.WEST;
		  c.gridx = 0;
		  c.gridy = 0;
		  mp.add(Status,c);
		  
		  Quit.addActionListener(this);
		  // actionPerformed uses this command string to tell a button press from a timer tick.
		  Quit.setActionCommand("Quit");

		  c.anchor = GridBagConstraints.CENTER;
		  c.gridx++;
		  c.gridheight = 2;
		  mp.add(Quit,c);
		  c.gridheight = 1;		  
		  
		  tElapse = new JLabel("Time Elapsed : 00:00:00");
		  tElapse.setBackground(BGColor);
		  tElapse.setForeground(FGColor);
		  
		  c.gridx = 0;
		  c.gridy++;
		  
		  mp.add(tElapse,c);
		  
		  // Fires about every 0.9 seconds so the elapsed seconds display updates at least once a
		  // second.
		  WTimer = new Timer (900,this);

	}
	
	
    /**
     * This should run before the worker reports progress, since elapsed time counts from here.
     */
    public void init()
	{
		startTime = System.currentTimeMillis();
		WTimer.start();
		setVisible(true);
		paint();
	}
	
	/**
	 * The timer is stopped so no further ticks redraw the window after it is disposed.
	 */
	public void end()
	{
		setVisible(false);
		WTimer.stop();
		dispose();
	}
	
    public void actionPerformed(ActionEvent e)
	{ 
	  // Timer events carry no action command unless one is set, so null means a tick.
	  if (e.getActionCommand()==null)
	  	{
	  		paint();
	  	} else if (e.getActionCommand().equals("Quit"))
	  	{
	  		MainProcess.cancel();
	  	} else 
	  	{
	  		paint();
	  	}
	} 
	
	public void setMessage(String t)
	{
		SText = t;
		paint();
	}
	

	private void paint()
	{
	  // E.g. 3,725,000 ms gives hour 1, min 62 - 60 = 2 and sec 3725 - 120 - 3600 = 5, shown as
	  // 01:02:05; past 99 hours, more digits are printed.
	  long elapseTime = System.currentTimeMillis() - startTime;
	  String text;
	  long sec = 0; long min = 0; long hour = 0;  
	  text = "Time Elapsed : ";
	  hour = elapseTime/3600000;
	  min = elapseTime/60000 - hour * 60;
	  sec = elapseTime/1000 - min * 60 - hour * 3600;
	  if (hour < 10)
	  {
		text = text + "0";
	  }
	  text = text + String.valueOf(hour);
	  text = text + ":";
	  if (min < 10)
	  {
		text = text + "0";
	  }
	  text = text + String.valueOf(min);
	  text = text + ":";
	  if (sec < 10)
	  {
		text = text + "0";
	  }
	  text = text + String.valueOf(sec);
	  tElapse.setText(text);
	  Status.setText(SText);
 	  tElapse.repaint();
	  repaint();
	}
	
	/**
	 * Redraws once when the Process starts this on its own thread; later updates come from the
	 * timer and setMessage.
	 */
	public void run()
	{
		paint();
	}
	
}
