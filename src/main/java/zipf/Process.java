package zipf;

import java.awt.Color;
import java.util.ArrayList;

public class Process extends Thread
{
	private Color BGColor = Color.green;
	private Color FGColor = Color.white;
	
	private PBar pbw;
	
	private Display MainWindow;
	
	ArrayList <InputFile> Files = new ArrayList <InputFile>();
	
	public Process (ArrayList<InputFile> files, Display mw)
	{
		MainWindow = mw;
		Files = files;
		// The progress window is created and shown before this thread starts, so it appears as
		// soon as the Process is constructed.
		pbw = new PBar (BGColor, FGColor, "Zipf Processing Window", 600, 100, this);
		pbw.init();
		Thread pt = new Thread (pbw);
		// The worker runs at the lowest priority and the repaint thread one step above, so the
		// display stays responsive.
		this.setPriority(MIN_PRIORITY);
		pt.setPriority(MIN_PRIORITY+1);
		pt.start();
	}

	public void cancel()
	{
		pbw.end();
		MainWindow.setVisible(true);
		MainWindow.displayMessage("Zipf Processing Complete","Terminated by user request.");
		// The interrupt only sets the flag. parseFile never checks it, so the current file keeps
		// running after the window closes.
		this.interrupt();
	}
	
	public void run()
	{

		try
		{
			// Files are parsed in order, and the first exception stops the rest and is reported as
			// an error.
			for (int i=0; i<Files.size(); i++)
			{
				InputFile IF = Files.get(i);
				IF.parseFile(pbw); 
			}
		} catch (Exception e)
		{
			pbw.end();
			MainWindow.setVisible(true);
			MainWindow.displayError("Zipf Processing Error",e.getMessage());
			this.interrupt();
			return;
		}
		pbw.end();
		MainWindow.setVisible(true);
		MainWindow.displayMessage("Zipf Processing Complete","All files processed without error.");
		this.interrupt();

	}
} // Process
