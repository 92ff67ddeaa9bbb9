/*
 * Shows a window with an indeterminate progress bar carrying a message, a red bar set to a given
 * percentage, and a text area that follows a log file. createAndShowGUI builds the frame and
 * starts a thread running ReadProgress, which waits until the log file exists and then reads it
 * line by line, handing each line to the event thread. The reader stops once doneFlag turns
 * nonzero through stop, which also disposes the frame, so stop must come after createAndShowGUI
 * has set frame.
 */
package spm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ProgressBar extends JPanel{
	
	/**
	 * Set to 1 only by stop; volatile so the reader thread sees the change while it polls.
	 */
	public volatile int doneFlag = 0;
    	private JProgressBar progressBar;
    	private JProgressBar totalProgressBar;
    	/**
    	 * Static, so each new ProgressBar replaces it and the reader writes into the text area of
    	 * the panel built last, which is the one createAndShowGUI puts in the frame.
    	 */
    	public static JTextArea taskOutput;
    	public JFrame frame;
    	public JScrollPane js;
    	ReadProgress fileReader;
    	Thread fileReaderThread;
    	public String fileLog;

	public ProgressBar(String message, int value) {
   	super(new BorderLayout()); 
	// UIManager.put changes look-and-feel defaults for the whole application, so these colours
	// reach any progress bar created afterwards, not just this panel's.
	UIManager.put("ProgressBar.background", Color.white); 
   	UIManager.put("ProgressBar.foreground", Color.black); 
   	UIManager.put("ProgressBar.selectionBackground", Color.black); 
   	UIManager.put("ProgressBar.selectionForeground", Color.black); 
   	UIManager.put("ProgressBar.shadow", Color.black);
   	UIManager.put("ProgressBar.highlight", Color.blue);
        
	// With the range 0 to 100 the value acts as a percentage; 10 fills a tenth of the bar.
	totalProgressBar = new JProgressBar(0, 100);      
	totalProgressBar.setValue(value);
        totalProgressBar.setPreferredSize(new Dimension(100,10));
        totalProgressBar.setForeground(Color.red);   

	progressBar = new JProgressBar(0, 100);        
	// Indeterminate mode animates without a value, so this bar shows only the message text.
	progressBar.setIndeterminate(true);
        progressBar.setString(message);
        progressBar.setStringPainted(true);
        progressBar.setForeground(Color.red);
        progressBar.setPreferredSize(new Dimension(100,25));

        
        taskOutput = new JTextArea(5, 20);
        taskOutput.setMargin(new Insets(5,5,5,5));
        taskOutput.setEditable(false);

        js = new JScrollPane(taskOutput);

        add(totalProgressBar, BorderLayout.PAGE_END);
        add(progressBar, BorderLayout.PAGE_START);
        add(js, BorderLayout.CENTER);

       
        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
       	}

	public void stop(){
		doneFlag = 1;
		frame.dispose();
		}

	/**
	 * The frame shows a second ProgressBar, not this one.
	 */
	public void createAndShowGUI(int x, int y, int width, int height, String message, String logFileName, int value) {
        	frame = new JFrame(message);
        	// Closing this window ends the whole program, not only the frame.
        	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);	
		fileLog = logFileName;

        	JComponent newContentPane = new ProgressBar(message, value);
       	 	newContentPane.setOpaque(true); 
        	newContentPane.setBounds(x,y, width, height);
        	frame.setContentPane(newContentPane);
        	frame.pack();
        	// Setting bounds after pack replaces the packed size with the requested one.
        	frame.setBounds(x, y, width, height);
        	frame.setVisible(true);

		fileReader = new ReadProgress(); 
		fileReaderThread = new Thread(fileReader);
    		fileReaderThread.start();
			}

	class ReadProgress implements Runnable {
		public void run() {
			try {
				int exists = 0;
				File f = new File(fileLog);
			// Checks every 100 ms for the file and returns early if stop was called or the thread
			// is interrupted before it appears.
			while (exists==0){
				if (f.exists()){
					exists = 1;
					continue;}
				if (doneFlag!=0)
					return;
					
					try {
	  					Thread.sleep(100);
					}
					catch(InterruptedException e) {
	  					return;
					}
				}
	
			BufferedReader in = new BufferedReader(new FileReader(fileLog));
			String str;
			taskOutput.removeAll();
			// At end of file readLine returns null, so the loop sleeps and retries and picks up
			// lines appended later.
			while (doneFlag==0)	{
				if ((str = in.readLine()) != null) {
				// Copied into a final local so the lambda can capture it.
				final String line = str;
				// The text area is changed on the event thread only.
				SwingUtilities.invokeLater(() -> {
	     			taskOutput.append("\n");
				taskOutput.append(line);
				// Moving the caret to the end keeps the newest line in view.
				taskOutput.setCaretPosition(taskOutput.getText().length());
				});
				}	
				else {
					try {
	  					Thread.sleep(100);
					}
					catch(InterruptedException e) {
	  					return;
					}
				}
			} 
			in.close();
			}
			catch (IOException e) {
				// Any IOException, such as failing to open the file, ends the thread after this
				// message.
				System.err.println("Error: " + e);
				}
		}
	}

	public static void main(String[] args) {
	ProgressBar j = new ProgressBar("Generating Signal 0 of 5", 10);
	j.createAndShowGUI(100,100, 400, 300, "Generating Signal 0 of 5", "c:\\simulator\\simulator\\temp\\simulator.log", 10);
	}
}
