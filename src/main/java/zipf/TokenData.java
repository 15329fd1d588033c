package zipf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.DataFormatException;

/**
 * Stores all information about a specific token
 * The token (or role/creator) stores all of the data regarding
 * how it connects and interacts with other tokens.
 * These relations are stored as a hashtable, with key names referring
 * to the other token's name and value elements being relation strength.
 */
public class TokenData {
	
	/**
	 * All fields share one Hashtable keyed by fixed strings, so every getter casts its value back;
	 * changing a stored type (for example Frequency to a non-Double) breaks those casts at run
	 * time.
	 */
	private Hashtable<String, Object> TokenData = new Hashtable<String, Object>(); 
	
	/**
	 * Constructor for setup of a new tokenData object
	 * @param name
	 * @throws DataFormatException
	 */
	public TokenData(String name) throws DataFormatException{
		if(name.equals(""))
			throw new DataFormatException("Invalid Token Name - Must be a non-empty string.");
		this.TokenData.put("Name", name);
		this.TokenData.put("Frequency", (double) 0);
		this.TokenData.put("Relations", new Hashtable<String, Double>());
	}
	
	/**
	 * Builds an array of relation strengths for matrix construction
	 * @param keys
	 * @return A double[] with relation strengths
	 */
	public double[] createMXRow(String[] keys){
		// A row has one entry per key, in key order; keys with no stored relation read as 0.0, so
		// rows built from the same key array line up as matrix columns.
		double[] row = new double[keys.length];
		Hashtable<String, Double> Relations = (Hashtable<String, Double>) this.TokenData.get("Relations");
		for(int i = 0; i < keys.length; i++){
			row[i] = 0.0;
			if(Relations.containsKey(keys[i]))
				row[i] = Relations.get(keys[i]);
		}
		
		
		return row;
	}
	
	/**
	 * Converts the row of relation strengths for output to file
	 * @param keyList
	 * @return A string containing tabbed relation strengths
	 */
	public String outCMX(String[] keyList) throws Exception{
		String out = "";
		for(int i = 0; i < keyList.length; i++){
			// Each value is prefixed by a tab, so the string starts with a tab, and an empty key
			// in the list throws from getRelation.
			out += "\t"+this.getRelation(keyList[i]);
		}
		return out;
	}
	
	/**
	 * Stores the given coordinate values for this token in the
	 * <b>TokenData</b> hash table.
	 * @param crds - the components of the coordinate vector
	 * @throws DataFormatException 
	 */
	public void setCrds(double[] crds) throws DataFormatException{
		if(crds.length == 0)
			throw new DataFormatException("Invalid Coordinates - none provided.");
		this.TokenData.put("Coordinates", crds);
	}
	
	/**
	 * Returns the token's coordinates as a double[]
	 * @return
	 * @throws DataFormatException
	 */
	public double[] getCrds() throws DataFormatException{
		// Coordinates exist only after setCrds, so reading them earlier throws.
		if(!this.TokenData.containsKey("Coordinates"))
			throw new DataFormatException("Missing data from token storage.");		
		return (double[])this.TokenData.get("Coordinates");
	}
	
	/**
	 * Returns this token's name
	 * @return The token's name
	 */
	public String getName(){
		return (String) this.TokenData.get("Name");
	}
	
	/**
	 * Sets this token's name
	 * @param name - the token's new name
	 * @throws DataFormatException
	 */
	public void setName(String name)throws DataFormatException{
		if(name.equals(""))
			throw new DataFormatException("Invalid Token Name - Must be a non-empty string.");
		this.TokenData.put("Name", name);
	}
	
	/**
	 * Increment this token's frequency count
	 * @param f
	 * @throws NumberFormatException
	 */
	public void incrementFrequency(double f) throws NumberFormatException {
		if(f <= 0)
			throw new NumberFormatException("Invalid increment - must be greater than 0.0");
		// Frequency starts at 0.0 in the constructor, so this unboxing always finds a Double.
		f += (Double) this.TokenData.get("Frequency");
		this.TokenData.put("Frequency", f);
	}
	public void incrementFrequency() {
		double f = (Double) this.TokenData.get("Frequency");
		f += 1;
		this.TokenData.put("Frequency", f);
	}
	
	/**
	 * Retrieve this token's frequency
	 * @return
	 */
	public double getFrequency(){
		return (double) this.TokenData.get("Frequency");
	}
	
	/**
	 * Increment this token's relation strength, and add a relation if necessary
	 * @param name
	 * @param f
	 * @throws NumberFormatException
	 * @throws DataFormatException
	 */
	public void incrementRelation(String name, double f) throws NumberFormatException, DataFormatException{
		if(f <= 0)
			throw new NumberFormatException("Invalid increment - must be greater than 0.0");
		if(name.equals(""))
			throw new DataFormatException("Invalid name for relation - must not be an empty string.");
		
		// Relations to the token's own name are silently ignored, so a token's row in the matrix
		// never carries a nonzero self-relation.
		if(name.equals(this.getName()))
			return;
		
		Hashtable<String, Double> Relations = (Hashtable<String, Double>) this.TokenData.get("Relations");
		if(Relations.containsKey(name))
			f += Relations.get(name);

		Relations.put(name, f);		
		// This put stores the same table object that was fetched and changed above, so it leaves
		// the stored state as it was.
		this.TokenData.put("Relations",Relations);		
	}
	
	/**
	 * Retrieve the strength with which the token is connected to some other token
	 * @param name
	 * @return
	 * @throws DataFormatException
	 */
	public double getRelation(String name) throws DataFormatException{
		if(name.equals(""))
			throw new DataFormatException("Invalid name for relation - must not be an empty string.");
		Hashtable<String, Double> Relations = (Hashtable<String, Double>) this.TokenData.get("Relations");
		if(Relations.containsKey(name))
			return Relations.get(name);
		return 0;
	}

	/**
	 * Relations are periodically reduced by multiplying them
	 * with the forget rate.
	 * If the relation strength falls below a minimum, it is totally
	 * forgotten and removed from storage.
	 * @param rate -- the forget rate of the program's representation
	 */
	public void forget(double rate) {
		Hashtable<String, Double> Relations = (Hashtable<String, Double>) this.TokenData.get("Relations");
		// Hashtable.keys() returns an Enumeration rather than a fail-fast iterator, so removing
		// entries inside this loop does not throw ConcurrentModificationException.
		Enumeration<String> keys = Relations.keys();
		while(keys.hasMoreElements()){
			String k = keys.nextElement();
			double r = Relations.get(k);
			r *= rate;
			// Strengths shrink geometrically; with rate 0.5 a strength of 1.0 falls below 1e-7
			// after 24 calls and is dropped. A rate of 1 or more never removes an entry unless its
			// strength is already below the threshold.
			if(r < 0.0000001)
				Relations.remove(k);
			else{
				Relations.put(k, r);
			}
		}
		this.TokenData.put("Relations",Relations);	
	}
}
