/*
 * Holds one input file's settings in a string-keyed table and, in parseFile, turns the file into
 * token counts and weighted co-occurrence relations, optionally places the tokens in space with
 * multidimensional scaling, and writes the results next to the input. Settings go in through
 * setParameter under fixed keys such as "Window Size" or "Replace Words". Each typed getter casts
 * the stored value back, or returns a default when the key is absent. parseFile reads the file
 * line by line, rewrites and filters characters and tokens, and feeds a sliding token window to
 * coOccurrence. doMDS then sets coordinates, and excelOutput or textOutput writes them. Run
 * statistics and timings are written back into the same table, so the output methods read the
 * "Total Tokens" that parseFile stores first.
 */
package zipf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mdsj.MDSJ;

/**
 * This contains the information generated from reading in an input file.
 * 
 *
 */

public class InputFile {

	/**
	 * Every setting and every run statistic lives here as an Object, so each getter's cast needs
	 * the matching boxed type (Integer for sizes, Double for rates, Boolean for flags) or it
	 * throws ClassCastException.
	 */
	private Hashtable <String, Object> Parameters = new Hashtable <String, Object>();
	
	/**
	 * Called on an InputFile object to
	 * 			initialize it with a name.  Other parameters are set through setParameter. 
	 * 
	 *Throws a DataFormatException with the appropriate error message should one occur.
	 * 
	 * @param name
	 * @throws DataFormatException
	 * 
	 */
	public InputFile (String name)
		throws DataFormatException
	{
		// Rejecting "" here lets parseFile treat an empty getName as a missing name, which can
		// still happen if setParameter later stores "" under "Name".
		if (name.equals(""))
			{
				throw new DataFormatException ("Invalid File Name - Must be a non-empty string.");
		}
		Parameters.put("Name",name);
	}
	
	
	/**
	 * 
	 * Get the direction to parse in.
	 * 
	 * @return true|false
	 * 
	 */
	
	public boolean RtoL()
	{
		// Only a stored "R" means right-to-left; an absent key, "L" or any other string gives
		// false.
		String d = "L";
		
		if (Parameters.containsKey("Direction"))
		{
			d = (String) Parameters.get("Direction");
		}
		
		if (d.equals("R"))
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	public void setParameter (String name, Object o)
	{
		Parameters.put(name, o);
	} // setParameter

	
	public Object getParameter (String name)
	{
		if (Parameters.containsKey(name))
		{
			return Parameters.get(name);
		}
		// A missing key returns a fresh plain Object rather than null, so absence can't be found
		// with a null check, and casting the result to String or a boxed type throws
		// ClassCastException.
		return new Object();
	} // getParameter

	
	public String getName()
	{
		if (Parameters.containsKey("Name"))
		{
			return (String) Parameters.get("Name");
		} else
		{
			return "";
		}
	}
	
	public String getOutType()
	{
		if (Parameters.containsKey("Out Type"))
		{
			return (String) Parameters.get("Out Type");
		} else
		{
			return "";
		}
	}
	
	public boolean isSymmetrical()
	{
		if (Parameters.containsKey("Symmetrical"))
		{
			return (Boolean) Parameters.get("Symmetrical");
		} else 
		{
			return false;
		}
	}
	
	public boolean distanceCoOccurrence()
	{
		if (Parameters.containsKey("Distance"))
		{
			return (Boolean) Parameters.get("Distance");
		} else
		{
			return false;
		}
	}
	
	public boolean caseSensitive()
	{
		if (Parameters.containsKey("Case Sensitive"))
		{
			return (Boolean) Parameters.get("Case Sensitive");
		} else
		{
			return false;
		}
	}
	
	public boolean doMDS()
	{
		if (Parameters.containsKey("MDS"))
		{
			return (Boolean) Parameters.get("MDS");
		} else
		{
			return false;
		}
	}
	
	/**
	 * 0 when unset; this is the number of leading window tokens that each coOccurrence pass pairs
	 * up.
	 */
	public int windowSize()
	{
		if (Parameters.containsKey("Window Size"))
		{
			return (Integer) Parameters.get("Window Size");
		} else
		{
			return 0;
		}
	}
	
	/**
	 * 0 when unset; this is the number of tokens dropped from the front of the window after each
	 * pass.
	 */
	public int slideRate()
	{
		if (Parameters.containsKey("Slide Rate"))
		{
			return (Integer) Parameters.get("Slide Rate");
		} else
		{
			return 0;
		}
	}

	/**
	 * 1.0 when unset, and coOccurrence only scales pair weights when the value differs from 1.0.
	 */
	public double learnRate()
	{
		if (Parameters.containsKey("Learning Rate"))
		{
			return (Double) Parameters.get("Learning Rate");
		} else
		{
			return 1.0;
		}
	}


	/**
	 * 1.0 when unset; any other value makes coOccurrence call forget on every token after each
	 * pass.
	 */
	public double forgetRate()
	{
		if (Parameters.containsKey("Forgetting Rate"))
		{
			return (Double) Parameters.get("Forgetting Rate");
		} else
		{
			return 1.0;
		}
	}

	/**
	 * Defaults to 3; doMDS treats -1, or a count above the number of unique tokens, as that token
	 * count.
	 */
	public int MDSDims()
	{
		if (Parameters.containsKey("MDS Dimensions"))
		{
			return (Integer) Parameters.get("MDS Dimensions");
		} else
		{
			return 3;
		}
	}

	/**
	 * -1 when unset means no limit; parseFile only tests token length when this or minTokenSize is
	 * above -1.
	 */
	public int maxTokenSize()
	{
		if (Parameters.containsKey("Max Token Size"))
		{
			return (Integer) Parameters.get("Max Token Size");
		} else
		{
			return -1;
		}
	}


	public int minTokenSize()
	{
		if (Parameters.containsKey("Min Token Size"))
		{
			return (Integer) Parameters.get("Min Token Size");
		} else
		{
			return -1;
		}
	}

	
	// Each entry is in a Key:Value pair
	public Hashtable<String, String>replaceChars()
	{
		// When present, the stored table itself is returned, so changing the result changes the
		// setting; otherwise a new empty table is returned.
		Hashtable <String, String> RC = new Hashtable<String,String>();
		if (Parameters.containsKey("Replace Chars"))
		{
			RC = (Hashtable <String, String>) Parameters.get("Replace Chars");
		}
		return RC;
	}
	
	// Each entry is in a Key:Value pair
	public Hashtable<String, String>replaceWords()
	{
		Hashtable <String, String> RW = new Hashtable<String,String>();
		if (Parameters.containsKey("Replace Words"))
		{
			RW = (Hashtable <String, String>) Parameters.get("Replace Words");
		}
		return RW;
	}

	/**
	 * These are matched against one-character strings in parseFile, so an entry only takes effect
	 * if it is one character long.
	 */
	public ArrayList<String>excludeChars()
	{
		ArrayList <String> EC = new ArrayList<String>();
		if (Parameters.containsKey("Exclude Chars"))
		{
			EC = (ArrayList <String>) Parameters.get("Exclude Chars");
		}
		return EC;
	}

	/**
	 * These are compared to whole tokens after case folding and word replacement.
	 */
	public ArrayList<String>excludeWords()
	{
		ArrayList <String> EW = new ArrayList<String>();
		if (Parameters.containsKey("Exclude Words"))
		{
			EW = (ArrayList <String>) Parameters.get("Exclude Words");
		}
		return EW;
	}

	// Starts the parsing, co-occurrence, MDS and output process for this file.
	public void parseFile(PBar pbw)
	throws Exception
	{
		
		// The name is checked again because setParameter can overwrite it after construction.
		if (getName().equals(""))
		{
			throw new Exception ("Missing File Name");
		}
		// The four filter collections are read once per file, while the size, rate and flag
		// getters are re-read for every line, token or pass.
		Hashtable <String,String> RW = replaceWords(); 
		Hashtable <String,String> RC = replaceChars();
		ArrayList <String> EW = excludeWords();
		ArrayList <String> EC = excludeChars();
		// Sliding window of the most recent tokens
		ArrayList<String>WindowList = new ArrayList<String>();
		
		int wSize = windowSize();
		int sRate = slideRate();
		
		
		// A pass only runs once the window holds more than wSize + sRate tokens, so it finds at
		// least wSize tokens and still leaves more than wSize after sRate are dropped.
		int MINLIST = wSize + sRate;
		
		pbw.setMessage(getName()+" : Input, Counting, Co-occurrence");
		// The value is boxed as Long, which the subtractions near the end rely on when they cast
		// back.
		Parameters.put("Start Time",System.currentTimeMillis());
		Hashtable <String,TokenData> FileWords = new Hashtable<String, TokenData>();
		// The file is decoded as UTF-8 whatever the platform default, and the name is used
		// directly as the path.
		BufferedReader IN = new BufferedReader (new InputStreamReader(new FileInputStream(getName()),"UTF8"));
		String line;
		line = IN.readLine();
		int tokenCnt = 0;
		int dCount = 0;
		// A cancelled run stops at the next input line and writes no output.
		while ((line != null) && !Thread.currentThread().isInterrupted())
		{
			// Upper-casing happens before character replacement, so when case-insensitive the
			// Replace Chars and Exclude Chars keys must be upper-case to match.
			if (!caseSensitive())
			{
				line = line.toUpperCase();
			}
			// Splits the line into one-character strings, which the loop below rewrites and joins
			// back into line.
			String[] split = line.split("");
			line = "";
			for (int i=0; i<split.length; i++)
			{
				// Replacement repeats until the result is no longer a key, so a→b and b→c turn a
				// into c; the table must not lead back to a key already passed, or this loop does
				// not end.
				while (RC.containsKey(split[i]))
				{
					split[i] = RC.get(split[i]);
				}
				// Exclusion is checked after replacement, so a character that is replaced by an
				// excluded one is dropped.
				if (!EC.contains(split[i]))
				{
					line += split[i];
				}
			}
			// Reversing the whole filtered line reverses both the characters of each token and the
			// token order, e.g. "ab cd" becomes "dc ba".
			if (RtoL())
			{
				line = new StringBuffer(line).reverse().toString();
			}
			
			// Splits on the default whitespace delimiters, so runs of spaces or tabs yield no
			// empty tokens.
			StringTokenizer ST = new StringTokenizer(line);
			while (ST.hasMoreTokens())
			{
				String token = ST.nextToken();
				boolean include = true;
				// The same chained replacement applies to words, and the exclusion and length
				// tests below see the replaced token.
				while (RW.containsKey(token))
				{
					token = RW.get(token);
				}
				if (EW.contains(token))
				{
					include = false;	
				}
				// Both limits are inclusive: with min 2 and max 5, tokens of 2 to 5 characters
				// pass.
				if (maxTokenSize() > -1)
				{
					if (token.length() > maxTokenSize())
					{
						include = false;
					}
				}
				if (minTokenSize() > -1)
				{
					if (token.length() < minTokenSize()) 
					{
						include = false;
					}
				}
				if (include)
				{
					// Only the first occurrence creates a TokenData; later ones reuse the stored
					// object, so its frequency counts every included occurrence.
					TokenData td = new TokenData(token);
					if (FileWords.containsKey(token))
					{
						td = FileWords.get(token);
					}
					td.incrementFrequency();
					FileWords.put(token,td);
					// Excluded tokens never enter the window, so they neither add to tokenCnt nor
					// widen the distance between their neighbours.
					WindowList.add(token);
					tokenCnt++;
				}

			}

			// Trace with wSize 5 and sRate 2: a window of 8 tokens exceeds 7, so tokens 0-4 are
			// paired and tokens 0-1 are dropped, leaving 6, and the loop waits for more tokens.
			while (WindowList.size() > MINLIST)
			{
				dCount = coOccurrence(WindowList, FileWords, dCount);
				
				// Removing from the highest index down keeps lower indexes from shifting while the
				// front sRate tokens go.
				for (int i=sRate-1; i>=0; i--)
				{
					WindowList.remove(i);
				}
				
			}
			
			// The window is not reset between lines, so tokens at the end of one line pair with
			// tokens at the start of the next.
			line=IN.readLine();
		}
		IN.close();
		if (Thread.currentThread().isInterrupted())
		{
			return;
		}

		// Flushes what is left after the file ends, with the same pass as above.
		while (WindowList.size() >= wSize)
		{
			// Unlike the main loop, this runs while at least wSize tokens remain, so the last full
			// window is paired too.
			dCount = coOccurrence(WindowList, FileWords, dCount);

			// When no more than sRate tokens remain, the list is cleared instead, e.g. wSize 5 and
			// sRate 6 with 5 tokens left clears after one pass.
			if (WindowList.size() <= sRate)
			{
				WindowList.clear();
			} else
			{
				for (int i=sRate-1; i>=0; i--)
				{
					WindowList.remove(i);
				}
			}
			
		}
		
		

		// Processing time stops here, before MDS and output.
		Parameters.put("End Process Time",System.currentTimeMillis());
		Parameters.put("Total Tokens", tokenCnt);
		Parameters.put("Total Distance",dCount);
		
		
		if (doMDS())
		{
			pbw.setMessage(getName()+" : MDS Dimension Generation");
			// doMDS updates the same TokenData objects and returns the same table.
			FileWords = doMDS(FileWords);
			Parameters.put("End MDS Time",System.currentTimeMillis());
		}
		pbw.setMessage(getName()+" : Output");
		// Any other out type, including an unset one, writes text files.
		if (getOutType().equals("Microsoft Excel File"))
		{
			excelOutput(FileWords);
		} else
		{
			textOutput(FileWords);
		}
		Parameters.put("End Output Time",System.currentTimeMillis());
		
		// This is stored after output; the output methods only rely on Total Tokens, which is
		// stored earlier.
		Parameters.put("Unique Tokens", FileWords.size());
		
		// All times are milliseconds; MDS Time exists only when MDS ran, and Output Time starts
		// from whichever stage ended last.
		Parameters.put("Total Time",(Long)Parameters.get("End Output Time") - (Long)Parameters.get("Start Time"));
		Parameters.put("Processing Time",(Long)Parameters.get("End Process Time") - (Long)Parameters.get("Start Time"));
		if (doMDS())
		{
			Parameters.put("MDS Time",(Long)Parameters.get("End MDS Time") - (Long)Parameters.get("End Process Time"));
			Parameters.put("Output Time",(Long)Parameters.get("End Output Time") - (Long)Parameters.get("End MDS Time"));
		} else
		{
			Parameters.put("Output Time",(Long)Parameters.get("End Output Time") - (Long)Parameters.get("End Process Time"));			
		}
		

	}
	
	// One window pass over the first wSize tokens. Each pair weighs 1 (Binary) or j-i (Distance),
	// times the learning rate when one is set, and adds the relation back from j to i only when
	// symmetrical. Returns dCount with the pass's weights added.
	private int coOccurrence(ArrayList<String> WindowList, Hashtable<String,TokenData> FileWords, int dCount)
		throws DataFormatException
	{
		// Only the first wSize entries are paired; both callers check that the window holds at
		// least that many.
		int wSize = windowSize();
		for (int i=0; i<wSize; i++)
		{
			// Every window token was stored in FileWords when it was added, so this lookup finds
			// it.
			TokenData tdI = FileWords.get(WindowList.get(i));
			// With wSize 3 the pairs are (0,1), (0,2) and (1,2); in Distance mode they weigh 1, 2
			// and 1, which adds 4 to dCount.
			for (int j=i+1; j<wSize; j++)
			{
				double dist = 1;
				if (distanceCoOccurrence())
				{
					dist = j-i;
				} 
				if (learnRate() != 1.0)
				{
					dist = dist * learnRate();	
				}
				// Each addition is truncated to int, so with learning rate 0.5 the weights 0.5, 1
				// and 0.5 take dCount from 0 to 0, then 1, then 1.
				dCount = (int)(dCount + dist);
				// When the same token appears twice in the window, it is paired here with its own
				// string.
				tdI.incrementRelation(WindowList.get(j), dist);
				
				if (isSymmetrical())
				{
					TokenData tdJ = FileWords.get(WindowList.get(j));
					tdJ.incrementRelation(WindowList.get(i), dist);
					FileWords.put(WindowList.get(j), tdJ);
				}
			}
			FileWords.put(WindowList.get(i),tdI);
		}
		
		// Forgetting runs once per pass on every token seen so far, not only those in the window,
		// after the pass's weights are added.
		if (forgetRate() != 1.0)
		{
			Enumeration<String> keys = FileWords.keys();
			while (keys.hasMoreElements())
			{
				String k = keys.nextElement();
				TokenData td = FileWords.get(k);
				td.forget(forgetRate());
				FileWords.put(k,td);
			}
		}
		return dCount;
	}
	
	private Hashtable<String,TokenData>doMDS(Hashtable<String,TokenData> FileWords)
		throws DataFormatException
	{
						
		// One row and one column per unique token, so memory grows with the square of the token
		// count.
		double [][] mx = new double[FileWords.size()][FileWords.size()];
		double [][] crds;
		double maxVal = 0;
		String [] keyList = new String[FileWords.size()];

		Enumeration<String> k = FileWords.keys();
		int i=0;
		while (k.hasMoreElements())
		{
			keyList[i] = k.nextElement();
			i++;
		}
		// Sorting fixes the token order, so row i, column i and coordinate column i all refer to
		// keyList[i]; the output methods sort the same way so their rows match.
		Arrays.sort(keyList,String.CASE_INSENSITIVE_ORDER);
		
		for (i=0; i<keyList.length; i++)
		{
			TokenData td = FileWords.get(keyList[i]);
			// createMXRow gets the sorted list, so each row's columns follow the same order as the
			// rows.
			mx[i] = td.createMXRow(keyList);
			// If we have distance values, find largest value to turn Distance Matrix into Co-occurrence Matrix
			if (distanceCoOccurrence())
			{
				for (int j=0; j<mx[i].length; j++)
				{
					if (mx[i][j] > maxVal)
					{
						maxVal = mx[i][j];
					}
				}
			}
		}
		
		// Only off-diagonal entries become maxVal minus the value, so with maxVal 10 an entry of 3
		// becomes 7, and the diagonal keeps its value. Without distance data maxVal stays 0, and
		// each such entry becomes its negative.
		for (i=0; i<keyList.length; i++)
		{
			for (int j=i+1; j<keyList.length; j++)
			{				
				mx[i][j] = maxVal-mx[i][j];
				mx[j][i] = maxVal-mx[j][i];		
			}
		}		
		int dims = MDSDims();
		// E.g. with 2 unique tokens and the default 3 dimensions, dims becomes 2.
		if ((dims == -1) || (dims > FileWords.size()))
		{
			dims = FileWords.size();
		}
		// The coordinates hold one row per dimension with one value per token, so they are read by
		// column below.
		crds = new double [dims][FileWords.size()];
		MDSJ.cmds(mx, crds);
		
		// Read data back into Token Vectors
		for (i=0; i<keyList.length; i++)
		{
			TokenData td = FileWords.get(keyList[i]);
			double[] crd = new double[dims];
			for (int j=0; j<dims; j++)
			{
				// Copies column i into token i's own vector of dims values.
				crd[j] = crds[j][i];
			}
			
			td.setCrds(crd);
			FileWords.put(keyList[i],td);
		}
		
		return FileWords;
		
	}
	
	
	private void excelOutput(Hashtable<String,TokenData> FileWords) 
		throws Exception
	{
		WritableWorkbook wb;
		WritableSheet sheet;
		
		// Keys are sorted as in doMDS, so the sheet rows follow the same order as the coordinates.
		String [] keyList = new String[FileWords.size()];

		Enumeration<String> k = FileWords.keys();
		int i=0;
		while (k.hasMoreElements())
		{
			keyList[i] = k.nextElement();
			i++;
		}
		Arrays.sort(keyList,String.CASE_INSENSITIVE_ORDER);

		String ofile = getName()+".xls";
		int k1 = 1;
		// Picks the first free name: name.xls, then name.1.xls, name.2.xls and so on, so an
		// existing file is not overwritten.
		while (new File(ofile).exists())
		{
			ofile = getName()+"."+String.valueOf(k1)+".xls";
			k1++;
		}
		wb = Workbook.createWorkbook(new File(ofile));
		sheet = wb.createSheet("Zipf Frequency Data", 0);
		sheet.addCell(new Label (0,0,"Token"));
		sheet.addCell(new Label (1,0,"Frequency"));
		sheet.addCell(new Label (2,0,"Size"));
		sheet.addCell(new Label (3,0,"Document Percentage"));
		// parseFile stores Total Tokens before calling this; with 0 tokens FileWords is empty, so
		// no division runs.
		int tt = (Integer)Parameters.get("Total Tokens");	
	
		// Dump all tokens into an xls table
		for (i=0; i<keyList.length; i++)
		{
			TokenData td = FileWords.get(keyList[i]);
			double f = td.getFrequency();
			// This is the share of included tokens, e.g. 5 occurrences out of 200 gives 0.025.
			double dp = f/tt;
			int s = keyList[i].length();
			sheet.addCell(new Label (0,i+1,keyList[i]));
			sheet.addCell(new jxl.write.Number (1,i+1,(int)f));
			sheet.addCell(new jxl.write.Number (2,i+1,s));
			sheet.addCell(new jxl.write.Number (3,i+1,dp));
		}
		// Coordinates are set only when MDS ran, so without it the sheet is left out.
		if (doMDS())
		{
			// This sheet has no header row, so token i is on row i, not i+1.
			sheet = wb.createSheet("Coordinates",1);
			for (i=0; i<keyList.length; i++)
			{
				TokenData td = FileWords.get(keyList[i]);
				sheet.addCell(new Label (0,i,keyList[i]));
				double[] crds = td.getCrds();
				for (int j=0; j<crds.length; j++)
				{
					sheet.addCell(new jxl.write.Number (j+1,i,crds[j]));
				}
			
			}
		}
		// Row 0 and column 0 hold the tokens as headers, so matrix cell (i, j) goes to column j+1,
		// row i+1.
		sheet = wb.createSheet("Co-occurrence Matrix",2);
		for (i=0; i<keyList.length; i++)
		{
			sheet.addCell(new Label (i+1,0,keyList[i]));
		}
		
		// Dump token co-occurrence matrix data into an xls table
		for (i=0; i<keyList.length; i++)
		{
			TokenData td = FileWords.get(keyList[i]);
			sheet.addCell(new Label (0,i+1,keyList[i]));
			// The row is rebuilt from the sorted list, so its columns line up with the header row.
			double [] rDat = td.createMXRow(keyList);
			for (int j=0; j<rDat.length; j++)
			{
				sheet.addCell(new jxl.write.Number(j+1,i+1,rDat[j]));
			}
		}
		
		// The cells are written to the file by write, and close finishes the workbook.
		wb.write();
		wb.close();
		
	}
	
	private void textOutput (Hashtable<String,TokenData> FileWords)
		throws Exception
	{
	
		BufferedWriter out = null;
		String [] keyList = new String[FileWords.size()];
		Enumeration<String> k = FileWords.keys();
		int i=0;
		while (k.hasMoreElements())
		{
			keyList[i] = k.nextElement();
			i++;
		}
		Arrays.sort(keyList,String.CASE_INSENSITIVE_ORDER);
		// Each of the three files has its own free-name search, so their numeric suffixes can
		// differ.
		String ofile = getName()+".zipf.tokens.utx";
		int k1 = 1;
		while (new File(ofile).exists())
		{
			ofile = getName()+"."+String.valueOf(k1)+".zipf.tokens.utx";
			k1++;
		}
		
		try
		{
			// Any failure while creating or writing the file is rethrown with the file name in the
			// message.
			out = new BufferedWriter (new OutputStreamWriter(new FileOutputStream(ofile),"UTF8"));
			out.write("Symbol\tFrequency\tSize\tDocument Percentage\n");
			int tt = (Integer)Parameters.get("Total Tokens");
			for (i=0; i<keyList.length; i++)
			{
				TokenData td = FileWords.get(keyList[i]);
				double f = td.getFrequency();
				double dp = f/tt;
				int s = keyList[i].length();
				// Tab-separated: token, frequency as a whole number, length in characters, and
				// share of all included tokens.
				out.write(keyList[i]+"\t"+(int)f+"\t"+s+"\t"+dp+"\n");
			}
			out.close();
		} catch (Exception e)
		{
			throw new Exception ("Unable to create "+ofile+" for output : "+e.getMessage());
		}
		
		
		// Coordinates are set only when MDS ran, so without it this file is left out.
		if (doMDS())
		{
			// Each line holds a token followed by its coordinates, each preceded by a tab.
			ofile = getName()+".zipf.coords.utx";
			k1 = 1;
			while (new File(ofile).exists())
			{
				ofile = getName()+"."+String.valueOf(k1)+".zipf.coords.utx";
				k1++;
			}

			try
			{
				out = new BufferedWriter (new OutputStreamWriter(new FileOutputStream(ofile),"UTF8"));
				for (i=0; i<keyList.length; i++)
				{
					TokenData td = FileWords.get(keyList[i]);
					double[] crds = td.getCrds();
					out.write(keyList[i]);
					for (int j=0; j<crds.length; j++)
					{
						out.write("\t"+crds[j]);
					}
					out.write("\n");
				}
				out.close();
			} catch (Exception e)
			{
				throw new Exception ("Unable to create "+ofile+" for output : "+e.getMessage());			
			}
		}
		
		
		ofile = getName()+".zipf.cmx.utx";
		k1 = 1;
		while (new File(ofile).exists())
		{
			ofile = getName()+"."+String.valueOf(k1)+".zipf.cmx.utx";
			k1++;
		}
		
		try
		{
			out = new BufferedWriter (new OutputStreamWriter(new FileOutputStream(ofile),"UTF8"));
			for (i=0; i<keyList.length; i++)
			{
				// The header line begins with a tab, so each token sits above the column after the
				// row label.
				out.write("\t"+keyList[i]);
			}
			out.write("\n");
			for (i=0; i<keyList.length; i++)
			{
				TokenData td = FileWords.get(keyList[i]);
				// Each row is the token followed by what outCMX builds from the same sorted list.
				out.write(keyList[i]+td.outCMX(keyList)+"\n");
			}
			out.close();
		} catch (Exception e)
		{
			throw new Exception ("Unable to create "+ofile+" for output : "+e.getMessage());			
		}
		
	}
	
}
