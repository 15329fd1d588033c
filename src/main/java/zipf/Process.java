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
		// The flag is set before the modal message blocks; run and parseFile check it, so no
		// further file or line is read and no other message follows.
		this.interrupt();
		pbw.end();
		MainWindow.setVisible(true);
		MainWindow.displayMessage("Zipf Processing Complete","Terminated by user request.");
	}
	
	public void run()
	{

		try
		{
			// Files are parsed in order, and the first exception stops the rest and is reported as
			// an error. A cancel stops them too.
			for (int i=0; i<Files.size() && !isInterrupted(); i++)
			{
				InputFile IF = Files.get(i);
				IF.parseFile(pbw); 
			}
		} catch (Exception e)
		{
			if (isInterrupted())
			{
				return;
			}
			pbw.end();
			MainWindow.setVisible(true);
			MainWindow.displayError("Zipf Processing Error",e.getMessage());
			this.interrupt();
			return;
		}
		if (isInterrupted())
		{
			return;
		}
		pbw.end();
		MainWindow.setVisible(true);
		MainWindow.displayMessage("Zipf Processing Complete","All files processed without error.");
		this.interrupt();

	}
} // Process
