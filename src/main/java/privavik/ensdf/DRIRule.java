/*
 * Holds one rule that gives a percent value for an RI. The rule is either a fixed percent over
 * [lowerRI, upperRI], built by the three-argument constructor, or a function that is set directly
 * or fitted by setDefaultFunc. isGood records whether the last configuration step succeeded, type
 * names which form is active, and percentDRI(float) chooses its answer by that type.
 */
package privavik.ensdf;

public class DRIRule {
	
	private String type = "";
	private float percentDRI = -1;
	
	private int index = -1;
	
	private boolean isGood = false;
	
	private float lowerRI = -1;
	private float upperRI = -1;
	
	private GammaDRIEstimator.DRIFunc func = null;
	private float[] pars = null;
	
	public DRIRule() {
		isGood = false;
	}
	
	public DRIRule(float lb, float hb, float percent) {
		// Rejects a negative lower bound, a non-positive or inverted pair of bounds, and any
		// percent outside 0 to just below 100; a rejected rule keeps an empty type and isGood
		// false.
		if (lb < 0 || hb <= 0 || lb >= hb || percent < 0 || percent >= 100) {
			isGood = false;
			return;
		}	
		
		this.lowerRI = lb;
		this.upperRI = hb;
		this.percentDRI = percent;
		
		isGood = true;
		
		type = "RANGE";
	}
	
	public float lowerRI() {
		return this.lowerRI;
	}
	
	public float upperRI() {
		return this.upperRI;
	}
	
	public void setIndex(int idx) {
		this.index = idx;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public boolean isGood() {
		return this.isGood;
	}
	
	public String type() {
		return this.type;
	}
	
	public float percentDRI() {
		return this.percentDRI;
	}
	
	public void setDRIFunc(GammaDRIEstimator.DRIFunc f) {
		if (f == null) {
			isGood = false;
			return;
		}
		
		this.func = f;
		isGood = true;
		type = "FUNCTION";
	}
	
	public void setDefaultFunc(float lowestPercentDRI, float correspondingRI) {
		setDefaultFunc(lowestPercentDRI, correspondingRI, 100);
	}
	
	public void setDefaultFunc(float lowestPercentDRI, float correspondingRI,
			float maxRI) {
		try {
			if (lowestPercentDRI <= 0 || correspondingRI <= 0 ||
					lowestPercentDRI >= correspondingRI || 
					maxRI <= 0 ||
					correspondingRI >= 100) {
				isGood = false;
				return;
			}
			
			/**
			 * y = a / (b + x)
			 * 
			 * a and b are the parameters;
			 * y is the percent DRI at given RI;
			 * x is RI
			 */
			
			float a = lowestPercentDRI*correspondingRI*maxRI /
						(correspondingRI - lowestPercentDRI);
			float b = lowestPercentDRI * maxRI / (correspondingRI - lowestPercentDRI);
			
			// With these parameters y equals correspondingRI at x = 0 and lowestPercentDRI at x =
			// maxRI; for example 10, 50 and 100 give a = 1250 and b = 25, so y(0) = 50 and y(100)
			// = 1250/125 = 10.
			pars = new float[2];
			pars[0] = a;
			pars[1] = b;
			
			func = v -> { return a / (v + b); };
			
			if (func.v(1) <= 0 || func.v(100) <= 0) {
				isGood = false;
				return;
			}
				
			isGood = true;
			type = "FUNCTION";
		} catch (Exception e) {
			e.printStackTrace();
			isGood = false;
		}
	}
	
	public GammaDRIEstimator.DRIFunc func() {
		return this.func;
	}
	
	public float percentDRI(float RI) {
		// A RANGE rule ignores RI and returns its fixed percent; any other rule without a function
		// returns -1.
		if (type.equals("RANGE"))
			return percentDRI;
		
		if (func != null)
			return func.v(RI);
		else
			return -1; 
	}
	
	public float[] pars() {
		return this.pars;
	}
}
